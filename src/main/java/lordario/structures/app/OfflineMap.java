/*
 * Holds the description of one offline map: ids, area name, file name and size, server path,
 * language type, status, a download id, timestamps and a center coordinate, with plain getters and
 * setters and no logic of its own. Numeric fields start at -1 and strings at empty, so a value
 * read before its setter runs comes back as that default.
 */
package lordario.structures.app;

import com.telvino.LngLat;

public class OfflineMap {

    private int id = -1;
    private int areaId = -1;
    private String areaName = "";
    private String fileName = "";
    /**
     * Kept as a double; -1 until setFileSize is called.
     */
    private double fileSize = -1;
    private int version = -1;
    private String serverPath = "";
    private String languageType = "";
    private int status = -1;
    /**
     * A long, unlike the int ids; -1 until setDownloadId is called.
     */
    private long downloadId = -1;
    private String dateTimeCreated = "";
    private String dateTimeModified = "";
    /**
     * Has no default, so getMapCenter returns null until setMapCenter is called.
     */
    private LngLat mapCenter;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public String getDateTimeModified() {
        return dateTimeModified;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public String getLanguageType() {
        return languageType;
    }

    public LngLat getMapCenter() {
        return mapCenter;
    }

    public String getServerPath() {
        return serverPath;
    }

    public int getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setDateTimeCreated(String dateTimeCreated) {
        this.dateTimeCreated = dateTimeCreated;
    }

    public void setDateTimeModified(String dateTimeModified) {
        this.dateTimeModified = dateTimeModified;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public void setMapCenter(LngLat mapCenter) {
        this.mapCenter = mapCenter;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
