package lordario.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's key hash: the SHA-1 digest of its signing certificate in Base64, the form that sign-in
 * consoles ask for. The encrypted database and preference files use it as their key, so it only
 * changes when the app is signed with another certificate.
 */
public class KeyHashUtils {
	private static final String TAG = KeyHashUtils.class.getSimpleName();

	/**
	 * Worked out once per process, since the signature cannot change while the app runs.
	 */
	private static String mKeyHashBase64;

	/**
	 * The key hash in Base64 without line breaks, e.g. 28 characters ending in "=". Where the
	 * package manager reports no signing certificate, the digest is taken over the package name
	 * instead, so the value is still fixed for the app.
	 */
	public static synchronized String getKeyHashBase64(Context context) {
		if (mKeyHashBase64 != null)
			return mKeyHashBase64;

		byte[] source = getSigningCertificate(context);
		if (source == null) {
			CommonUtilities.log_e(TAG, "::getKeyHashBase64: no signing certificate, using the package name");
			source = context.getPackageName().getBytes(StandardCharsets.UTF_8);
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(source);
			mKeyHashBase64 = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			// Every Android runtime provides SHA-1, so this is not expected.
			throw new IllegalStateException("SHA-1 is not available", e);
		}
		return mKeyHashBase64;
	}

	/**
	 * Logs the key hash at info level, for registering the app with the Facebook console.
	 */
	public static void printKeyHash(Context context) {
		CommonUtilities.log_i(TAG, "KeyHash: " + getKeyHashBase64(context));
	}

	/**
	 * The first signing certificate of the installed package, or null when none is reported.
	 */
	@SuppressLint("PackageManagerGetSignatures")
	@SuppressWarnings("deprecation")
	private static byte[] getSigningCertificate(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Signature[] signatures = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				SigningInfo signingInfo = info.signingInfo;
				if (signingInfo != null) {
					signatures = signingInfo.hasMultipleSigners()
							? signingInfo.getApkContentsSigners()
							: signingInfo.getSigningCertificateHistory();
				}
			} else {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				signatures = info.signatures;
			}

			if (signatures != null && signatures.length > 0 && signatures[0] != null)
				return signatures[0].toByteArray();
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			CommonUtilities.log_e(TAG, "::getSigningCertificate: " + e.toString());
		}
		return null;
	}
}
