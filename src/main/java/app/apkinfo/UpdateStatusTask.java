package app.apkinfo;

import android.view.View;
import android.widget.TextView;

/**
 * Sets the status text on the UI thread and hides the status layout.
 */
class UpdateStatusTask implements Runnable{
    final PackageInfoLoader loader;

    UpdateStatusTask(PackageInfoLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.statusView.setText(loader.status, TextView.BufferType.SPANNABLE);
        loader.statusLayout.setVisibility(View.GONE);
    }
}
