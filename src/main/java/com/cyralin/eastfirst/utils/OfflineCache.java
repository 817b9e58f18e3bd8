/*
 * Stores and reads offline data as files under an offline folder in the app's external files
 * directory, with one subfolder per dir argument. saveBytes writes raw bytes, saveObject writes a
 * Serializable with Java serialization, and loadObject reads one back after cacheExists confirms
 * the file is present; writeStreamToFile copies a stream into any given folder. Errors are printed
 * and swallowed, so callers only see false, null or nothing, and on API levels below 8 the save
 * and load methods do nothing.
 */
package com.cyralin.eastfirst.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 描述:离线模式缓存
 */
@SuppressLint("NewApi")
public class OfflineCache {
    /**
     * 安卓缓存根路径名
     */
    public final static String OFFLINE_FILE = "offline";


    /**
     * 删除文件或目录，如果是目录，删除目录下的元素
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty; a plain file skips the loop and is deleted directly.
        try {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(new File(fileOrDirectory, children[i]));
                }
            }
            fileOrDirectory.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveBytes(Context context, String dir, String filename, byte[] data) {
        // getExternalFilesDir exists only from API 8, so below that this branch is empty and
        // nothing is written.
        if (android.os.Build.VERSION.SDK_INT < 8) {
        } else {
            try {
                if (context != null) {
                    File offlinePath = context.getExternalFilesDir(OfflineCache.OFFLINE_FILE);
                    // The path is joined with a slash, so dir may hold nested folders such as a/b,
                    // which mkdirs creates in one call.
                    File subOfflineDir = new File(offlinePath.getAbsolutePath() + "/" + dir);
                    if (!subOfflineDir.exists()) {
                        subOfflineDir.mkdirs();
                    }
                    File file = new File(subOfflineDir, filename);
                    // An existing file with the same name is overwritten, not appended to.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存对象
     */
    public static boolean saveObject(Context context, Serializable data, String dir, String filename) {
        boolean b_saved;
        b_saved = false;
        if (android.os.Build.VERSION.SDK_INT < 8) {
        } else {
            if (context != null) {
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    File file;
                    File offlinePath = context.getExternalFilesDir(OfflineCache.OFFLINE_FILE);
                    File subOfflineDir = new File(offlinePath.getAbsolutePath() + "/" + dir);
                    if (!subOfflineDir.exists()) {
                        subOfflineDir.mkdirs();
                    }
                    file = new File(subOfflineDir, filename);
                    fos = new FileOutputStream(file);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(data);
                    oos.flush();
                    // Set only after writeObject and flush both succeed, so any earlier exception
                    // leaves the result false.
                    b_saved = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        oos.close();
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return b_saved;
    }

    /**
     * 加载对象
     */
    public static Serializable loadObject(Context context, String dir, String filename) {
        Serializable data = null;

        if (Build.VERSION.SDK_INT < 8) {

        } else {
            // Checking first keeps a missing file away from the stream code; a null context or a
            // missing entry returns null.
            if (context != null && cacheExists(context, dir, filename)) {
                //缓存中存在
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File file = null;
                try {
                    File offlinePath = context.getExternalFilesDir(OfflineCache.OFFLINE_FILE);
                    File subOfflineDir = new File(offlinePath.getAbsolutePath() + "/" + dir);
                    if (!subOfflineDir.exists()) {
                        subOfflineDir.mkdirs();
                    }

                    file = new File(subOfflineDir, filename);
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    // The caller has to cast the result back to the type that was saved.
                    data = (Serializable) ois.readObject();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An InvalidClassException means the stored object no longer matches its
                    // class, e.g. after its serialVersionUID changed; deleting the file makes the
                    // next load return null instead of failing the same way, and a later save
                    // writes it again.
                    if ((ex instanceof InvalidClassException) && (null != file)) {
                        try {
                            // InvalidClassException
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception exdelete) {
                            exdelete.printStackTrace();
                        }
                    }
                } finally {
                    try {
                        if (ois != null) ois.close();
                        if (fis != null) fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return data;
    }

    /**
     * 将流写入文件
     */

    public static File writeStreamToFile(InputStream result, String targetdir, String filename) {
        int size;
        // Copies in 2048-byte chunks until read returns -1; the input stream is never closed here,
        // so the caller stays responsible for it.
        byte[] buffer = new byte[2048];
        File file = null;
        try {
            File subOfflineDir = new File(targetdir);
            if (!subOfflineDir.exists()) {
                subOfflineDir.mkdirs();
            }

            // Unlike the other methods, targetdir is a full path, not a name under the offline
            // folder.
            file = new File(targetdir, filename);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                while ((size = result.read(buffer)) != -1) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, even if a partly written file is left on disk.
            file = null;
        }
        return file;
    }

    /**
     * 查找对应的离线缓存是否存在
     */
    private static boolean cacheExists(Context context, String dir, String filename) {
        boolean b_exists = false;

        if (Build.VERSION.SDK_INT < 8) {
        } else {
            File offlineFileDir;
            // Folder, subfolder and file are checked in turn; getExternalFilesDir can return null
            // when external storage is unavailable, and that counts as no cache.
            offlineFileDir = context.getExternalFilesDir(OfflineCache.OFFLINE_FILE);

            if (offlineFileDir != null) {
                if (offlineFileDir.exists()) {
                    File subOfflineDir = new File(offlineFileDir.getAbsolutePath() + "/" + dir);

                    if (subOfflineDir.exists()) {

                        File cacheFile = new File(subOfflineDir, filename);

                        if (cacheFile.exists()) {
                            b_exists = true;
                        }
                    }
                }
            }
        }

        return b_exists;
    }
}
