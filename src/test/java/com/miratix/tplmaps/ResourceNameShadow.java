package com.miratix.tplmaps;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's resource table does not read a name written as a reference ("@drawable/name"),
 * which a device's Resources.getIdentifier accepts (it drops the "@"); the result cards look their
 * picture up that way. This shadow drops the "@" as the platform does.
 */
@Implements(Resources.class)
public class ResourceNameShadow extends ShadowResources {

	@RealObject private Resources mResources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		String plain = name != null && name.startsWith("@") ? name.substring(1) : name;
		return reflector(ResourcesReflector.class, mResources).getIdentifier(plain, defType, defPackage);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
