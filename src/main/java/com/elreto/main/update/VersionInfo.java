/*
 * Plain holder for the update time, download URL and file name that XMLParserUtil.getUpdateInfo
 * fills in; a field whose tag is missing stays null.
 */
package com.elreto.main.update;

// version.xml 中的更新信息
public class VersionInfo {
    private String updateTime;
    private String downloadURL;
    private String fileName;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
