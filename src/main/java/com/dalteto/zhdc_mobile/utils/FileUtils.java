/*
 * Central file helper for the app. Every directory getter is built on getRootPath, and the many
 * alias getters reduce to four real paths: root, offline package, upload and cache. String paths
 * pass through getFileByPath, which maps null or blank to null, so the helpers return false, 0, ""
 * or an empty list instead of failing on them. Writers create missing parent directories first,
 * and stream copies share one 8 KB buffer loop. I/O errors are printed and reported as false, null
 * or "", except in copyAssetsToDir, which throws IOException.
 */
package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 文件与目录工具类。所有目录都在同一个应用根目录下，并以 "/" 结尾。
 * 同一目录的多个名字返回同一路径。
 */
public class FileUtils {

    /**
     * 应用根目录：外部私有目录，不可用时退回内部 files 目录（也是 ifcaimg:// 的根）
     */
    public static String getRootPath() {
        // Uses the application-wide context held by BaseApplication, so callers need not pass one.
        Context context = BaseApplication.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // internal files directory is the fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The trailing slash lets callers append names directly, as getCacheDir does with
        // "cache/".
        return dir.getAbsolutePath() + "/";
    }

    /**
     * All root aliases return the identical string, so a file written through one getter is found
     * through any other.
     */
    public static String getCachePath() { return getRootPath(); }

    public static String getUserDir() { return getRootPath(); }

    /** MenuIcon 等应用文件的目录，调用方在其后接 "/MenuIcon/..." */
    public static String getStoragePath() { return getRootPath(); }

    public static String getAppFilePath() { return getRootPath(); }

    /**
     * Like every getter here, this does not create the directory.
     */
    public static String getAppDir() { return getRootPath(); }

    /**
     * 离线包目录。不在这里创建：它是否存在是首次复制 assets 的标记。
     */
    public static String getDownloadDirName() { return getRootPath() + Constant.FileDirName.DIR_OFF_LIVE; }

    /**
     * Aliases of the offline package directory; none of them creates it, which keeps its existence
     * meaningful as a marker.
     */
    public static String getDownloadDir() { return getDownloadDirName(); }

    public static String getPackageDir() { return getDownloadDirName(); }

    public static String getOfflinePackagePath() { return getDownloadDirName(); }

    public static String getOfflineAppDir() { return getDownloadDirName(); }

    public static String getBaseDir() { return getDownloadDirName(); }

    public static String getWebPath() { return getDownloadDirName(); }

    /** 上传图片目录（ifcaimg://upload/<name>） */
    public static String getTempDir() { return getRootPath() + Constant.FileDirName.DIR_UPLOAD; }

    /**
     * Alias of the upload directory.
     */
    public static String getDirPath() { return getTempDir(); }

    /** 缓存目录：拍照临时图片与从 Uri 复制的文件，清理缓存时删除其中的 .jpg */
    public static String getCacheDir() { return getRootPath() + "cache/"; }

    /**
     * Aliases of the cache directory; it is first created when saveStreamToFile writes into it.
     */
    public static String getImageCachePath() { return getCacheDir(); }

    public static String getImageDir() { return getCacheDir(); }

    /**
     * Checks existence only, so a directory also gives true.
     */
    public static boolean isFileExist(File file) { return file != null && file.exists(); }

    public static boolean isFileExist(String path) { return path != null && isFileExist(new File(path)); }

    public static boolean isFileExists(File file) { return isFileExist(file); }

    public static boolean isFileExists(String path) { return isFileExist(path); }

    /**
     * Alias names for the same existence check.
     */
    public static boolean fileExists(String path) { return isFileExist(path); }

    public static boolean exists(File file) { return isFileExist(file); }

