/*
 * Holds the latest version string and the package download URL reported by the server.
 */
package com.raltafen.yunhis_patient.util.update;

/**
 * 服务器返回的最新版本信息
 */
public class VersionInfo {

    /** 版本号 **/
    private String version;

    /** 安装包下载地址 **/
    private String download_Url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload_Url() {
        return download_Url;
    }

    public void setDownload_Url(String download_Url) {
        this.download_Url = download_Url;
    }
}
