/*
 * Shows a chapter picker for one book in a dialog. Chapter rows from BibleDatabase fill a grid,
 * and the chapter last opened for that book is read from app preferences under "last" plus the
 * book name. That chapter is drawn highlighted and scrolled into view. Tapping a cell saves its
 * chapter under the same key, dismisses the dialog and starts ChapterActivity with the book,
 * chapter, chapter count and book name. Each showChapterDialog call builds a new dialog and
 * overwrites the instance fields.
 */
package commentary.bible;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ChapterListDialog {

    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;
    private Context context;
    private GridView chapterGrid;
    private SharedPreferences preferences;
    private TextView selectedView;
    /**
     * Chapter number as text, compared with each cell's text in getView. It is null when the book
     * has no saved chapter, so no cell matches.
     */
    private String selectedChapter;

    public ChapterListDialog(Context context) {
        this.context = context;
    }

    public void showChapterDialog(final int book, final int chapQuant, final String bookName) {
        BibleDatabase db = new BibleDatabase(context);
        db.open();

        Cursor chapters = db.getChapters(book);

        preferences = appHelper.getAppPreferences(context);
        selectedChapter = preferences.getString("last" + bookName, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.righteous_commanded, null);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scale = metrics.scaledDensity;
        // Minimum height shrinks as scaled density grows: at scaledDensity 2.0 it is 2000 px, and
        // at 3.0 it is 1333 after truncation.
        layout.setMinimumHeight((int) (4000f / scale));
        dialog.setContentView(layout);

        // Binds the cursor column "capitulo" into each cell's capitulo_name view, so the chapters
        // cursor must contain that column.
        String[] arrayCol = new String[]{"capitulo"}; //Fill columns
        int[] arrayView = new int[]{R.id.capitulo_name}; //Fill views

        TextView textView = (TextView) layout.findViewById(R.id.gridHeader);
        textView.setText(context.getResources().getString(R.string.chap_list));
        textView.setTextSize(32);
        textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        textView.setGravity(Gravity.START);
        textView.setBackgroundResource(R.drawable.border_bottom);
        textView.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));

        chapterGrid = (GridView) layout.findViewById(R.id.dbrotherJesseListing);
        // Created with no cursor; the grid stays empty until swapCursor supplies the chapters
        // below.
        SimpleCursorAdapter chapterAdapter = new RowCursorAdapter(context, R.layout.because_wherefore,
                null, arrayCol, arrayView, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);

                TextView text = (TextView) row.findViewById(R.id.capitulo_name);
                // Matching compares bound text, so the saved value must be formatted like the
                // column: "5" matches "5" but not "05".
                String curChap = (String) text.getText();
                if (curChap.equals(selectedChapter)) {
                    // Both branches set background and colour because recycled cells would
                    // otherwise keep the styling of the cell they last showed.
                    text.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text_dark));
                    text.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    text.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text));
                    text.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                return row;
            }
        };

        chapterGrid.setAdapter(chapterAdapter);

        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long index) {

                selectedView = (TextView) v.findViewById(R.id.capitulo_name);
                // The chapter comes from the cell text, not the grid position; a non-numeric label
                // would throw NumberFormatException.
                Integer chap = Integer.valueOf(selectedView.getText().toString());

                v.setSelected(true);

                SharedPreferences.Editor editor = preferences.edit();
                // Saved before the activity starts, so the next dialog for this book highlights
                // this chapter.
                editor.putString("last" + bookName, String.valueOf(chap));
                editor.apply();
                dialog.dismiss();

                Intent chapIntent = new Intent(context, ChapterActivity.class);
                // Lets startActivity succeed when the context is not an Activity.
                chapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chapIntent.putExtra("Book", book);
                chapIntent.putExtra("Chap", chap);
                chapIntent.putExtra("ChapQuant", chapQuant);
                chapIntent.putExtra("BookName", bookName);
                context.startActivity(chapIntent);
            }
        });
        chapterAdapter.swapCursor(chapters);
        db.close();
        // The grid's cursor is closed with the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                // changeCursor closes the cursor it replaces, unlike the earlier swapCursor.
                chapterAdapter.changeCursor(null);
            }
        });

        if (selectedChapter != null) {

            // Posted so that setSelection runs after the grid has attached the adapter's items.
            chapterGrid.post(new Runnable() {
                @Override
                public void run() {
                    // The saved chapter number counts from 1 and the grid position from 0, so a
                    // saved "5" selects position 4.
                    int position = Integer.parseInt(selectedChapter) - 1;

                    chapterGrid.setSelection(position);
                }
            });
        }

        dialog.show();

    }

}
