/*
 * Empties the app cache directory depth-first but keeps the directory itself. Each entry's
 * contents are deleted before the entry, since File.delete leaves a non-empty directory in place.
 */
package app.screens;

import android.content.Context;

import java.io.File;

public class CacheCleaner {

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file, which ends the recursion at that point.
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
