package javaroot.utils;

import java.io.File;

/**
 * Runs as root: prints every .apk and .replace file under the Magisk module folders, each followed
 * by SEPARATOR, since the caller drops the newlines.
 */
public class ListModulesScript {
    public static final String SEPARATOR = ";";

    public static void main(String[] args) {
        File[] modules = new File("/data/adb/modules").listFiles();
        if (modules != null) {
            for (File module : modules) {
                print(module);
            }
        }
        // Ends the output with one newline after the last separator.
        System.out.println();
    }

    static void print(File file) {
        // listFiles is null for plain files, which ends the recursion; only matching names are
        // printed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                print(child);
            }
        } else if (file.getName().endsWith(".apk") || file.getName().endsWith(".replace")) {
            System.out.print(file.getAbsolutePath() + SEPARATOR);
        }
    }
}
