package app.apkinfo;

import android.view.View;
import android.widget.TextView;

/**
 * Runs on the UI thread. It shows the status text, then removes the hidden view from layout.
 */
class DetailTextSetHide implements Runnable
{
    final ApkInfoLoader loader;
    
    DetailTextSetHide(ApkInfoLoader o)
    {
        loader = o;
    }
    @Override
    public void run()
    {
        loader.statusView.setText(loader.statusText, TextView.BufferType.SPANNABLE);
        // GONE frees the view's space, which INVISIBLE would keep.
        loader.hiddenView.setVisibility(View.GONE);
    }
}
