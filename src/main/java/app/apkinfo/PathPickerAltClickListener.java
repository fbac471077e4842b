/*
 * On click, clears the selected path and opens the path picker, which fills a fresh one-slot array
 * that FileResultUpdateAltTask then copies back.
 */
package app.apkinfo;

import android.view.View;
import android.widget.ArrayAdapter;

import java.io.File;

class PathPickerAltClickListener implements View.OnClickListener {
    final ArrayAdapter[] adapters;
    final FileSelection[] fileSelections;

    PathPickerAltClickListener(FileSelection[] fileSelections, ArrayAdapter[] adapters) {
        this.fileSelections = fileSelections;
        this.adapters = adapters;
    }

    @Override
    public void onClick(View view) {
        // Slot 0 must already hold a selection here, unlike in the update task, which checks for
        // null.
        this.fileSelections[0].path = null;
        final File[] dir = new File[1];
        DialogHelper.pickPath(dir, new FileResultUpdateAltTask(this, dir), "");
    }
}
