/*
 * Renders each permission row on top of the base selector's view: a shortened name coloured by
 * grant state and tag, followed by the system's description or a fallback text. Item names carry
 * tag prefixes. Names with "tagus_" are treated as activities and may be flagged as ads, while
 * "disabled_" and "tagpa_per_" are stripped for display and lookup. Filtering goes through
 * PermissionFilter, which replaces the adapter's items list.
 */
package app.apkinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;

import ru.aaaaaccc.installer.R;

import util.ApkUtils;

import ui.FileSelectorAdapter;
import core.PermissionItem;
import core.AppState;

class PermissionListAdapter extends FileSelectorAdapter<PermissionItem> {
    PermissionListAdapter(Context context, int textViewResourceId, List items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public Filter getFilter() {
        return new PermissionFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView text = (TextView) v.findViewById(R.id.conttext);
        text.setTextAppearance(getContext(), AppState.getTextAppearanceStyle());
        // Converts 5dp of padding to pixels with rounding; for example, density 1.5 gives 7.5 +
        // 0.5 = 8 px.
        text.setCompoundDrawablePadding((int) ((AppState.getResources().getDisplayMetrics().density * 5.0f) + 0.5f));
        // The shown name drops tag prefixes and common permission package prefixes, so
        // "disabled_android.permission.CAMERA" becomes "CAMERA" plus a newline before the
        // description.
        String perm = getItem(position).name.replace("disabled_", "").replace("tagpa_per_", "").replace("tagus_", "").replace("android.permission.", "").replace("com.android.vending.", "") + "\n";
        // Colour rule: not granted uses #ffff0000, granted without "tagus_" uses #ff00ff00, and
        // granted "tagus_" entries use #ff00ffff, or #ffffff00 when ApkUtils.isAdsActivity
        // matches.
        if (getItem(position).granted) {
            if (!getItem(position).granted || !getItem(position).name.contains("tagus_")) {
                text.setText(ApkUtils.styledText(perm, "#ff00ff00", "bold"));
            } else {
                text.setText(ApkUtils.styledText(perm, "#ff00ffff", "bold"));
                if (ApkUtils.isAdsActivity(getItem(position).name)) {
                    text.setText(ApkUtils.styledText(perm, "#ffffff00", "bold"));
                }
            }
        } else {
            text.setText(ApkUtils.styledText(perm, "#ffff0000", "bold"));
        }
        PackageManager pm = AppState.getPackageManager();
        // The lookup keeps the "android.permission." part because the full name is needed; names
        // the system doesn't know land in the NameNotFoundException branch.
        try {
            // Lookup drops the same tag prefixes as the shown name, so disabled entries find their
            // description too.
            String perm_des = pm.getPermissionInfo(getItem(position).name.replace("disabled_", "").replace("tagpa_per_", "").replace("tagus_", ""), 0).loadDescription(pm).toString();
            if (perm_des == null) {
                // The fallback text depends on tags: generic permission text, activity text for
                // "tagus_" names, or ads text when that name also matches isAdsActivity. The two
                // catches below repeat the same choice.
                String perm_not_descr = ApkUtils.getString(R.string.permission_not_descr);
                if (getItem(position).name.contains("tagus_")) {
                    perm_not_descr = ApkUtils.getString(R.string.activity_descr);
                }
                if (getItem(position).name.contains("tagus_") && ApkUtils.isAdsActivity(getItem(position).name)) {
                    perm_not_descr = ApkUtils.getString(R.string.activity_ads_descr);
                }
                text.append(ApkUtils.styledText(perm_not_descr, "#ff888888", "italic"));
            } else {
                text.append(ApkUtils.styledText(perm_des, "#ff888888", "italic"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            String perm_not_descr2 = ApkUtils.getString(R.string.permission_not_descr);
            if (getItem(position).name.contains("tagus_")) {
                perm_not_descr2 = ApkUtils.getString(R.string.activity_descr);
            }
            if (getItem(position).name.contains("tagus_") && ApkUtils.isAdsActivity(getItem(position).name)) {
                perm_not_descr2 = ApkUtils.getString(R.string.activity_ads_descr);
            }
            text.append(ApkUtils.styledText(perm_not_descr2, "#ff888888", "italic"));
        } catch (NullPointerException e2) {
            String perm_not_descr3 = ApkUtils.getString(R.string.permission_not_descr);
            if (getItem(position).name.contains("tagus_")) {
                perm_not_descr3 = ApkUtils.getString(R.string.activity_descr);
            }
            if (getItem(position).name.contains("tagus_") && ApkUtils.isAdsActivity(getItem(position).name)) {
                perm_not_descr3 = ApkUtils.getString(R.string.activity_ads_descr);
            }
            text.append(ApkUtils.styledText(perm_not_descr3, "#ff888888", "italic"));
        }
        return v;
    }
}