    public static File getFileByPath(String path) {
        // Blank or whitespace-only paths become null; each caller here treats null as failure, as
        // absence, or as an empty result.
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static String getFileName(String path) {
        if (path == null) return "";
        // Splits on '/' only; e.g. "a/b/c.txt" gives "c.txt", and a path ending in '/' gives "".
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    /**
     * 按路径文本判断是否是目录（可能还不存在）：已存在时看实际类型，否则以 "/" 结尾或名字不带扩展名即为目录
     */
    public static boolean isDirectory(String path) {
        if (path == null) return false;
        File file = new File(path);
        if (file.exists()) return file.isDirectory();
        // For a path that does not exist, the result comes from the text alone: "upload/" and
        // "upload" count as directories, "upload/a.jpg" does not, and a dotted name such as "v1.2"
        // counts as a file.
        return path.endsWith("/") || !getFileName(path).contains(".");
    }

    /** 删除文件，文件已不存在也算成功；目录不删 */
    public static boolean deleteFile(File file) {
        // Because of short-circuit order, a missing file returns true without touching disk, and
        // an existing directory returns false since isFile fails before delete is tried.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public static boolean deleteFile(String path) { return deleteFile(getFileByPath(path)); }

    /** 递归删除目录及其本身 */
    public static boolean deleteDirectory(File dir) {
        if (dir == null) return false;
        // A directory that is already gone counts as deleted.
        if (!dir.exists()) return true;
        // listFiles returns null on an I/O error or when dir is a plain file; then only
        // dir.delete() runs, so a plain file passed here is deleted too.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Stops at the first child that cannot be removed, leaves the rest of the tree in
                // place, and returns false.
                if (f.isDirectory() ? !deleteDirectory(f) : !f.delete()) return false;
            }
        }
        return dir.delete();
    }

    public static boolean deleteDirectory(String path) { return deleteDirectory(getFileByPath(path)); }

    public static boolean deleteDir(File dir) { return deleteDirectory(dir); }

    /** 删除目录下（不含子目录）以 suffix 结尾的文件 */
    public static void deleteFilesBySuffix(String dirPath, String suffix) {
        // A missing directory yields an empty list, so nothing happens. Matching ignores case on
        // both sides, e.g. suffix ".jpg" also removes "IMG.JPG". suffix must not be null.
        for (File f : listFiles(getFileByPath(dirPath))) {
            if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
                f.delete();
            }
        }
    }

