/*
 * Filters search suggestions for an adapter that it reaches by casting the client to
 * SuggestionsAdapter. performFiltering fetches a suggestions cursor for the query and wraps it in
 * filter results. publishResults puts that cursor into the adapter, and convertResultToString
 * turns a chosen row into text through the adapter. As with any android.widget.Filter, filtering
 * runs off the main thread and publishing runs on it.
 */
package app.search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import java.util.Objects;

/**
 * Suggestion filter whose client must be castable to SuggestionsAdapter.
 */
public final class SuggestionsFilter extends Filter {
    public FilterClient client;

    public interface FilterClient {
    }

    public SuggestionsFilter(FilterClient filterClient) {
        this.client = filterClient;
    }

    @Override // android.widget.Filter
    public final CharSequence convertResultToString(Object obj) {
        FilterClient filterClient = this.client;
        Cursor cursor = (Cursor) obj;
        return ((SuggestionsAdapter) filterClient).convertToString(cursor);
    }

    @Override // android.widget.Filter
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        FilterClient filterClient = this.client;
        SuggestionsAdapter adapter = (SuggestionsAdapter) filterClient;
        Objects.requireNonNull(adapter);
        // A null query is treated as an empty one.
        if (charSequence == null) {
            charSequence = "";
        }
        String query = charSequence.toString();
        Cursor cursor = null;
        // Suggestions are only queried while the view is visible on screen.
        if (adapter.searchView.getVisibility() == View.VISIBLE && adapter.searchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.getSearchManagerSuggestions(adapter.searchable, query);
                if (cursor != null) {
                    // Counting inside the try means a RuntimeException raised while reading the
                    // cursor is caught here, logged, and turned into an empty result.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        // With no cursor (hidden view, null query result or a failure) the count is 0 and the
        // values are null.
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        FilterClient filterClient = this.client;
        Cursor cursor = ((SuggestionsAdapter) filterClient).cursor;
        Object obj = filterResults.values;
        // Null results leave the current cursor in place, and the cursor already shown is not set
        // again.
        if (obj != null && obj != cursor) {
            Cursor newCursor = (Cursor) obj;
            ((SuggestionsAdapter) filterClient).changeCursor(newCursor);
        }
    }
}
