package app.apkinfo;

import android.view.View;
import android.widget.TextView;

/**
 * Sets the status text on the UI thread and hides the progress bar.
 */
class UpdateStatusTask implements Runnable{
    final PackageInfoLoader loader;

    UpdateStatusTask(PackageInfoLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.extraView.setText(loader.statusBuilder, TextView.BufferType.SPANNABLE);
        loader.progressBar.setVisibility(View.GONE);
    }
}
