/*
 * Reports free and total storage in whole megabytes, either for the system root partition or for
 * primary external storage. Both public methods call getStats to build a StatFs for the chosen
 * path and multiply its block count by its block size. Before API 18 they use the int-returning
 * StatFs getters; from API 18 on they use the long ones.
 */
package lordario.libPackages.deviceInfo.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DiskUtils {
	
private static final 	long MEGA_BYTE = 1024L * 1024L;
	
	/**
	 * @return Free Space of ROOT or SDCARD in MB
	 */
	public static long getFreeSpace(boolean isSdcard) {
		StatFs stat = getStats(isSdcard);
		long availableBlocks;
		long blockSize;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		} else {
			availableBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		}
		long availableSpace = availableBlocks * blockSize;
		// Integer division truncates, so 1,572,864 bytes (1.5 MB) is reported as 1.
		return availableSpace / MEGA_BYTE;
	}

	/**
	 * @return Total Space of ROOT or SDCARD in MB
	 */
	public static long getTotalSpace(boolean isSdcard) {
		StatFs stat = getStats(isSdcard);
		long blockCount;
		long blockSize;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockCount = stat.getBlockCount();
			blockSize = stat.getBlockSize();
		} else {
			blockCount = stat.getBlockCountLong();
			blockSize = stat.getBlockSizeLong();
		}
		long totalSpace = blockCount * blockSize;
		return totalSpace / MEGA_BYTE;
	}
	/**
	 * A true flag selects the external storage directory, and false selects the root directory.
	 */
	private static StatFs getStats(boolean isSDcard) {
		StatFs stat;
		String filePath;
		if (isSDcard) {
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			filePath = Environment.getRootDirectory().getAbsolutePath();
		}
		stat = new StatFs(filePath);
		return stat;
	}
}
