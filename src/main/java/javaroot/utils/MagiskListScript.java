package javaroot.utils;

import java.io.File;

/**
 * Runs as root: deletes the given module folder with all it holds.
 */
public class MagiskListScript {
    public static void main(String[] args) {
        delete(new File(args[0]));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first, since a folder is deleted only once empty; failures are ignored.
        file.delete();
    }
}
