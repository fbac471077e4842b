package app.apkinfo;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.AppState;

import model.FileEntry;

/**
 * Lists a folder in the file browser: an entry to go up, then its folders and its files, each by
 * name.
 */
class ApkBrowser {
    static ListView listView;
    static List<FileEntry> entries;

    /**
     * Hidden files are listed only with showHidden. FileItemClickListener decides on a tap what a
     * file may be, so extension does not narrow the list.
     */
    static void openDirectory(String path, ListView list, List<FileEntry> items, boolean showHidden, String extension) {
        // listFiles gives null for a missing, unreadable or non-folder path; then only the up
        // entry is listed.
        File dir = new File(path);
        File[] children = dir.listFiles();
        items.clear();
        // No up entry at the root, whose parent is null.
        if (dir.getParent() != null) {
            items.add(new FileEntry(dir.getParent(), ".."));
        }
        List<FileEntry> folders = new ArrayList<>();
        List<FileEntry> files = new ArrayList<>();
        if (children != null) {
            // Sorted by path, so folders and files each keep name order after the split below.
            Arrays.sort(children);
            for (File child : children) {
                if (showHidden || !child.getName().startsWith(".")) {
                    (child.isDirectory() ? folders : files).add(new FileEntry(child.getPath(), child.getName()));
                }
            }
        }
        items.addAll(folders);
        items.addAll(files);
        list.setAdapter(new ArrayAdapter<>(AppState.currentActivity, android.R.layout.simple_list_item_1, items));
    }
}
