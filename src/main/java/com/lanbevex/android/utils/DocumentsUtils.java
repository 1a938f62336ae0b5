/*
 * Decides whether a directory needs a Storage Access Framework grant, and remembers granted trees.
 * checkWritableRootPath first tries plain file access. It then looks up the saved tree URI and
 * matches it against the grants the content resolver still holds. saveTreeUri records a picked
 * tree so that a later check succeeds.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;

import java.io.File;

/**
 * Storage Access Framework helpers: a directory that the app cannot write through java.io.File is
 * written through a document tree the user granted. The granted tree URI is kept per directory
 * path in the preferences file "DocumentsUtils".
 */
public class DocumentsUtils {
    private static final String SP_NAME = "DocumentsUtils";

    /**
     * True when the path still needs a tree grant: it cannot be written as a file (nor its first
     * existing parent, for a directory not created yet) and no saved tree URI with a write grant
     * covers it.
     */
    public static boolean checkWritableRootPath(Context context, String rootPath) {
        File file = new File(rootPath);
        // Climbs to the nearest existing ancestor. For example, for /a/b/c where only /a exists,
        // /a is tested. When no ancestor exists, file ends up null and the URI check decides.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file != null && file.canWrite()) {
            return false;
        }
        // The preferences key is rootPath exactly as given, so the same text must be passed to
        // saveTreeUri.
        String treeUri = getSharedPreferences(context).getString(rootPath, null);
        if (treeUri == null) {
            return true;
        }
        Uri uri = Uri.parse(treeUri);
        // A saved URI whose grant was revoked, or never persisted, does not match here, so the
        // path counts as needing a grant again.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(uri) && permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the read and write grant on the tree across restarts and saves it for rootPath.
     */
    public static boolean saveTreeUri(Context context, String rootPath, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            // The URI carried no persistable grant; it is still saved for this session.
            e.printStackTrace();
        }
        // commit writes synchronously and returns whether the write succeeded, which becomes this
        // method's result.
        return getSharedPreferences(context).edit().putString(rootPath, uri.toString()).commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
