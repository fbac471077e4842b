/*
 * Hands a dialog button tap to a background certificate task, giving it this listener so the task
 * can read the file and fill the shared slot.
 */
package app.apkinfo;

import android.content.DialogInterface;

import java.io.File;

import core.AppState;

class CertificateInfoClickListener implements DialogInterface.OnClickListener {
    final File file;
    final File[] files;

    CertificateInfoClickListener(File[] files, File file) {
        this.files = files;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppState.runInBackground(new CertificateInfoTask(this));
    }
}
