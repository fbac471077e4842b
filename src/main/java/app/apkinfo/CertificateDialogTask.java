/*
 * Shows a cancelable alert dialog on the current activity, with the certificate-information title,
 * the given message at text size 16 and an OK button that has no handler. Errors from creating or
 * showing the dialog are only logged.
 */
package app.apkinfo;

import android.text.SpannableStringBuilder;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import ui.AlertDialogBuilder;

import core.AppState;

class CertificateDialogTask implements Runnable {

    final CertificateInfoTask owner;
    final SpannableStringBuilder message;

    CertificateDialogTask(CertificateInfoTask owner, SpannableStringBuilder message) {
        this.owner = owner;
        this.message = message;
    }

    /**
     * AppState.currentActivity is read at run time, so the dialog attaches to whichever activity
     * is current when this runs.
     */
    public void run() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(AppState.currentActivity);
        dialog.setTitle(ApkUtils.getString(R.string.сertificate_information));
        dialog.setMessage(message);
        dialog.setMessageSize(16);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok, null);
        try {
            ApkUtils.showDialog(dialog.create());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
