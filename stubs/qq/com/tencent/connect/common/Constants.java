/* Stand-in for the QQ SDK's login option keys (the QQ SDK is not served): see Tencent. */
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_RESTORE_LANDSCAPE = "key_restore_landscape";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "key_enable_show_download_url";
}
