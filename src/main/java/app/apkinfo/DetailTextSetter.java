/*
 * Copies loader.infoBuilder into loader.extraView as spannable text; it updates a view, so it must
 * run on the UI thread.
 */
package app.apkinfo;

import android.widget.TextView;

class DetailTextSetter implements Runnable
{
    final ApkInfoLoader loader;
    
    DetailTextSetter(ApkInfoLoader o)
    {
        loader = o;
    }
    @Override
    public void run()
    {
        loader.extraView.setText(loader.infoBuilder, TextView.BufferType.SPANNABLE);
    }
}
