/*
 * Runs on the UI thread after DeleteModuleTask's script: removes the module from the dialog
 * adapter, refreshes, then filters with an empty query, which every name contains.
 */
package app.apkinfo;

class RefreshModuleListTask implements Runnable{
    final DeleteModuleTask deleteTask;

    RefreshModuleListTask(DeleteModuleTask deleteTask){
        this.deleteTask = deleteTask;
    }

    @Override
    public void run() {
        deleteTask.confirmListener.itemListener.adapter.remove(deleteTask.confirmListener.module);
        deleteTask.confirmListener.itemListener.adapter.notifyDataSetChanged();
        deleteTask.confirmListener.itemListener.adapter.getFilter().filter("");
    }
}
