/*
 * Runs MagiskListScript with the confirmed module's folder path, then posts RefreshModuleListTask
 * to the UI thread, so the list changes only after the script returns.
 */
package app.apkinfo;

import javaroot.utils.MagiskListScript;

import util.ApkUtils;

import core.AppState;

class DeleteModuleTask implements Runnable{
    final ModuleDeleteConfirmListener confirmListener;

    DeleteModuleTask(ModuleDeleteConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        ApkUtils.runScript(MagiskListScript.class, confirmListener.module.moduleDir.getAbsolutePath());
        AppState.runOnUi(new RefreshModuleListTask(this));
    }
}
