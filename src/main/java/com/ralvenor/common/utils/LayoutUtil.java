package com.ralvenor.common.utils;

import android.content.Context;

public class LayoutUtil {

    /**
     * The id of the app's resource with this name and type ("layout", "id", "string"...), 0 when
     * there is none.
     */
    public static int getIdByName(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
