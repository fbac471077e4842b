package app.apkinfo;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import core.PermissionItem;

/**
 * Case-insensitive substring filter over permission names that replaces the adapter's visible
 * items.
 */
class PermissionFilter extends Filter {
    final PermissionListAdapter this$0;

    PermissionFilter(PermissionListAdapter adapter) {
        this.this$0 = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults filterResults = new Filter.FilterResults();
        ArrayList<PermissionItem> filteredItems = new ArrayList<>();
        // The first filter run snapshots the full list so later searches filter the original, not
        // the shrunken, items.
        if (this.this$0.allItems == null) {
            this.this$0.allItems = this.this$0.items;
        }
        // A null constraint leaves values null, and publishResults then sets items to null.
        if (constraint != null) {
            if (this.this$0.allItems != null && this.this$0.allItems.size() > 0) {
                for (PermissionItem item : this.this$0.allItems) {
                    if (item.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }
            }
            // The array built here is discarded; the list itself is published.
            filteredItems.toArray(new PermissionItem[filteredItems.size()]);
            filterResults.values = filteredItems;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        this.this$0.items = (List) results.values;
        this.this$0.notifyDataSetChanged();
    }
}
