/*
 * Resolves a resource ID from its type and name by passing both straight to
 * ResourceUtil.getResourcesIdByName.
 */
package com.fensatec.libFloatsRoundView;

import android.content.Context;

import com.fensatec.util.ResourceUtil;

public class FileUtil {

    public static int getResIdFromFileName(Context context, String type, String name) {
        return ResourceUtil.getResourcesIdByName(context, type, name);
    }
}
