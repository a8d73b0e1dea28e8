/*
 * Shows a dialog for editing one verse's note, prefilled from the database. The connection opened
 * at the start stays open while the dialog is up, and either the save handler or the cancel
 * handler closes it. Saving writes the trimmed text and then, if the hosting activity is a loader
 * callback, asks it to reload its list.
 */
package commentary.bible;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

/**
 * Edits the note of one verse. Saving stores it with its date (an empty note removes it) and
 * reloads the list of the screen that opened the dialog.
 */
public class NoteDialog {

    private final Context context;

    public NoteDialog(Context context) {
        this.context = context;
    }

    public void showNoteDialog(final int verseId) {
        final BibleDatabase db = new BibleDatabase(context);
        db.open();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_dialog, null);
        final EditText noteText = (EditText) layout.findViewById(R.id.noteText);
        // The prefill reads the stored note through the connection that is still open.
        noteText.setText(db.getVerseNote(verseId));
        Button save = (Button) layout.findViewById(R.id.noteSave);
        Button cancel = (Button) layout.findViewById(R.id.noteCancel);

        save.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // Trimming turns a whitespace-only note into an empty one.
                db.saveNote(verseId, noteText.getText().toString().trim());
                // The connection is closed only after the write, because the write needs it open.
                db.close();
                dialog.dismiss();
                Toast.makeText(context, R.string.note_saved, Toast.LENGTH_SHORT).show();
                // Every list screen loads its rows with loader id 112.
                if (context instanceof LoaderManager.LoaderCallbacks) {
                    // The cast requires any host that implements the callbacks to also be a
                    // FragmentActivity. Restarting the loader reruns its query, so the edited note
                    // appears in the list.
                    LoaderManager.getInstance((FragmentActivity) context).restartLoader(112, null, (LoaderManager.LoaderCallbacks<Cursor>) context);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.close();
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }
}
