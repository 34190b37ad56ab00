/*
 * Builds a Uri that names one of this app's resources by its numeric id, with the id written in
 * decimal after the package name.
 */
package cn.garromex.www0315cn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class ResourceUriUtil {

    /**
     * The android.resource:// Uri of a resource of this app, which image loaders accept.
     */
    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
