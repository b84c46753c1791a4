/*
 * Reads resources and manifest values at runtime. getResourceId finds ids by reflection on the
 * host package's generated R class. getMetaDataString reads application meta-data and falls back
 * to a fixed default.
 */
package com.pribenia.commsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ResourceUtil {

    public static int getResourceId(Context context, String type,
            String resourceName) {
        Class<?> r = null;
        int id = 0;
        String packageName = context.getPackageName();

        try {
            // The host app's R class is used, not the SDK's. If that class or the named field is
            // missing, the exception is logged and 0 is returned.
            r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class desiredClass = null;
            for (int i = 0; i < classes.length; i++) {
                
                // Inner class names look like pkg.R$string, so the part after '$' is compared with
                // the requested type.
                if (classes[i].getName().split("\\$")[1].equals(type)) {
                    desiredClass = classes[i];
                    break;
                }
            }
            if (desiredClass != null)
                id = desiredClass.getField(resourceName).getInt(desiredClass);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;

    }
    
    public static String getMetaDataString(Context context, String key) {
        // The default string is returned when the package lookup fails, when there is no
        // meta-data, or when the key's value is null or empty.
        String value = "Galaxy Font";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.getString(key);
                if (TextUtils.isEmpty(value)) {
                    value = "Galaxy Font";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }
}
