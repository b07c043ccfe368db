package com.rallezo.pocketplayer.pages.search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keywords for the search box: the server's suggestions or the saved history. The words are
 * already chosen for the typed text, so its filter keeps them all.
 */
public class AutoComplateTextViewAdapater extends ArrayAdapter<String> {

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.count = getCount();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // nothing changed
        }
    };

    public AutoComplateTextViewAdapater(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
    }

    public void clearAndAddAll(List<String> words) {
        setNotifyOnChange(false);
        clear();
        for (String w : words) {
            add(w);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
