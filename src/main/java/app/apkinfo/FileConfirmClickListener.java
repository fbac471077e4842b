/*
 * Handles the confirm button for a picked file: stores it in slot 0 of the shared selectedFile
 * array, runs the onSelected callback, and then closes the browser dialog.
 */
package app.apkinfo;

import android.content.DialogInterface;

import java.io.File;

class FileConfirmClickListener implements DialogInterface.OnClickListener {
    final FileItemClickListener itemListener;
    final File file;

    FileConfirmClickListener(FileItemClickListener itemListener, File file){
        this.itemListener = itemListener;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        itemListener.selectedFile[0] = file;
        itemListener.onSelected.run();
        itemListener.dialog.dismiss();
    }
}
