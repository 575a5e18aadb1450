/*
 * Feeds a search view's suggestion list from the searchable's content provider. getFilter builds a
 * SuggestionsFilter over this adapter, and the cursor it ends with can be read from the public
 * cursor field, which changeCursor keeps in step. Each row shows its SUGGEST_COLUMN_TEXT_1 text in
 * a one-line list item, while convertToString gives the row's SUGGEST_COLUMN_QUERY text.
 */
package app.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

/**
 * The search view's suggestions: rows of the searchable's suggestions provider, filtered by a
 * SuggestionsFilter over this adapter.
 */
public class SuggestionsAdapter extends CursorAdapter implements SuggestionsFilter.FilterClient {
    /**
     * Mirrors the cursor last passed to changeCursor; it starts null because the constructor hands
     * no cursor to the superclass.
     */
    public Cursor cursor;
    public final SearchView searchView;
    public final SearchableInfo searchable;

    public SuggestionsAdapter(Context context, SearchView searchView, SearchableInfo searchable) {
        // No initial cursor and flags of 0, so the adapter registers no content observer; rows
        // arrive only through changeCursor.
        super(context, null, 0);
        this.searchView = searchView;
        this.searchable = searchable;
    }

    /** Queries the searchable's suggestions provider for the query; null without a provider. */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(searchable.getSuggestAuthority()).query("").fragment("");
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        // With a selection, the query reaches the provider as its only selection argument instead
        // of as the last path segment.
        if (selection != null) {
            selectionArgs = new String[] {query};
        } else {
            uri.appendPath(query);
        }
        // Any exception the provider throws reaches the caller; the null projection and sort order
        // leave both to the provider.
        return mContext.getContentResolver().query(uri.build(), null, selection, selectionArgs, null);
    }

    @Override
    public void changeCursor(Cursor newCursor) {
        // The superclass closes the previous cursor, so a cursor read from the field is dead once
        // it has been replaced.
        super.changeCursor(newCursor);
        this.cursor = newCursor;
    }

    @Override
    public CharSequence convertToString(Cursor row) {
        // A null row and a missing column both give null rather than throwing.
        int column = row == null ? -1 : row.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
        return column < 0 ? null : row.getString(column);
    }

    @Override
    public Filter getFilter() {
        return new SuggestionsFilter(this);
    }

    @Override
    public View newView(Context context, Cursor row, ViewGroup parent) {
        // simple_list_item_1 holds the text1 view that bindView fills.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor row) {
        // A row without the text column shows empty text.
        int column = row.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        ((TextView) view.findViewById(android.R.id.text1)).setText(column < 0 ? null : row.getString(column));
    }
}
