/*
 * Runs search suggestion queries for its owner on the filter's worker pass and hands the resulting
 * cursor back to the owner. performFiltering asks the owner for a cursor of at most 50 rows.
 * publishResults passes that cursor on only when it differs from the one the owner already holds.
 * The owner must be castable to x0_2 and to SuggestionCursorHolder, or the casts throw
 * ClassCastException.
 */
package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import androidx.appcompat.widget.x0_2;

import java.util.Objects;

public class SuggestionFilter extends Filter {
    public FilterOwner owner;

    public SuggestionFilter(FilterOwner owner) {
        this.owner = owner;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        FilterOwner searchableInfo = owner;
        return ((x0_2) searchableInfo).c((Cursor)resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        x0_2 searchView = (x0_2)owner;

        Objects.requireNonNull(searchView);
        String query = constraint == null ? "" : constraint.toString();

        Cursor cursor = null;
        // Suggestions are only queried while the search field is actually shown
        if (searchView.G.getVisibility() == 0 && searchView.G.getWindowVisibility() == 0) {
            try {
                cursor = searchView.h(searchView.H, query, 50);
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                // A failing query is logged and treated as an empty result, so it does not crash
                // the filter.
                cursor = null;
            }

        }

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        SuggestionCursorHolder mAdapter = (SuggestionCursorHolder)owner;
        Cursor oldCursor = mAdapter.cursor;

        // A null result, or the same cursor again, leaves the owner unchanged.
        if (results.values != null && results.values != oldCursor) {
            ((x0_2)owner).b((Cursor)results.values);
        }
    }

    public interface FilterOwner {
    }
}
