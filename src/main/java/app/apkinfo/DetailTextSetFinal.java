package app.apkinfo;

import android.widget.TextView;

/**
 * Runs on the UI thread once the loader is done: shows the finished detail text and the permission
 * list.
 */
class DetailTextSetFinal implements Runnable
{
    final ApkInfoLoader loader;
    
    DetailTextSetFinal(ApkInfoLoader o)
    {
        loader = o;
    }
    
    @Override
    public void run()
    {
        // Touches views, so it must run on the UI thread; SPANNABLE keeps the builders' styling.
        loader.footerView.setText(loader.detailBuilder, TextView.BufferType.SPANNABLE);
        loader.subtitleView.setText(loader.permissionsBuilder, TextView.BufferType.SPANNABLE);
    }
}
