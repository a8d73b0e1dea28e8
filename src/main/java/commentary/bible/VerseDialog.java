/*
 * Shows one verse in a dialog with a seek bar that previews font size. On OK it saves the chosen
 * size and reopens ChapterActivity at that verse with the given book, chapter, chapter count, book
 * name and daily flag. The verse comes from BibleDatabase.getVerse, and its "texto" column is
 * formatted for the current translation before display. Size changes are only staged in a
 * preferences editor: OK applies them and Cancel leaves them unsaved.
 */
package commentary.bible;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class VerseDialog {

    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;
    private Context context;
    SeekBar fontSeekBar;
    private TextView verseNumberView;
    private TextView verseTextView;

    public VerseDialog(Context context) {
        this.context = context;
    }

    public void showVerseDialog(final int ver, final int book, final int chap, final int chapQuant, final String bookName, final int daily) {
        BibleDatabase db = new BibleDatabase(context);
        db.open();

        // Both columns are read before the cursor and database are closed at the end of this
        // method.
        Cursor bibleData = db.getVerse();

        // One editor is shared by the seek bar and the OK button, so staged values build up until
        // apply.
        final SharedPreferences.Editor prefEditor = appHelper.getAppPreferences(context).edit();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ourselves_heavens, null);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scale = metrics.scaledDensity;
        // At scaledDensity 2.5 the minimum height is 4000 / 2.5 = 1600 px.
        layout.setMinimumHeight((int) (4000f / scale));

        verseNumberView = (TextView) layout.findViewById(R.id.ver_numero_font);
        verseTextView = (TextView) layout.findViewById(R.id.ver_texto_font);
        Button okButton = (Button) layout.findViewById(R.id.ok);
        Button cancelButton = (Button) layout.findViewById(R.id.cancel);

        String text = bibleData.getString(bibleData.getColumnIndex("texto"));
        String rtf = appHelper.formatText(text, appHelper.getTranslation(context));
        verseTextView.setText(rtf);

        String num = bibleData.getString(bibleData.getColumnIndex("numero"));
        verseNumberView.setText(num);

        dialog.setContentView(layout);
        dialog.show();

        fontSeekBar = (SeekBar) layout.findViewById(R.id.fontSeekBar);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek step adds 4 sp to a 16 sp base: progress 3 gives 28 sp for the text
                // and 30 sp for the number.
                int fontSize = 16 + (progress * 4);
                prefEditor.putInt("fontSize", fontSize);
                verseTextView.setTextSize(fontSize);
                verseNumberView.setTextSize(fontSize + 2);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefEditor.apply();
                dialog.dismiss();

                Intent chapIntent = new Intent(context, ChapterActivity.class);
                // If a ChapterActivity is already in the task, the activities above it are
                // finished instead of stacking a second copy.
                chapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chapIntent.putExtra("Ver", ver);
                chapIntent.putExtra("Book", book);
                chapIntent.putExtra("Chap", chap);
                chapIntent.putExtra("ChapQuant", chapQuant);
                chapIntent.putExtra("BookName", bookName);
                chapIntent.putExtra("Daily", daily);
                context.startActivity(chapIntent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaves the staged font size unapplied.
                dialog.dismiss();
            }
        });

        // Closed once setup ends; the listeners use only the captured parameters and the views
        // already filled.
        bibleData.close();
        db.close();
    }

}
