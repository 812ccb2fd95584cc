/*
 * Creates zip archives from a file or directory tree and extracts archives into a directory.
 * Writing goes zipFile, then zipFileWithComment, then the recursive addToZip, which names each
 * entry by its path below the source's parent. Reading goes unzipFile, then unzip, then
 * unzipFiltered. unzipFiltered can keep only entries whose file name contains a key, checks each
 * target path with isInsideDir and copies data in 1 KB chunks. It returns null on a creation or
 * copy failure, which unzip reports as false.
 */
package com.dalteto.zhdc_mobile.utils;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 根据给定文件创建{@code ZipFile}
     *
     * @param sourceFile 原文件
     * @param zipFile 目标文件
     * @return
     * @throws IOException
     */
    public static boolean zipFile(File sourceFile, File zipFile) throws IOException {

        // A null comment leaves every entry's comment unset.
        return zipFileWithComment(sourceFile, zipFile, null);
    }


    public static boolean zipFileWithComment(File srcFile, File zipFile, String comment) throws IOException {

        if (srcFile == null || zipFile == null) {

            return false;
        }

        ZipOutputStream out = null;
        try {

            // FileOutputStream overwrites an existing zipFile, and the empty base makes the
            // source's own name the top-level entry.
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            return addToZip(srcFile, "", out, comment);
        } finally {

            // Closing in finally also writes the archive's central directory, so it must run even
            // when addToZip throws.
            if (null != out) {

                IoUtils.closeQuietly(out);
            }
        }
    }

    private static boolean addToZip(File srcFile, String base, ZipOutputStream zipOutputStream, String comment) throws IOException {

        // Example: base "" with a directory "logs" gives "logs", and its child "a.txt" then gets
        // "logs" + File.separator + "a.txt".
        String name = base + (isBlank(base) ? "" : File.separator) + srcFile.getName();

        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            // A directory with children gets no entry of its own; its path survives only in its
            // children's names. A child returning false stops the walk.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    boolean addSuccess = addToZip(file, name, zipOutputStream, comment);
                    if (!addSuccess) {
                        return false;
                    }
                }
            } else {

                // The trailing slash makes ZipEntry.isDirectory report true when the archive is
                // read back, so empty directories are kept.
                ZipEntry zipEntry = new ZipEntry(name + "/");
                if (!CommonUtils.isEmpty(comment)) {

                    zipEntry.setComment(comment);
                }
                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.closeEntry();
            }
        } else {
            BufferedInputStream br = null;
            try {

                br = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry zipEntry = new ZipEntry(name);
                if (!CommonUtils.isEmpty(comment)) {

                    zipEntry.setComment(comment);
                }
                zipOutputStream.putNextEntry(zipEntry);
                // Data is copied 1024 bytes at a time, and closeEntry ends the entry before the
                // next one starts.
                byte[] buf = new byte[1024];
                int len;
                while ((len = br.read(buf, 0, buf.length)) != -1) {
                    zipOutputStream.write(buf, 0, len);
                }
                zipOutputStream.closeEntry();
            } finally {

                // The input file is closed even when writing throws; the exception still reaches
                // the caller.
                IoUtils.closeQuietly(br);
            }
        }
        return true;

    }

    /**
     * 解压{@code zipPath}文件到指定的{@code descPath}目录
     *
     * @param zipPath
     * @param descPath
     * @return
     */
    public static synchronized boolean unzipFile(String zipPath, String descPath) throws IOException {

        // Static synchronized, so calls through this method run one at a time; the paths become
        // Files through FileUtils.getFileByPath.
        return unzip(FileUtils.getFileByPath(zipPath), FileUtils.getFileByPath(descPath));
    }

    /**
     * @param zipFile
     * @param descDir
     * @return
     * @throws IOException
     * @see #unzipFiltered(File, File, String)
     */
    public static boolean unzip(File zipFile, File descDir) throws IOException {
        // A null list becomes false, whether it comes from missing arguments or from a failed
        // directory, file or copy.
        return unzipFiltered(zipFile, descDir, null) != null;
    }

    /**
     * 将指定的压缩文件{@code zipFile}中名称含{@code key}的文件解压缩到{@code descDir}中
     *
     * @param zipFile 待解压缩文件
     * @param descDir 文件解压对象目录
     * @param key 包括的关键字
     * @return
     * @throws IOException
     */
    public static List<File> unzipFiltered(File zipFile, File descDir, String key) throws IOException {

        if (zipFile == null || descDir == null) {
            return null;
        }

        List<File> descFiles = new ArrayList<>();
        ZipFile zipped = null;

        try {

            // On Android 7.0 and up the archive is opened with GBK so that entry names in that
            // encoding decode; the plain constructor uses UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zipped = new ZipFile(zipFile, Charset.forName("GBK"));
            } else {
                zipped = new ZipFile(zipFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the GBK open fails, the archive is opened again with the default charset, and an
            // IOException from this second attempt reaches the caller.
            zipped = new ZipFile(zipFile);
        }

        try {
        Enumeration<?> zipEntries = zipped.entries();

        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();

            String entryName;

            // Backslash separators become '/' so that they form subdirectories on extraction.
            if (zipEntry.getName().contains("\\")) {

                entryName = zipEntry.getName().replace("\\", "/");
            } else {
                entryName = zipEntry.getName();
            }
            // With a key set, only entries whose name part, as returned by FileUtils.getFileName,
            // contains the key ignoring case are kept; for example, "log" keeps "Log.txt".
            if (!CommonUtils.isEmpty(key)) {
                if (!FileUtils.getFileName( entryName ).toLowerCase().contains( key.toLowerCase() )) {
                    continue;
                }
            }

            String descPath = descDir + File.separator + entryName;
            File descTempFile = new File(descPath);
            // Rejects entries such as "../x" that would land outside descDir; the exception aborts
            // the whole extraction, and files already written stay on disk.
            if (!isInsideDir(descDir, descTempFile)) {
                throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
            }
            // The returned list holds directories and files in the archive's entry order, whether
            // or not they existed before.
            descFiles.add(descTempFile);
            if (zipEntry.isDirectory()) {
                if (!FileUtils.createOrExistsDir(descTempFile)) {
                    return null;
                }
            } else {
                // Returning null here leaves the entries extracted so far on disk.
                if (!FileUtils.createOrExistsFile(descTempFile)) {
                    return null;
                }

                InputStream in = null;
                BufferedOutputStream out = null;
                try {
                    in = new BufferedInputStream(zipped.getInputStream(zipEntry));
                    out = new BufferedOutputStream(new FileOutputStream(descTempFile));
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = in.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                    out.flush();
                } catch (Exception e) {
                    // A failed copy fails the extraction like a file that cannot be created;
                    // the truncated file stays on disk.
                    e.printStackTrace();
                    return null;
                } finally {
                    IoUtils.closeQuietly(in, out);
                }

            }
        }
        return descFiles;
        } finally {
            // Closes the archive on every exit, including the early null returns and thrown
            // exceptions.
            IoUtils.closeQuietly(zipped);
        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * means that for dir /a/out, /a/out/f is accepted but /a/out2/f is rejected; the directory
     * itself also counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * True for null, empty or whitespace-only text such as "  "; addToZip uses it to decide
     * whether a separator goes before the file name.
     */
    private static boolean isBlank(String text)
    {
        int strLen;
        if (text == null || (strLen = text.length()) == 0)
        {
            return true;
        }
        for (int i = 0; i < strLen; i++)
        {
            if ((!Character.isWhitespace(text.charAt(i))))
            {
                return false;
            }
        }
        return true;
    }
}
