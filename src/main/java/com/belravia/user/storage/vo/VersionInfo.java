/*
 * Read-only update record; version_code is its only numeric field and so the one usable for
 * ordering, while the text fields serve display and download.
 */
package com.belravia.user.storage.vo;

/**
 * 版本更新信息
 */
public class VersionInfo {
    private int version_code;//版本号，与BuildConfig.VERSION_CODE比较
    private String version_name;//版本名称
    private String url;//下载地址
    private String content;//更新说明

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
