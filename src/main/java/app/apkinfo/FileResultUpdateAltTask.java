/*
 * Completion step for the alternate picker: stores the picked file, still held in dir[0], into the
 * current selection if one exists, and redraws the attached adapter if one is set.
 */
package app.apkinfo;

import java.io.File;

class FileResultUpdateAltTask implements Runnable {
    final PathPickerAltClickListener listener;
    final File[] dir;

    FileResultUpdateAltTask(PathPickerAltClickListener listener, File[] dir) {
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
