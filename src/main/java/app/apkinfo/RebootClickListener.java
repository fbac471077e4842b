/*
 * Positive button of the module dialog: instead of rebooting at once it opens a second warning
 * dialog, and only that dialog's confirm button, RebootConfirmListener, calls the reboot.
 */
package app.apkinfo;

import android.content.DialogInterface;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

class RebootClickListener implements DialogInterface.OnClickListener {
    final MagiskModuleDialogTask dialogTask;

    RebootClickListener(MagiskModuleDialogTask dialogTask){
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ApkUtils.showConfirmDialog(
                ApkUtils.getString(R.string.warning),
                ApkUtils.getString(R.string.system_app_change),
                new RebootConfirmListener(this),null,null);
    }
}
