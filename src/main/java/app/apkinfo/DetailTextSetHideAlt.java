package app.apkinfo;

import android.view.View;
import android.widget.TextView;

/**
 * Runs on the UI thread and does the same steps as DetailTextSetHide: set the detail text, then
 * remove the progress bar.
 */
class DetailTextSetHideAlt implements Runnable
{
    final ApkInfoLoader loader;
    
    DetailTextSetHideAlt(ApkInfoLoader o)
    {
        loader = o;
    }
    
    @Override
    public void run()
    {
        loader.footerView.setText(loader.detailBuilder, TextView.BufferType.SPANNABLE);
        // GONE removes the view from layout, so its space collapses.
        loader.progressBar.setVisibility(View.GONE);
    }
}
