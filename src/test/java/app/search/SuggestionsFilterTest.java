/*
 * Drives SuggestionsFilter end to end under Robolectric. A test content provider answers
 * suggestion queries, and a SuggestionsAdapter wraps a search view shown in a resumed activity.
 * filter runs queries as a search view would and reads back the adapter's cursor. The test checks
 * that a visible search view gets the provider's rows, and that a provider exception, a null
 * cursor or a hidden search view all leave the earlier cursor in place.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsFilterTest {
    static final String AUTHORITY = "com.zalrelix.mobile.test.suggestions";

    /** Suggestions for a query: one row; "hata" throws, "yok" gives no cursor. */
    public static final class Suggestions extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The adapter puts the query in the last path segment because the searchable here has
            // no selection.
            String query = uri.getLastPathSegment();
            if (query.equals("hata")) {
                throw new IllegalStateException("provider failed");
            }
            if (query.equals("yok")) {
                return null;
            }
            // One row whose display and query texts derive from the query, so ist gives the
            // display text "ist haberleri" and the query text "ist haber".
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_QUERY});
            rows.addRow(new Object[] {1, query + " haberleri", query + " haber"});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static SearchableInfo searchable() throws Exception {
        // Allocates a SearchableInfo without running any constructor and sets only its suggest
        // authority, so its other fields keep their defaults and the suggest path and selection
        // read as null.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        SearchableInfo info = (SearchableInfo) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, SearchableInfo.class);
        ReflectionHelpers.setField(info, "mSuggestAuthority", AUTHORITY);
        return info;
    }

    /** Filters as a search view does: the query runs on the filter's thread, the result is published on the main one. */
    Cursor filter(SuggestionsFilter filter, String query) throws InterruptedException {
        boolean[] done = new boolean[1];
        // The completion listener is called on the main looper, so the loop idles it in 10 ms
        // steps, for up to 5 s, while the filter's worker thread runs the query.
        filter.filter(query, count -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
        // Reads the cursor through the client field, so the filter must be built over a
        // SuggestionsAdapter.
        return ((SuggestionsAdapter) filter.client).cursor;
    }

    @Test
    public void visibleSearchViewGetsTheProvidersCursorAndFailuresKeepTheOldOne() throws Exception {
        Robolectric.setupContentProvider(Suggestions.class, AUTHORITY);
        ActivityController<AppCompatActivity> shown = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = shown.get();
        SearchView searchView = new SearchView(activity);
        activity.setContentView(searchView);
        shown.start().resume().visible();
        SuggestionsAdapter adapter = new SuggestionsAdapter(activity, searchView, searchable());
        SuggestionsFilter filter = (SuggestionsFilter) adapter.getFilter();

        // The window manager tells the window it is shown, as on a device.
        ReflectionHelpers.callInstanceMethod(searchView.getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        Cursor rows = filter(filter, "ist");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Expects the query column's text, not the display text.
        assertEquals("ist haber", filter.convertResultToString(rows));

        // Each failure case must leave the very same cursor object, not merely an equal one.
        assertSame(rows, filter(filter, "hata"));
        assertSame(rows, filter(filter, "yok"));
        searchView.setVisibility(View.GONE);
        // A search view set to GONE gets no new rows, even though the provider would answer.
        assertSame(rows, filter(filter, "ankara"));
    }
}
