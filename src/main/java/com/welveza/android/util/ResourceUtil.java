/*
 * Looks up resource identifiers by name and caches every answer in a static three-level map keyed
 * by package, type and name. After the first lookup, repeat lookups skip Resources.getIdentifier.
 * It also picks between newer Context methods and older Resources methods for drawables and
 * colours by SDK level.
 */
package com.welveza.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ResourceUtil {

    public static final String TYPE_ANIM = "anim";
    public static final String TYPE_ATTR = "attr";
    public static final String TYPE_COLOUR = "color";
    public static final String TYPE_DIMENSTION = "dimen";
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_ID = "id";
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_PLURALS = "plurals";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_STYLE = "style";
    public static final String TYPE_STYLEABLE = "styleable";

    /**
     * Maps package to type to resource name to id. Entries are added and never removed, so the
     * cache grows for the life of the process.
     */
    private static Map<String, Map<String, Map<String, Integer>>> identifierCache = new HashMap<>();


    private ResourceUtil() {

    }

    public static int getAndroidIdentifier(String resourceName, String definedType) {

        // Uses the system Resources and the "android" package, so names resolve against framework
        // resources rather than the app's.
        return ResourceUtil.getIdentifier(Resources.getSystem(), resourceName, definedType, "android");

    }

    public static int getIdentifier(Context context, String resourceName, String definedType) {

        return getIdentifier(context.getResources(), resourceName, definedType, context.getPackageName());

    }

    public static int getIdentifier(Resources resources,
                                    String name,
                                    String defType,
                                    String defPackage) {

        // A null package or type is parsed out of a qualified name such as
        // "android:drawable/star": the package is the text before ":" ("android") and the type is
        // between ":" and "/" ("drawable"). The full name stays the lookup and cache key. A name
        // missing ":" or "/" makes indexOf return -1 and substring throw.
        if (defPackage == null) {
            defPackage = name.substring(0, name.indexOf(":"));
        }
        if (defType == null) {
            defType = name.substring(name.indexOf(":") + 1, name.indexOf("/"));
        }

        Map<String, Map<String, Integer>> packageMap = identifierCache.get(defPackage);

        if (packageMap == null) {
            packageMap = new HashMap<>();
            identifierCache.put(defPackage, packageMap);
        }

        Map<String, Integer> typeMap = packageMap.get(defType);

        if (typeMap == null) {
            typeMap = new HashMap<>();
            packageMap.put(defType, typeMap);
        }

        int id;

        // containsKey is used instead of a null check, so a 0 result (not found) is also cached
        // and not looked up again.
        if (!typeMap.containsKey(name)) {
            id = resources.getIdentifier(name, defType, defPackage);
            typeMap.put(name, id);
        } else {
            id = typeMap.get(name);
        }

        return id;

    }

    public static Drawable getDrawable(Context context, int resId) {
        // Context.getDrawable exists from Lollipop on; earlier versions go through
        // Resources.getDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }

    public static int getColor(Context context, int resId) {
        // Context.getColor exists from M on; earlier versions use the deprecated
        // Resources.getColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return context.getColor(resId);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(resId);
        }
    }

}
