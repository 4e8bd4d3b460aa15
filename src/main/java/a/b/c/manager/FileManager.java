package a.b.c.manager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileManager {

    /** Creates the file (and its folders) when missing; false when it cannot. */
    public static boolean newFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Bytes in a file or, recursively, a folder. */
    public static long getFilesLen(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long len = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                len += getFilesLen(f);
            }
        }
        return len;
    }

    public static String getLenStr(long len) {
        if (len < 1024) {
            return len + "B";
        } else if (len < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", len / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", len / 1024f / 1024f);
    }

    /** Deletes what the folder holds, keeping the folder itself. */
    public static void deleteFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFiles(f);
                f.delete();
            }
        }
    }
}
