/*
 * Builds paths under a context's internal files directory and writes, lists and deletes files
 * there. writeFile returns the same directory-plus-name path that getFilePath and resolveFilePath
 * build, so callers can pass that path on.
 */
package com.garnenor.webPages;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static String getFilePath(Context context, String filename) {
        return context.getFilesDir()+"/"+filename;
    }

    public static String writeFile(Context context, String filename, String data) throws IOException{
        data = normalize(data);

        // MODE_APPEND adds to a file that already has this name instead of replacing it.
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_APPEND );
        try {
            // getBytes encodes with the platform default charset.
            fos.write(data.getBytes());
        } finally {
            fos.close();
        }
        return context.getFilesDir()+"/"+filename;
    }

    private static String normalize(String str) {
        return str;
    }

    public static void deleteAllFiles(Context context) {
        try {
            String[] files = context.fileList();
            String path = context.getFilesDir().getAbsolutePath();
            for (String file : files){
                // Each file's delete result, true or false, goes into the alert text, so a failed
                // delete does not stop the loop.
                PageLogger.showAlert(context, "Deleting File: "+path+"/"+file+" : "+new File(path+"/"+file).delete());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getConfigPath(Context context) {

        // The config file name is fixed, so the path depends only on which context's files
        // directory is passed in.
        return context.getFilesDir()+"/GARNENOR.xml";
    }

    public static String resolveFilePath(Context context, String name) {
        return context.getFilesDir()+"/"+name;
    }
}
