/*
 * Confirm button of the delete prompt: it hands the chosen module to DeleteModuleTask through
 * AppState.runInBackground, keeping the item listener so the later refresh can reach the adapter.
 */
package app.apkinfo;

import android.content.DialogInterface;

import model.MagiskModule;

import core.AppState;

class ModuleDeleteConfirmListener implements DialogInterface.OnClickListener{
    final ModuleDeleteItemClickListener itemListener;
    final MagiskModule module;

    ModuleDeleteConfirmListener(ModuleDeleteItemClickListener itemListener, MagiskModule module) {
        this.itemListener = itemListener;
        this.module = module;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppState.runInBackground(new DeleteModuleTask(this));
    }
}
