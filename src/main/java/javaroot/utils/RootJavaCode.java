package javaroot.utils;

import java.io.File;

/**
 * Runs as root: prints its banner, then the size of the given folder in MiB.
 */
public class RootJavaCode {
    public static void main(String[] args) {
        System.out.println("SU Java-Code Running!");
        // Bytes to MiB with three decimals in the default locale: 1572864 bytes prints 1.500.
        System.out.println(String.format("%.3f", (float) size(new File(args[0])) / (1024 * 1024)));
    }

    static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
