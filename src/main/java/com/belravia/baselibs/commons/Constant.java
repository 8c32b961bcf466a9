package com.belravia.baselibs.commons;

import java.io.File;

/**
 * 基础常量
 */
public class Constant {
    /**
     * 接口根地址，必须以"/"结尾；默认指向本机的服务（系统属性 belravia.server 可改）
     */
    public static String BASE_URL_NEW = System.getProperty("belravia.server", "http://127.0.0.1:8090/");

    /**
     * 本地存储根目录（应用可写）
     */
    private static final String ROOT_PATH = new File(System.getProperty("java.io.tmpdir"), "belravia").getAbsolutePath();

    /**
     * 图片缓存目录
     */
    public static final String PIC_CACHE_PATH = ROOT_PATH + File.separator + "pics";

    /**
     * 其他下载文件目录
     */
    public static final String OTHERS_PATH = ROOT_PATH + File.separator + "others";
}
