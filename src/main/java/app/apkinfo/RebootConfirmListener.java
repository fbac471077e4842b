/*
 * Confirm button of the reboot warning; it calls ApkUtils.rebootDevice and ignores which dialog
 * and button fired.
 */
package app.apkinfo;

import android.content.DialogInterface;

import util.ApkUtils;

class RebootConfirmListener implements DialogInterface.OnClickListener{
    final RebootClickListener clickListener;

    RebootConfirmListener(RebootClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApkUtils.rebootDevice();
    }
}
