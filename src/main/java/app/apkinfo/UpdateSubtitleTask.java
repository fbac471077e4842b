/*
 * Copies PackageInfoLoader's permissions text into its subtitle view, keeping spans through
 * BufferType.SPANNABLE.
 */
package app.apkinfo;

import android.widget.TextView;

class UpdateSubtitleTask implements Runnable {
    final PackageInfoLoader loader;

    UpdateSubtitleTask(PackageInfoLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.subtitleView.setText(loader.permissionsBuilder, TextView.BufferType.SPANNABLE);
    }
}
