package app.apkinfo;

import java.io.File;

/**
 * Completion callback for the path picker; copies the chosen directory into the selection and
 * refreshes the list.
 */
class FileResultUpdateTask implements Runnable {
    final PathPickerClickListener this$0;
    final File[] val$dir;

    FileResultUpdateTask(PathPickerClickListener listener, File[] dir) {
        this.this$0 = listener;
        this.val$dir = dir;
    }

    @Override
    public void run() {
        // Both slots are checked because the holder arrays may be emptied before the picker
        // returns.
        if (this.this$0.val$file_select[0] != null) {
            this.this$0.val$file_select[0].path = this.val$dir[0];
        }
        if (this.this$0.val$arr_adp[0] != null) {
            this.this$0.val$arr_adp[0].notifyDataSetChanged();
        }
    }
}
