/* Stand-in for the QQ SDK's login option keys (the QQ SDK is not served): see Tencent. */
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_RESTORE_LANDSCAPE = "restore_landscape";
    public static final String KEY_SCOPE = "login_scope";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "show_download_url";
}
