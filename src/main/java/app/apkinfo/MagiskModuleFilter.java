/*
 * Filters the module dialog by a text query, matching case-insensitively against app label,
 * package name or folder name. The first run saves the adapter's full list in allItems, so later
 * queries search that saved set rather than the last result. publishResults then swaps items and
 * refreshes the view.
 */
package app.apkinfo;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import model.MagiskModule;

class MagiskModuleFilter extends Filter {
    final MagiskModuleAdapter adapter;

    MagiskModuleFilter(MagiskModuleAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        ArrayList<MagiskModule> FilterList = new ArrayList<>();
        if (adapter.allItems == null) {
            adapter.allItems = adapter.items;
        }

        if (charSequence != null) {
            if (adapter.allItems != null && adapter.allItems.size() > 0) {
                for (MagiskModule m: adapter.allItems) {
                    // The else-if chain adds each module at most once even when several fields
                    // match; for example, a query "cam" matching both label and package adds the
                    // module once.
                    if (m.appLabel.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        FilterList.add(m);
                    } else if (m.packageName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        FilterList.add(m);
                    } else if (m.moduleDir.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        FilterList.add(m);
                    }
                }
            }

            FilterList.toArray(new MagiskModule[FilterList.size()]);
            results.values = FilterList;

        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.items = (List<MagiskModule>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
