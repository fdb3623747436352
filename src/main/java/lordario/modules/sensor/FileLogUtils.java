/*
 * Writes sensor and location readings as CSV rows to a timestamped file in the sensor logs
 * directory. The constructor chooses the file, puts the header row into an in-memory buffer, and
 * reads the device id and device details once. Each logData call adds one row to the buffer and
 * then writes the whole buffer to the end of the file. A successful write clears the buffer, so
 * the header goes out with the first row only. After a failed write the buffer is kept, and its
 * rows go out with the next successful write.
 */
package lordario.modules.sensor;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.preferences.AppPreferences;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.FileUtils;
import lordario.utils.StringUtils;

public class FileLogUtils
{
	private final String TAG;
	private final Context mContext;
	private File file;
	private String log;
	private final String deviceId;
	private final String deviceDetails;

	public FileLogUtils(Context context)
	{
		TAG = this.getClass().getSimpleName();
		mContext = context;

		this.log = null;
		// A null path makes the file "Sensor-<yyyyMMdd-HHmmss>.csv" in the sensor logs directory.
		createLogFileInDir(null);
		// The header has no trailing line break, because each row begins with its own separator.
		addHeadersToLog();

		deviceId = DeviceInfo.getInstance(context).getDeviceInfo(DeviceInfoParams.DEVICE_UUID);
		deviceDetails = getDeviceDetails(context);
	}

	public void logData(float amX, float amY, float amZ, float gyroX, float gyroY, float gyroZ,
	                    float mmX, float mmY, float mmZ, float lapX, float lapY, float lapZ,
	                    float rvX, float rvY, float rvZ, float OvAngleX, float OvAngleY, float OvAngleZ,
	                    float laeX, float laeY, float laeZ, String speed, String bearing, String latitude, String longitude)
	{
		// Starting each row with a separator puts the header and every row on separate lines, with
		// no newline at the end of the file.
		log += System.getProperty("line.separator");

		// Uses "-1" as the user id when no user is logged in.
		log += ((AppPreferences.getInstance(mContext).isUserLoggedIn()) ? AppPreferences.getInstance(mContext).getUserId() : "-1") + ",";
		log += deviceId + ",";
		log += deviceDetails + ",";
		log += DateTimeUtils.getCurrentTimeStampInFormat("yyyy-MM-dd") + ",";
		log += DateTimeUtils.getCurrentTimeStampInFormat("HH:mm:ss:SSS") + ",";
		// Latitude and longitude are joined by a space so the gps_location column stays a single
		// CSV field, e.g. "31.5 74.3".
		log += latitude + " " + longitude + ",";

		log += speed + ",";
		log += bearing + ",";
		log += amX + ",";
		log += amY + ",";
		log += amZ + ",";
		log += gyroX + ",";
		log += gyroY + ",";
		log += gyroZ + ",";
		log += mmX + ",";
		log += mmY + ",";
		log += mmZ + ",";
		log += lapX + ",";
		log += lapY + ",";
		log += lapZ + ",";
		log += rvX + ",";
		log += rvY + ",";
		log += rvZ + ",";
		log += OvAngleX + ",";
		log += OvAngleY + ",";
		log += OvAngleZ + ",";
		log += laeX + ",";
		log += laeY + ",";
		// Ends without a comma, giving 29 fields, one for each header column.
		log += laeZ;

		writeLogData(log);
	}

	private void addHeadersToLog()
	{
		log = "user_id,device_id,device_details,date,time,gps_location,speed,bearing,amX,amY,amZ,gyroX,gyroY,gyroZ,"
		      + "mmX,mmY,mmZ,lapX,lapY,lapZ,rvX,rvY,rvZ,ovAngleX,ovAngleY,ovAngleZ,laeX,laeY,laeZ";
	}

	private void clearLog()
	{
		log = "";
	}

	private void createLogFileInDir(String pathToFile)
	{
		try
		{
			// If the path is null or invalid, a timestamped name is generated. If this throws,
			// file stays null and writeLogData skips every write.
			if (!StringUtils.isValidString(pathToFile))
			{
				String logFileName = "Sensor-" + DateTimeUtils.getCurrentTimeStampInFormat("yyyyMMdd-HHmmss") + ".csv";
				file = new File(FileUtils.getSensorLogsDirectory(mContext), logFileName);
			}
			else
			{
				file = new File(pathToFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a string like "DeviceModel:X;AndroidVersion:Y;AppVersion:name(code)". The AppVersion
	 * part is left out if the version name is invalid, the code is not positive, or the package
	 * lookup throws.
	 */
	private String getDeviceDetails(Context context)
	{
		String deviceDetails = "";

		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		HashMap<DeviceInfoParams, String> deviceInfoMap = deviceInfo
				.getDeviceInfo(Arrays.asList(DeviceInfoParams.DEVICE_MODEL_NAME,
						DeviceInfoParams.DEVICE_OS_VERSION_CODE));
		deviceDetails += "DeviceModel:" + deviceInfoMap.get(DeviceInfoParams.DEVICE_MODEL_NAME) + ";";
		deviceDetails += "AndroidVersion:" + deviceInfoMap.get(DeviceInfoParams.DEVICE_OS_VERSION_CODE) + ";";
		try
		{
			deviceDetails += (StringUtils.isValidString(AppUtils.getApplicationVersionName(context)) && AppUtils.getApplicationVersionCode(context) > 0) ? "AppVersion:" + AppUtils.getApplicationVersionName(context) + "(" + AppUtils.getApplicationVersionCode(context) + ")" : "";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return deviceDetails;
	}

	private void writeLogData(String logData)
	{
		if (file == null)
		{
			return;
		}

		try
		{
			// Opens the file in append mode on every write, so earlier rows are kept.
			FileWriter writeFile = new FileWriter(file, true);
			writeFile.append(logData);
			writeFile.flush();
			writeFile.close();

			// The buffer is cleared only after a successful write.
			clearLog();
		}
		catch (IOException e)
		{
			CommonUtilities.log_e(TAG, e.toString());
		}
	}
}
