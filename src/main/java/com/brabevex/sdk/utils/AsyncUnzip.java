/*
 * Extracts a zip file into a target directory on the AsyncTask background thread, one entry at a
 * time. Directories are created as they are needed. The Boolean outcome goes to onPostExecute; any
 * IOException is logged and reported as false.
 */
package com.brabevex.sdk.utils;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 后台解压 zip 到目标目录，结果（Boolean，是否成功）交给 onPostExecute
 */
public class AsyncUnzip extends AsyncTask<Void, Void, Object> {

    private final File mZipFile;
    private final File mDistDir;

    public AsyncUnzip(File zipFile, File distDir) {
        mZipFile = zipFile;
        mDistDir = distDir;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // One 8 KB buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(mZipFile))) {
            ZipEntry entry;
            // getNextEntry moves the stream to the start of the next entry. The inner read loop
            // therefore hits -1 at the end of that entry, not at the end of the whole file.
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(mDistDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are made here because a file entry can come before its
                // directory entry, or without one.
                target.getParentFile().mkdirs();
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            // Files written before a failure stay on disk when false is returned.
            return true;
        } catch (IOException e) {
            LogUtil.log("AsyncUnzip", "解压失败: " + e);
            return false;
        }
    }
}
