/*
 * Resolves resource ids by name with getIdentifier, in the application's own package. Each public
 * method fixes the resource type.
 */
package com.brabevex.sdk.utils;

import android.content.Context;

import com.brabevex.sdk.FDApplication;

/**
 * 按名称查找应用资源
 */
public class ResourcesUtils {

    private static int getId(String name, String type) {
        Context context = FDApplication.getInstance();
        // getIdentifier returns 0 when nothing matches, so a misspelled name yields 0, and
        // getXmlString then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getXmlString(String name) {
        return FDApplication.getInstance().getString(getId(name, "string"));
    }

    public static int id(String name) {
        return getId(name, "id");
    }

    public static int layout(String name) {
        return getId(name, "layout");
    }

    public static int style(String name) {
        return getId(name, "style");
    }
}
