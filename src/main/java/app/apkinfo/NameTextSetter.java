/*
 * Shows loader.nameText in loader.titleView as spannable text; it updates a view, so it must run
 * on the UI thread.
 */
package app.apkinfo;

import android.widget.TextView;

class NameTextSetter implements Runnable
{
    final ApkInfoLoader loader;
    
    NameTextSetter(ApkInfoLoader o)
    {
        loader = o;
    }
    
    @Override
    public void run()
    {
        loader.titleView.setText(loader.nameText, TextView.BufferType.SPANNABLE);
    }
}
