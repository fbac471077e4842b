/*
 * Runs once the path picker finishes: moves the picked file from the one-slot array into the
 * selection in slot 0, when present, then refreshes the adapter so the list shows it.
 */
package app.apkinfo;

import java.io.File;

class FileResultUpdateTask implements Runnable {
    final PathPickerClickListener listener;
    final File[] dir;

    FileResultUpdateTask(PathPickerClickListener listener, File[] dir) {
        this.listener = listener;
        this.dir = dir;
    }

    @Override
    public void run() {
        if (this.listener.fileSelections[0] != null) {
            this.listener.fileSelections[0].path = this.dir[0];
        }
        if (this.listener.adapters[0] != null) {
            this.listener.adapters[0].notifyDataSetChanged();
        }
    }
}
