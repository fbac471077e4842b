package app.apkinfo;

import android.widget.TextView;

/**
 * Applies the loader's info text on the UI thread.
 */
class UpdateTitleTask implements Runnable{
    final PackageInfoLoader loader;

    UpdateTitleTask(PackageInfoLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.infoView.setText(loader.infoBuilder, TextView.BufferType.SPANNABLE);
    }
}