    public static boolean createOrExistsDir(File dir) {
        // Returns false when a plain file occupies the path; mkdirs also creates any missing
        // parents.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * A null or blank path gives false.
     */
    public static boolean createDirectory(String path) { return createOrExistsDir(getFileByPath(path)); }

    /** 创建文件（含上级目录），已存在的文件也算成功 */
    public static boolean createFile(File file) {
        if (file == null) return false;
        // An existing directory at the path is reported as failure, not replaced.
        if (file.exists()) return file.isFile();
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * String form; a null or blank path gives false.
     */
    public static boolean createFile(String path) { return createFile(getFileByPath(path)); }

    public static boolean createNewFile(File file) { return createFile(file); }

    /**
     * Alias names that all route to createFile.
     */
    public static boolean ensureFile(File file) { return createFile(file); }

    public static boolean createOrExistsFile(File file) { return createFile(file); }

    /** 为写入准备文件：删掉旧文件，建好上级目录和空文件 */
    public static boolean prepareFile(File file) {
        // The delete must come first, because createFile leaves an existing file untouched; the
        // result is then an empty file. An existing directory makes deleteFile fail, so nothing is
        // created over it.
        return deleteFile(file) && createFile(file);
    }

    /** 目录下的直接子文件，目录不存在时为空列表 */
    public static List<File> listFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // Each call returns a new mutable list, never null.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    public static long getFolderSize(String path) { return getSize(getFileByPath(path)); }

    /**
     * Sums file lengths recursively. Directories add only their contents, and a directory that
     * cannot be listed adds 0.
     */
    private static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        for (File f : listFiles(file)) size += getSize(f);
        return size;
    }

    /** 例如 "12.5MB"：数字后紧跟单位 GB/MB/KB/B */
    public static String formatFileSize(long size) {
        // Thresholds are powers of 1024; e.g. 13107200 bytes is 12.5 × 2^20 and prints "12.5MB",
        // while 1023 prints "1023B". Locale.US keeps the decimal separator a dot.
        if (size >= 1L << 30) return String.format(Locale.US, "%.1fGB", size / (double) (1L << 30));
        if (size >= 1L << 20) return String.format(Locale.US, "%.1fMB", size / (double) (1L << 20));
        if (size >= 1L << 10) return String.format(Locale.US, "%.1fKB", size / (double) (1L << 10));
        return size + "B";
    }

    /**
     * Copies until end of stream and closes neither stream; the callers' try-with-resources blocks
     * do that.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
    }

    /**
     * 把流写入文件（file 是目录时写到其中的 fileName），流由调用方关闭。
     * overwrite 为 false 且文件已存在时不写，直接返回它；失败返回 null
     */
    public static File saveStreamToFile(File file, InputStream in, String fileName, boolean overwrite) {
        // fileName is used only when file is an existing directory; otherwise it is ignored.
        File target = file.isDirectory() ? new File(file, fileName) : file;
        // Returns the existing file as is, whatever its content.
        if (target.exists() && !overwrite) return target;
        if (!createOrExistsDir(target.getParentFile())) return null;
        try (OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file, so a later call with overwrite false cannot return a
            // truncated copy as if it were complete.
            target.delete();
            return null;
        }
    }

    /**
     * Both synchronized static methods lock the same class monitor, so a read through
     * readFileToString never overlaps a write through this method.
     */
    public static synchronized boolean writeStringToFile(String path, String text, boolean append) {
        File file = getFileByPath(path);
        if (file == null || text == null || !createOrExistsDir(file.getParentFile())) return false;
        // append false truncates the file. The text is written as UTF-8, the same charset
        // readFileToString decodes with.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 读出整个文本文件，失败返回 null */
    public static synchronized String readFileToString(String path) {
        // path must not be null; only I/O errors are turned into a null result.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Alias of readFileToString.
     */
    public static String readFile(String path) { return readFileToString(path); }

    public static boolean copyFile(String srcPath, String destPath) {
        File dest = getFileByPath(destPath);
        // Fails early when the source is missing or the destination's parent cannot be created; an
        // existing destination is overwritten.
        if (!isFileExist(srcPath) || dest == null || !createOrExistsDir(dest.getParentFile())) return false;
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把 assets 中的目录 assetPath 的内容递归复制到 destDir 下
     */
    public static void copyAssetsToDir(Context context, String assetPath, String destDir) throws IOException {
        // AssetManager.list gives an empty array both for a plain file and for a missing path, so
        // an empty result means there is nothing to copy. The loop below uses the same test to
        // tell files from subdirectories.
        String[] names = context.getAssets().list(assetPath);
        if (names == null || names.length == 0) return;
        // Failure is thrown here, so a caller can tell an incomplete copy from success.
        if (!createDirectory(destDir)) throw new IOException("cannot create " + destDir);
        for (String name : names) {
            // An empty assetPath is the assets root, whose children are named without a leading
            // slash.
            String child = assetPath.isEmpty() ? name : assetPath + "/" + name;
            String[] sub = context.getAssets().list(child);
            if (sub != null && sub.length > 0) {
                copyAssetsToDir(context, child, new File(destDir, name).getPath());
            } else {
                try (InputStream in = context.getAssets().open(child);
                     OutputStream out = new FileOutputStream(new File(destDir, name))) {
                    // Each asset file overwrites any existing file of the same name under destDir.
                    copy(in, out);
                }
            }
        }
    }

    /** 文件 MD5（小写十六进制），失败返回空串 */
    public static String getFileMd5(File file) {
        if (!isFileExist(file)) return "";
        try (InputStream in = new FileInputStream(file)) {
            // The algorithm lookup is inside the try, so NoSuchAlgorithmException is caught by the
            // general handler and also yields "".
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) digest.update(buffer, 0, len);
            StringBuilder sb = new StringBuilder();
            // Two lower-case hex digits per byte give a 32-character string for the 16-byte MD5
            // digest.
            for (byte b : digest.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * String forms: a null or blank path gives "".
     */
    public static String getFileMd5(String path) { return getFileMd5(getFileByPath(path)); }

    public static String getFileMD5(String path) { return getFileMd5(path); }

    /**
     * Uri 转文件路径：file: 直接取路径；content: 先查 MediaStore 的 DATA 列，
     * 查不到可读文件时把内容复制到缓存目录。失败返回 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        // A file: Uri carries its path directly, and it is returned without checking that the file
        // exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // Any scheme other than file or content yields null.
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The DATA column may be absent (index -1) or point to a file this app cannot
                // read. Only a readable path is returned directly; otherwise DISPLAY_NAME is kept
                // for the copy.
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = data < 0 ? null : cursor.getString(data);
                if (path != null && new File(path).canRead()) return path;
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = display < 0 ? null : cursor.getString(display);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A name that contains '/', consists only of dots, or is empty (which "\\.*" also matches)
        // is replaced with a random UUID, so the target stays a direct child of the cache
        // directory.
        if (name == null || name.contains("/") || name.matches("\\.*")) name = UUID.randomUUID().toString();
        File target = new File(getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            // overwrite true replaces an earlier copy with the same display name. name is used
            // only if a directory of that name already sits in the cache directory.
            File saved = saveStreamToFile(target, in, name, true);
            return saved == null ? null : saved.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
