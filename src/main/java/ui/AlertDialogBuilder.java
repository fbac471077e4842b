/*
 * Wraps AlertDialog.Builder in a chaining API: its setters pass values to the wrapped builder and
 * return this until create() is called. Two setters do more than pass a value on. setMessageSize
 * keeps a size that is applied only when the dialog is shown. setAdapter builds its own ListView,
 * so taps on items go to the given listener and do not close the dialog.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The platform dialog builder with a message text size and a list whose taps keep the dialog open.
 */
public class AlertDialogBuilder {
    final Context context;
    final AlertDialog.Builder builder;
    /**
     * Zero keeps the theme's text size; create() adds a show listener only when this is positive.
     */
    int messageSize;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setMessageSize(int sp) {
        messageSize = sp;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setIcon(int iconId) {
        builder.setIcon(iconId);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertDialogBuilder setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The list is set as the dialog's custom view rather than added as builder items, so a tap
        // reaches only the listener and the dialog stays open.
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        // Both methods call builder.setView, so this replaces any view set earlier, and a later
        // setView replaces this list.
        return setView(list);
    }

    public AlertDialog create() {
        final AlertDialog dialog = builder.create();
        if (messageSize > 0) {
            // The message TextView is only found after the dialog is shown, so the size is applied
            // in onShow; for example, setMessageSize(18) gives 18sp text.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
                }
            });
        }
        return dialog;
    }
}
