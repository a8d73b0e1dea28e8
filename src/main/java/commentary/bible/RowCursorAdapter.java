/*
 * SimpleCursorAdapter subclass that binds rows through the parent's column-to-view mapping
 * unchanged. bindView casts each row view to RelativeLayout, so any row layout used with it needs
 * a RelativeLayout root, or binding throws ClassCastException.
 */
package commentary.bible;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

public class RowCursorAdapter extends SimpleCursorAdapter implements Filterable {

    public RowCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        RelativeLayout viewGroup = (RelativeLayout) view;

    }

}
