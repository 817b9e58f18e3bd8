package com.cyralin.common.utils.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件缓存：对象、文本和字节写在应用私有目录 files/&lt;dir&gt;/&lt;name&gt; 下。
 * 读方法里的 type 参数（如 "type_open_app"）表示存储区，都指向应用私有目录。
 */
public class CacheWriter {

    private static final String TAG = "CacheWriter";
    /** 统计日志目录 */
    public static final String LOG_DIR = "logtrace";

    // ---------- 路径 ----------

    static File file(Context context, String dir, String name) {
        File f = context.getFilesDir();
        if (dir != null && dir.length() > 0) {
            f = new File(f, dir);
        }
        if (name != null && name.length() > 0) {
            f = new File(f, name);
        }
        return f;
    }

    private static void ensureParent(File f) {
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static File getDir(Context context, String dir) {
        File f = new File(context.getFilesDir(), dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * 离线文件路径：外部私有目录 root 下的 dir/fileName（与离线下载的目录一致）
     */
    public static String getFilePath(String dir, String fileName, Context context, String root) {
        File base = context.getExternalFilesDir(root);
        if (base == null) {
            base = new File(context.getFilesDir(), root);
        }
        return new File(new File(base, dir == null ? "" : dir), fileName).getAbsolutePath();
    }

    // ---------- 对象 ----------

    public static boolean write(Context context, String dir, String name, Object obj) {
        if (context == null) {
            return false;
        }
        File f = file(context, dir, name);
        ensureParent(f);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(obj);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + f, e);
            f.delete();
            return false;
        } finally {
            close(oos);
        }
    }

    /**
     * 文本按 UTF-8 写入
     */
    public static boolean write(Context context, String dir, String name, String text) {
        if (context == null || text == null) {
            return false;
        }
        try {
            return writeBytes(file(context, dir, name), text.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    public static Object read(Context context, String type, String dir, String name) {
        return readObject(context, dir, name);
    }

    public static Object readObject(Context context, String dir, String name) {
        if (context == null) {
            return null;
        }
        File f = file(context, dir, name);
        if (!f.isFile()) {
            return null;
        }
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            ois = new ObjectInputStream(fis);
            return ois.readObject();
        } catch (Exception e) {
            Log.w(TAG, "read " + f, e);
            return null;
        } finally {
            close(ois);
            close(fis);
        }
    }

    public static Object readObject(Context context, String type, String dir, String name) {
        return readObject(context, dir, name);
    }

    public static boolean writeObject(Context context, String dir, String name, Object obj) {
        return write(context, dir, name, obj);
    }

    public static boolean save(Context context, String dir, String name, Object obj) {
        return write(context, dir, name, obj);
    }

    public static Object load(Context context, String type, String dir, String name) {
        return readObject(context, dir, name);
    }

    public static boolean remove(Context context, String dir, String name) {
        return context != null && file(context, dir, name).delete();
    }

    // ---------- 字节 ----------

    public static boolean write(Context context, String name, byte[] data) {
        return context != null && writeBytes(file(context, null, name), data);
    }

    public static byte[] read(Context context, String name) {
        if (context == null) {
            return null;
        }
        return readBytes(file(context, null, name));
    }

    public static boolean remove(Context context, String name) {
        return context != null && file(context, null, name).delete();
    }

    /**
     * 读 dir/name 的原始字节，不存在时为 null
     */
    public static byte[] readBytes(Context context, String dir, String name) {
        return context == null ? null : readBytes(file(context, dir, name));
    }

    public static boolean saveBytes(Context context, String fileName, byte[] data) {
        return saveBytes(context, fileName, data, false);
    }

    /**
     * 图片文件；toPictures 为 true 时存到图片目录（与 writeFile 保存的图片同一处），否则存到 images 缓存目录
     */
    public static boolean saveBytes(Context context, String fileName, byte[] data, boolean toPictures) {
        if (context == null) {
            return false;
        }
        if (toPictures) {
            return writeBytes(new File(picturesDir(context), fileName), data);
        }
        return writeBytes(file(context, "images", fileName), data);
    }

    private static File picturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return dir;
    }

    static boolean writeBytes(File f, byte[] data) {
        ensureParent(f);
        OutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + f, e);
            return false;
        } finally {
            close(os);
        }
    }

    static byte[] readBytes(File f) {
        if (!f.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 把本地文件 fullPath 复制到图片目录，文件名为 name
     */
    public static void writeFile(Activity activity, String fullPath, String name) throws IOException {
        File src = new File(fullPath);
        File dir = picturesDir(activity);
        byte[] data = readBytes(src);
        if (data == null) {
            throw new IOException("cannot read " + fullPath);
        }
        if (!writeBytes(new File(dir, name), data)) {
            throw new IOException("cannot write " + name);
        }
    }

    // ---------- 日志 ----------

    /**
     * 统计日志按天一个文件，每行: 基本信息 \t url \t 位置 \t 操作码 \t 时间
     */
    public static void writeLog(Context context, String line, String url, String positionId, String operationCode) {
        if (context == null) {
            return;
        }
        String day = new SimpleDateFormat("yy-MM-dd", Locale.CHINA).format(new Date());
        File f = new File(getDir(context, LOG_DIR), day + ".log");
        String row = line + "\t" + url + "\t" + positionId + "\t" + operationCode + "\t"
                + System.currentTimeMillis() + "\n";
        OutputStream os = null;
        try {
            os = new FileOutputStream(f, true);
            os.write(row.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "log " + f, e);
        } finally {
            close(os);
        }
    }

    /**
     * 目录下的文件数；相对路径按应用私有目录解析
     */
    public static int countFiles(String path) {
        File dir = new File(path);
        if (!dir.isAbsolute()) {
            Context context = com.cyralin.common.utils.ContextInitializer.getInstance().getContext();
            if (context == null) {
                return 0;
            }
            dir = new File(context.getFilesDir(), path);
        }
        File[] files = dir.listFiles();
        return files == null ? 0 : files.length;
    }

    public static boolean deleteFile(Context context, String path) {
        File f = new File(path);
        if (!f.isAbsolute() && context != null) {
            f = new File(context.getFilesDir(), path);
        }
        return f.delete();
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
