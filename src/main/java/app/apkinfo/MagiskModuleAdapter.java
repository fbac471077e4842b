/*
 * Builds the rows of the module dialog, one per MagiskModule, each with a coloured title and a
 * grey status line. The status shown follows a fixed order: replaced, then not mounted, then not
 * installed, then a normal module with its app name and version. Searching goes through
 * MagiskModuleFilter, which swaps the adapter's items list.
 */
package app.apkinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import model.MagiskModule;

import core.AppState;
import ui.FileSelectorAdapter;

class MagiskModuleAdapter extends FileSelectorAdapter<MagiskModule> {
    final MagiskModuleDialogTask dialogTask;

    MagiskModuleAdapter(MagiskModuleDialogTask dialogTask, Context context, int textViewResourceId, List<MagiskModule> objects){
        super(context, textViewResourceId, objects);
        this.dialogTask = dialogTask;
    }

    @Override
    public Filter getFilter() {
        return new MagiskModuleFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) AppState.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates its own row from magiskitem, so no text or style carries over from
        // an earlier row.
        View rowView = layoutInflater.inflate(R.layout.magiskitem, parent,false);

        TextView text1 = rowView.findViewById(R.id.txtTitle);
        TextView text2 = rowView.findViewById(R.id.txtStatus);

        text1.setTextAppearance(getContext(), AppState.getTextAppearanceStyle());
        text2.setTextAppearance(getContext(), AppState.getTextAppearanceStyle());
        // Converts 5 dp to pixels, rounding to nearest: at density 2.75, 5 × 2.75 + 0.5 = 14.25,
        // which the cast turns into 14 px.
        int px = (int) (5 * AppState.getResources().getDisplayMetrics().density + 0.5f);
        text1.setCompoundDrawablePadding(px);
        text2.setCompoundDrawablePadding(px);

        // Replaced wins over every other flag: such a row shows the folder name in red (ARGB
        // #ffff0000) and the deleted note, whatever isMounted or isNotInstalled say.
        if(getItem(position).isReplaced){
            text1.setText(
                    ApkUtils.styledText(getItem(position).moduleDir.getName(), "#ffff0000","bold")
            );

            text2.setText(
                    ApkUtils.styledText(ApkUtils.getString(R.string.magisk_module_apps_descr_deleted), "#AAAAAAAA","")
            );
        }else if(!getItem(position).isMounted){
            // Unmounted and not-installed rows both use a yellow folder-name title and differ only
            // in their status text.
            text1.setText(
                    ApkUtils.styledText(getItem(position).moduleDir.getName(), "#ffffFF00","bold")
            );

            text2.setText(
                    ApkUtils.styledText(ApkUtils.getString(R.string.magisk_module_apps_descr_not_mounted), "#AAAAAAAA","")
            );

        }else if(getItem(position).isNotInstalled){
            text1.setText(
                    ApkUtils.styledText(getItem(position).moduleDir.getName(), "#ffffFF00","bold")
            );

            text2.setText(
                    ApkUtils.styledText(ApkUtils.getString(R.string.magisk_module_apps_descr_not_installed), "#AAAAAAAA","")
            );

        }else{
            // Normal module: the title prefers the app label, then the package name, then the
            // folder name; for example, an empty label with a package set shows the package name.
            String title = "";
            if(!getItem(position).packageName.equals("")){
                title = getItem(position).packageName;

                if(!getItem(position).appLabel.equals("")){
                    title = getItem(position).appLabel;
                }

                // The version and build line is set only when a package name is known; otherwise
                // the status view keeps the text the layout gives it.
                text2.setText(
                        ApkUtils.styledText(ApkUtils.getString(R.string.restore_version) + ":" +
                                        getItem(position).version + " " +
                                        ApkUtils.getString(R.string.restore_build) + ":" +
                                        getItem(position).build,
                                "#AAAAAAAA",""
                        )
                );
            }else{
                title = getItem(position).moduleDir.getName();
            }

            text1.setText(
                    ApkUtils.styledText(title, "#ff00FF00","bold")
            );
        }

        return rowView;
    }
}
