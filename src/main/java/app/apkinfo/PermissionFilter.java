/*
 * Case-insensitive substring filter over an adapter's permission items, run by the framework's
 * Filter, which computes results off the UI thread and publishes them back on it.
 */
package app.apkinfo;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import core.PermissionItem;

class PermissionFilter extends Filter {
    final PermissionListAdapter adapter;

    PermissionFilter(PermissionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults filterResults = new Filter.FilterResults();
        ArrayList<PermissionItem> filteredItems = new ArrayList<>();
        // The first run saves the unfiltered list in allItems, so later queries search the full
        // list rather than the last result.
        if (this.adapter.allItems == null) {
            this.adapter.allItems = this.adapter.items;
        }
        // With a null constraint, values stays null and publishResults sets the adapter's items to
        // null. Otherwise "cam" matches a name such as android.permission.CAMERA.
        if (constraint != null) {
            if (this.adapter.allItems != null && this.adapter.allItems.size() > 0) {
                for (PermissionItem item : this.adapter.allItems) {
                    if (item.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }
            }
            filteredItems.toArray(new PermissionItem[filteredItems.size()]);
            filterResults.values = filteredItems;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        this.adapter.items = (List) results.values;
        this.adapter.notifyDataSetChanged();
    }
}
