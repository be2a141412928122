/*
 * Unpacks a zip archive into a folder beside it and reports which files it wrote.
 */
package com.velvorix.rdfviewer.augmented.reality.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Extracts the archive into the folder beside it named as it less ".zip", for example
     * .../bldg/658049807.cs3d.zip into .../bldg/658049807.cs3d/, and returns the extracted files.
     */
    public static List<File> unzipFile(File zipFile) throws IOException {
        // The regex strips only a trailing .zip, in any letter case, so a.ZIP gives folder a; any
        // other name is kept whole.
        File folder = new File(zipFile.getParentFile(), zipFile.getName().replaceFirst("(?i)\\.zip$", ""));
        List<File> files = new ArrayList<File>();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(folder, entry.getName());
                // Directory entries are skipped; mkdirs on each file's parent builds the folders,
                // even when the archive lists none.
                if (!entry.isDirectory()) {
                    file.getParentFile().mkdirs();
                    // Copies only the current entry, since the stream signals its end at the
                    // entry's end; an existing file of that name is overwritten.
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    files.add(file);
                }
            }
        } finally {
            zip.close();
        }
        return files;
    }
}
