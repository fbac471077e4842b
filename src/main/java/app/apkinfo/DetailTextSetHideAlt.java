package app.apkinfo;

import android.view.View;
import android.widget.TextView;

/**
 * Runs on the UI thread and does the same steps as DetailTextSetHide: set the status text, then
 * remove the hidden view.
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
        loader.statusView.setText(loader.statusText, TextView.BufferType.SPANNABLE);
        // GONE removes the view from layout, so its space collapses.
        loader.hiddenView.setVisibility(View.GONE);
    }
}
