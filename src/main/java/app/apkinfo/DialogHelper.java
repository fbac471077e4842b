package app.apkinfo;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import core.AppState;

import ui.AlertDialogBuilder;

/**
 * Opens the file browser at the device's storage folder.
 */
class DialogHelper {
    /**
     * The picked file is stored in result[0] before onSelected runs; extension names one more
     * accepted file type, or is empty.
     */
    static void pickPath(File[] result, Runnable onSelected, String extension) {
        ListView listView = new ListView(AppState.currentActivity);
        Dialog dialog = new AlertDialogBuilder(AppState.currentActivity).setView(listView).create();
        listView.setOnItemClickListener(new FileItemClickListener(extension, result, onSelected, dialog));
        // Set before openDirectory, so ApkBrowser's static list and entries match this dialog.
        ApkBrowser.listView = listView;
        ApkBrowser.entries = new ArrayList<>();
        // Starts at external storage with hidden files left out.
        ApkBrowser.openDirectory(Environment.getExternalStorageDirectory().getPath(), listView, ApkBrowser.entries, false, extension);
        dialog.show();
    }
}
