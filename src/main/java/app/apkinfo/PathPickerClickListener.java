/*
 * Resets the current selection's path, then opens the path picker with a new one-slot array;
 * FileResultUpdateTask applies the picked file once one is chosen.
 */
package app.apkinfo;

import android.view.View;
import android.widget.ArrayAdapter;

import java.io.File;

class PathPickerClickListener implements View.OnClickListener {
    final ArrayAdapter[] adapters;
    final FileSelection[] fileSelections;

    PathPickerClickListener(FileSelection[] fileSelections, ArrayAdapter[] adapters) {
        this.fileSelections = fileSelections;
        this.adapters = adapters;
    }

    @Override
    public void onClick(View view) {
        // Unlike the update task, this step assumes slot 0 already holds a selection.
        this.fileSelections[0].path = null;
        final File[] dir = new File[1];
        DialogHelper.pickPath(dir, new FileResultUpdateTask(this, dir), "");
    }
}
