/*
 * Reacts to a tap in the file browser list. A readable folder whose listing isn't null is opened
 * in place through ApkBrowser, reusing the same ListView; an unreadable one shows an info dialog.
 * A readable file with an accepted name asks for confirmation first. The FileConfirmClickListener
 * built here then hands the file back through the selectedFile array and the onSelected callback.
 * Any other file gets the same info dialog.
 */
package app.apkinfo;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import model.FileEntry;

import ui.AlertDialogBuilder;
import core.AppState;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final String extension;
    final File[] selectedFile;
    final Runnable onSelected;
    final Dialog dialog;

    FileItemClickListener(String extension, File[] selectedFile, Runnable onSelected, Dialog dialog){
        this.extension = extension;
        this.selectedFile = selectedFile;
        this.onSelected = onSelected;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileEntry o = (FileEntry) parent.getAdapter().getItem(position);

        File f = new File(o.path);
        if (f.isDirectory()) {
            // listFiles() returns null when the folder can't be listed, so both checks must pass
            // before it is opened.
            if(f.canRead() && f.listFiles() != null){
                // The tapped list is stored in ApkBrowser's static field before openDirectory is
                // called with it.
                ApkBrowser.listView = (ListView) parent;
                ApkBrowser.openDirectory(new File(o.path).getPath(),(ListView) parent,ApkBrowser.entries,false,extension);
            }else{
                ApkUtils.showDialog(
                        new AlertDialogBuilder(AppState.currentActivity)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage("[" + f.getName() + "] " + ApkUtils.getString(R.string.error_read_folder))
                                .setPositiveButton("OK", null)
                                .create()
                );
            }
        }

        // Checked separately from isDirectory, so at most one branch runs; a path that is neither
        // a folder nor a file, such as one that no longer exists, does nothing.
        if (f.isFile()) {
            // Accepted are .apk, any split archive, or the caller's extension; an empty
            // extension adds nothing, because endsWith("") would match every file.
            if (f.canRead() && (f.getName().toLowerCase().endsWith(".apk") ||
                    ApkUtils.isSplitApk(f.getName().toLowerCase()) ||
                    (!extension.equals("") && f.getName().toLowerCase().endsWith(extension)) )) {

                ApkUtils.showConfirmDialog(ApkUtils.getString(R.string.information),
                        ApkUtils.getFormattedString(R.string.message_file_selector,f.getName()),
                        new FileConfirmClickListener(this,f),null,null);

            } else {
                ApkUtils.showDialog(
                        new AlertDialogBuilder(AppState.currentActivity)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage("[" + f.getName() + "] " + ApkUtils.getString(R.string.error_read_folder))
                                .setPositiveButton("OK", null)
                                .create()
                );
            }
        }
    }
}
