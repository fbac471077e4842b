package app.apkinfo;

import java.io.File;

/**
 * Completion callback for the alternate picker; stores the chosen directory, which may be null,
 * and redraws the adapter.
 */
class FileResultUpdateAltTask implements Runnable {
    final PathPickerAltClickListener this$0;
    final File[] val$dir;

    FileResultUpdateAltTask(PathPickerAltClickListener listener, File[] dir) {
        this.this$0 = listener;
        this.val$dir = dir;
    }

    @Override
    public void run() {
        // Each slot is null-checked independently so a missing adapter still lets the path be
        // stored.
        if (this.this$0.val$file_select[0] != null) {
            this.this$0.val$file_select[0].path = this.val$dir[0];
        }
        if (this.this$0.val$arr_adp[0] != null) {
            this.this$0.val$arr_adp[0].notifyDataSetChanged();
        }
    }
}
