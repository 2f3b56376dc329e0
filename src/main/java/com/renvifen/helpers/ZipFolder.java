/*
 * Writes a ZIP archive of a single file or a whole directory tree to a destination path.
 * zipFileAtPath opens the output. For a file, it writes one entry named after the last path
 * component. For a directory, it hands the work to zipSubFolder, which recurses through subfolders
 * and names each entry by its path with the parent directory's prefix cut off. zipFileAtPath
 * catches failures from anywhere, closes what it can and returns false instead of throwing.
 */
package com.renvifen.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFolder {

    public boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        try {
            dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (sourceFile.isDirectory()) {
                // Cutting at the parent's length keeps the folder's own name in entry paths. For
                // /sdcard/logs, the parent /sdcard has length 7, so /sdcard/logs/a.txt becomes
                // /logs/a.txt, leading separator included.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = sourcePath;
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(unmodifiedFilePath));
                entry.setTime(sourceFile.lastModified());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the ZipOutputStream writes the archive's central directory and closes dest
            // through the buffered stream; without this step the archive is incomplete.
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (origin != null)
                    origin.close();
                if (dest != null)
                    dest.close();
            } catch (IOException e1) {
            }
            return false;
        }

        return true;
    }

    // Entry names are the file paths with the first basePathLength characters cut off
    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        // Subdirectories recurse with the same basePathLength, so nested files keep their full
        // path below the cut; empty directories produce no entry.
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified());
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Closing in finally releases the input file even when an entry write fails
                    // and the exception propagates to zipFileAtPath.
                    origin.close();
                }
            }
        }
    }

    public String getLastPathComponent(String filePath) {
        // Splits on '/' only, and trailing empty segments are dropped. So a/b/ yields b, while a
        // path of just / gives an empty array and therefore "".
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        return segments[segments.length - 1];
    }
}
