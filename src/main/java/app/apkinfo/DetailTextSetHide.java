package app.apkinfo;

import android.view.View;
import android.widget.TextView;

/**
 * Runs on the UI thread. It shows the detail text, then removes the progress bar from layout.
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
        loader.footerView.setText(loader.detailBuilder, TextView.BufferType.SPANNABLE);
        // GONE frees the view's space, which INVISIBLE would keep.
        loader.progressBar.setVisibility(View.GONE);
    }
}
