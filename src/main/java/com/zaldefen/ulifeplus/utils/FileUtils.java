/*
 * Handles files on the device: asks the media scanner to index a path, measures a file or
 * directory tree in megabytes, and empties or removes directories. delAllFile and delFolder call
 * each other: delAllFile deletes the files in a directory and, for each subdirectory, recurses
 * into it and then has delFolder remove it, so delFolder takes down a whole tree.
 */
package com.zaldefen.ulifeplus.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * 通知系统重新扫描指定目录
     *
     * @param filefolder
     *            目录路径
     */
    public static void scanFiles(Context context, String filefolder) {
        // Passes no MIME types and no completion callback, so the caller is not told when the scan
        // finishes.
        MediaScannerConnection.scanFile(context, new String[] { filefolder }, null, null);
    }

    /**
     * 通知系统扫描单个文件
     */
    public static void scanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * 获取文件夹或文件大小
     */
    public static double getDirSize(File dir) {
        // Recursively sums each file's length converted to megabytes, so a directory holding one
        // file of 2,097,152 bytes yields 2.0; a missing path or an unlistable directory counts as
        // 0.
        double size = 0.0;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return 0.0;
                }
                for (File f : files) {
                    size += getDirSize(f);
                }
                return size;
            } else {
                size = (double) dir.length();
                return size / 1024.0 / 1024.0;
            }
        }
        return 0.0;
    }

    /**
     * @param fullPath
     *            文件完整路径
     * @return 删除过子文件夹时为true
     */
    public static boolean delAllFile(String fullPath) {
        // Turns true only once a subdirectory has been handled; a directory holding only files
        // returns false.
        boolean flag = false;
        File file = new File(fullPath);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        if (tempList == null) {
            return flag;
        }
        File temp = null;

        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the given path already ends with one.
            if (fullPath.endsWith(File.separator)) {
                temp = new File(fullPath + tempList[i]);
            } else {
                temp = new File(fullPath + File.separator + tempList[i]);
            }

            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // File.delete fails on a non-empty directory, so the contents must go before
                // delFolder removes the directory itself.
                delAllFile(fullPath + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(fullPath + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    public static void delFolder(String folderpath) {
        try {
            // delAllFile returns early for a missing path or a plain file, so the delete below
            // then removes that plain file or does nothing.
            delAllFile(folderpath); // 删除完里面所有内容
            String filePath = folderpath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
