/*
 * Runs on the UI thread after MagiskModuleLoader finishes and shows its module list as a
 * cancelable dialog. An empty list yields only a warning message and no dialog. Tapping a row
 * starts the delete confirmation, the positive button starts the reboot confirmation, and the
 * negative button just closes.
 */
package app.apkinfo;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import ui.AlertDialogBuilder;
import core.AppState;

class MagiskModuleDialogTask implements Runnable {
    final MagiskModuleLoader loader;

    MagiskModuleDialogTask(MagiskModuleLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        MagiskModuleAdapter adapter = null;

        // Slot 0 of the loader's array holds the sorted list, which is passed straight to the
        // adapter.
        if(loader.lists[0].size() <= 0){
            AppState.showMessage(
                    ApkUtils.getString(R.string.warning),
                    ApkUtils.getString(R.string.message_manage_magisk_module_apps_empty)
            );
        }else {
            adapter = new MagiskModuleAdapter(this,AppState.currentActivity, R.layout.magiskitem, loader.lists[0]);
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(AppState.currentActivity);
        if(adapter != null){
            adapter.setNotifyOnChange(true);
            builder.setCancelable(true);
            builder.setAdapter(
                    adapter,
                    new ModuleDeleteItemClickListener(this, adapter)
            );

            builder.setPositiveButton(ApkUtils.getString(R.string.reboot), new RebootClickListener(this));
            builder.setNegativeButton(ApkUtils.getString(R.string.close), null);
            builder.create().show();
        }
    }
}
