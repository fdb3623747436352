/*
 * Fragment base class that passes ToolbarProperties to ToolbarManager for a given toolbar type,
 * then keeps them so getToolbar can return the last ones set.
 */
package com.miratix.tplmaps;

import android.content.Context;

import androidx.fragment.app.Fragment;

import lordario.interfaces.NavigationRequestListener;
import lordario.managers.ToolbarManager;
import lordario.structures.app.ToolbarProperties;

public class BaseFragment extends Fragment {

	private ToolbarProperties mToolbarProperties;
	private NavigationRequestListener mNavigationRequestListener;

	public ToolbarProperties getToolbar() {
		// Returns null until setAndUpdateToolbar has been called.
		return mToolbarProperties;
	}

	public void setAndUpdateToolbar(Context context, ToolbarProperties toolbarProperties,
									ToolbarManager.ToolBarType toolBarType) {
		// The manager is updated before the field is stored.
		ToolbarManager.getInstance(context).updateToolbarProperties(toolbarProperties, toolBarType);
		this.mToolbarProperties = toolbarProperties;
	}
}
