/*
 * Static settings shared process-wide: the mode, the check URL and the download file name.
 */
package com.pelvelix.upgrader;

public class UpdateConfig {

    public static int sCurrentMode = 0;

    public static String sApkCheckUrl = "";

    public static String sApkDownloadName = "my_download.apk";


}
