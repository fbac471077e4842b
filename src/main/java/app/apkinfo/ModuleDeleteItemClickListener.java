/*
 * Handles a tap on a module row by building a delete prompt with a confirm button labelled from
 * binder_delete; confirming passes the tapped module to ModuleDeleteConfirmListener.
 */
package app.apkinfo;

import android.view.View;
import android.widget.AdapterView;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import model.MagiskModule;

import ui.FileSelectorAdapter;

class ModuleDeleteItemClickListener implements AdapterView.OnItemClickListener {
    final MagiskModuleDialogTask dialogTask;
    final FileSelectorAdapter<MagiskModule> adapter;

    ModuleDeleteItemClickListener(MagiskModuleDialogTask dialogTask, FileSelectorAdapter<MagiskModule> adapter){
        this.dialogTask = dialogTask;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MagiskModule module = adapter.getItem(position);
        String message = "";

        // The prompt names the app by label when known, else by package name, else shows only the
        // folder; for example, no label but a package set uses the package in the folder-with-app
        // message.
        if(!module.appLabel.equals("")){
            message = ApkUtils.getFormattedString(R.string.message_magisk_module_apps_delete_folder_apps,
                    module.moduleDir.getName(), module.appLabel);
        }else if(!module.packageName.equals("")) {
            message = ApkUtils.getFormattedString(R.string.message_magisk_module_apps_delete_folder_apps,
                    module.moduleDir.getName(), module.packageName);
        }else{
            message = ApkUtils.getFormattedString(R.string.message_magisk_module_apps_delete_folder,
                    module.moduleDir.getName());
        }

        ApkUtils.showConfirmDialogWithOptions(ApkUtils.getString(R.string.warning),
                message,
                ApkUtils.getString(R.string.binder_delete),
                new ModuleDeleteConfirmListener(this, module), null,null,false);
    }
}
