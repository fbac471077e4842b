package ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An adapter whose filters replace the shown items and keep the full list in allItems.
 */
public class FileSelectorAdapter<T> extends ArrayAdapter<T> {
    public List<T> items;
    public List<T> allItems;

    public FileSelectorAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        items = objects;
    }

    @Override
    public int getCount() {
        // Counts items, not the superclass list, so a filter that swaps items changes the rows;
        // null counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }
}
