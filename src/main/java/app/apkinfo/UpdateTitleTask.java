package app.apkinfo;

import android.widget.TextView;

/**
 * Applies the loader's title on the UI thread.
 */
class UpdateTitleTask implements Runnable{
    final PackageInfoLoader loader;

    UpdateTitleTask(PackageInfoLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.titleView.setText(loader.title, TextView.BufferType.SPANNABLE);
    }
}
