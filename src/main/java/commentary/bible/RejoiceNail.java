/*
 * Shows a list of verses from a content URI, loaded through a CursorLoader, and lets the user act
 * on each row. Each cursor row is bound into a list row, then reformatted: the book number becomes
 * a book name, the mark column sets the background, the bis flag sets italics, and a saved font
 * size overrides the layout sizes. Tapping a row opens its chapter through the helper. A long
 * press or the row's menu icon opens a context menu to mark, note, favorite, share or copy the
 * verse. Marking with a color goes through a bottom sheet: showMarkSheet saves the verse id and
 * list position in preferences, and ewreathsIntegrity reads them back. Every change restarts
 * loader 112 so the list re-reads the database.
 */
package commentary.bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RejoiceNail extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private SharedPreferences prefs;
    /**
     * These row views are reassigned on every getView call, so outside getView they point at
     * whichever row was bound last; the click handlers therefore look up views on the clicked row
     * instead.
     */
    private TextView idText, verseText, numText, markText, chapterText, bookText;
    private TextView bookIdText, bisText, titleText;
    private ListView versesList;
    private RowCursorAdapter adapter;
    /**
     * Text sizes in sp, recomputed for each bound row from the row's pixel size.
     */
    float verseTextSize, bookTextSize;
    public Context appContext;
    private String translation;
    private BottomSheetDialog bottomSheet;
    /**
     * fontSize is 0 unless the user saved a size; 0 keeps the sizes from the row layout.
     */
    int fontSize, colorWhite, colorMark;
    private BibleDatabase bibleDatabase;
    /**
     * Same object as this, kept so anonymous listeners can pass an activity to
     * LoaderManager.getInstance.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Full-screen white overlay holding a spinner, shown until the first load finishes.
     */
    private RelativeLayout loadingLayout;
    /**
     * Built while the fields are initialised, with this activity passed in; used only by the note
     * menu item.
     */
    private NoteDialog noteEditor = new NoteDialog(this);
    private final ActivityHelper helper = ActivityHelper.INSTANCE;
    private final AnalyticsHelper tracker = AnalyticsHelper.INSTANCE;

    /**
     * Parallel to viewIds: the column at index i is bound into the view at index i, so both arrays
     * must keep the same order and length; for example "mark" at index 5 lands in R.id.ver_mark.
     */
    String[] columns = new String[]{
            BaseColumns._ID,
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };

    int[] viewIds = new int[]{
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.congregation_themselves);

        appContext = this;
        loaderOwner = this;

        helper.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View titleView = inflater.inflate(R.layout.neither_slightly, null);

            titleText = titleView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.logScreenView(this, "Notes");
        }

        // Writes the title into the custom action bar view inflated above.
        titleText.setText(getResources().getString(R.string.notes));

        prefs = helper.getAppPreferences(appContext);

        translation = helper.getTranslation(appContext);

        // The default of 0 means no custom font size.
        fontSize = prefs.getInt("fontSize", 0);

        // Loader id 112 is reused by every restartLoader call in this class, so each restart
        // reruns the same query; results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // Kept as ints so getView and the context menu can compare row backgrounds against them.
        colorWhite = getResources().getColor(R.color.colorWhite);
        colorMark = getResources().getColor(R.color.colorMark);

        // Opened here and closed in onDestroy; getView, the menus and the mark handler all query
        // it while the activity lives.
        bibleDatabase = new BibleDatabase(this);
        bibleDatabase.open();

        versesList = findViewById(R.id.versiculosList);

        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner serves as the list's empty view and, below, as the child of the
        // overlay.
        versesList.setEmptyView(progressBar);

        // Fixed 100 by 100 pixel box, centred in the overlay.
        RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(100, 100);
        loaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressBar, loaderParams);

        ViewGroup rootView = findViewById(android.R.id.content);
        // Adds the overlay on top of the content view; onLoadFinished hides it.
        rootView.addView(loadingLayout);

        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.notes));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.colorPrimary));
        // 15dp padding on the start, top and bottom; none on the end.
        headerText.setPadding(helper.dpToPx(appContext, 15), helper.dpToPx(appContext, 15), 0, helper.dpToPx(appContext, 15));
        headerText.setGravity(Gravity.START);

        // A freshly built TextView has no layout params, so the else branch supplies AbsListView
        // ones.
        AbsListView.LayoutParams paramsHead = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (paramsHead != null) {
            paramsHead.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paramsHead.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            paramsHead = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerText.setLayoutParams(paramsHead);

        // Passing false makes the header unselectable. It takes list position 0, so the positions
        // reported for rows are one higher than their cursor positions.
        versesList.addHeaderView(headerText, null, false);

        // Starts with no cursor; onLoadFinished swaps the loaded one in.
        adapter = new RowCursorAdapter(this, R.layout.altogether_thelasar, null, columns, viewIds, 0) {
            @Override
            public View getView(int adapterPosition, View convertView, ViewGroup parent) {
                // The superclass fills the row first; the lines below read that bound text back
                // out of the views and rewrite it.
                View row = super.getView(adapterPosition, convertView, parent);

                idText = row.findViewById(R.id.ver_id);
                verseText = row.findViewById(R.id.ver_texto);
                numText = row.findViewById(R.id.ver_num);
                markText = row.findViewById(R.id.ver_mark);
                chapterText = row.findViewById(R.id.ver_chap);
                bookText = row.findViewById(R.id.ver_book);
                bookIdText = row.findViewById(R.id.book_id);
                ImageView menuView = row.findViewById(R.id.ver_menu);
                bisText = row.findViewById(R.id.ver_bis);

                // At this point ver_book still holds the numeric book id from the "libro" column.
                int bookId = Integer.parseInt(bookText.getText().toString());
                String storedBookName = bibleDatabase.getBookName(bookId);
                String capituloNome = chapterText.getText().toString();
                String bookTitle = helper.formatText(storedBookName, translation);
                // The verse is formatted for the current translation and then rendered as HTML
                // below.
                String verseTxt = helper.formatText(verseText.getText().toString(), translation);
                String bisFlag = String.valueOf(bisText.getText());
                String markValue = String.valueOf(markText.getText());

                bookIdText.setText(bookText.getText().toString());
                verseText.setText(Html.fromHtml(verseTxt));
                bookText.setText(bookTitle);
                // The chapter gets a trailing colon so the copied text reads, for example, "✝
                // Genesis 1:3". The click handler passes this text through helper.getChapterNumber
                // before parsing.
                chapterText.setText(capituloNome + ":");

                // The mark column holds "0" for unmarked, "1" for the default mark color, or a
                // stored color int written by markVerse. That color int is used as it stands.
                int v_mark_color = Integer.parseInt(markValue);
                if (v_mark_color == 1) {
                    v_mark_color = colorMark;
                }
                // Only the string "0" gives white; "1" gives colorMark, and any other value is
                // used as a color int.
                row.setBackgroundColor(
                        markValue.equals("0") ? colorWhite : v_mark_color
                );

                // Both branches set a typeface, because a recycled row may still carry italics
                // from an earlier verse.
                if (bisFlag.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Dividing the pixel size by scaledDensity gives the size in sp.
                verseTextSize = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Example: a saved fontSize of 16 makes book, chapter and number 18sp and the
                // verse 16sp.
                if (fontSize > 0) {
                    /* Enable font size customization */
                    bookText.setTextSize(fontSize + 2);
                    chapterText.setTextSize(fontSize + 2);
                    numText.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // The listener reads ids from the tapped view, because the fields above may belong
                // to a different row by the time it fires.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView clickNumText = view.findViewById(R.id.ver_num);
                        TextView clickBookText = view.findViewById(R.id.ver_book);
                        TextView clickChapText = view.findViewById(R.id.ver_chap);
                        TextView clickBookIdText = view.findViewById(R.id.book_id);

                        String bookName = clickBookText.getText().toString();
                        int chapterNo = Integer.parseInt(helper.getChapterNumber(clickChapText.getText().toString()));
                        int clickBookId = Integer.parseInt(clickBookIdText.getText().toString());
                        int verseNo = Integer.parseInt(clickNumText.getText().toString());
                        // Passes the book name, chapter, book id and verse number together with
                        // the book's chapter count from the database.
                        helper.openChapter(appContext, bookName, chapterNo, clickBookId, verseNo, bibleDatabase.getChapterCount(clickBookId), 0);

                    }
                });

                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon opens the same menu as a long press, built in
                        // onCreateContextMenu.
                        openContextMenu(view);
                    }
                });

                return row;
            }
        };

        versesList.setAdapter(adapter);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(versesList);

        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Click event for single list row
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                RelativeLayout holder = view.findViewById(R.id.ver_holder);
                TextView ver_id = holder.findViewById(R.id.ver_id);

                view.setSelected(true);

                // Reruns the notes query, so the adapter rebinds every row.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, RejoiceNail.this);

            }
        });

    }

    /**
     * Builds the row menu; the favorite and mark titles are switched to their remove wording when
     * the verse already has that state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.friend_prophets, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        // Assumes the target row's root view is a RelativeLayout, as the casts here and in
        // onContextItemSelected require.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout row = (RelativeLayout) info.targetView;

        TextView clickId = row.findViewById(R.id.ver_id);
        String clickIdText = String.valueOf(clickId.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        // The WhatsApp share item is only offered when helper.isWhatsAppInstalled reports it is available.
        if (helper.isWhatsAppInstalled(appContext)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // The favorite title only changes to fav_del when the database already lists this verse
        // id; otherwise the title from the menu resource stays.
        if (bibleDatabase.isFavorite(clickIdText)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The background is a ColorDrawable because getView sets it with setBackgroundColor. A
        // white row counts as unmarked and is offered mark; any other color is offered mark_del.
        int backgroundColor = ((ColorDrawable) row.getBackground()).getColor();
        mark.setTitle(backgroundColor == colorWhite ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    /**
     * Reads the tapped row's bound text, builds one share text, then handles the chosen item.
     * Items that change data restart the loader afterwards.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        RelativeLayout row = (RelativeLayout) info.targetView;
        // List position, which includes the header row; it is stored for ewreathsIntegrity to find
        // the row again.
        int position = info.position;

        TextView clickId = row.findViewById(R.id.ver_id);
        TextView clickTextNum = row.findViewById(R.id.ver_num);
        TextView clickText = row.findViewById(R.id.ver_texto);
        TextView clickTextChap = row.findViewById(R.id.ver_chap);
        TextView clickTextBook = row.findViewById(R.id.ver_book);
        TextView clickMark = row.findViewById(R.id.ver_mark);

        String clickIdText = String.valueOf(clickId.getText());
        String clickNumText = String.valueOf(clickTextNum.getText());
        String clickChapText = String.valueOf(clickTextChap.getText());
        // String.valueOf on the rendered verse gives its plain text, without the HTML markup.
        String clickVerseText = String.valueOf(clickText.getText());
        String clickBookText = String.valueOf(clickTextBook.getText());
        String clickMarkText = String.valueOf(clickMark.getText());
        // The reference is joined from the book name, the chapter text with its colon and the
        // verse number, followed by the quoted verse, the app title and a store link built from
        // this package name.
        String copyText = "✝ "+clickBookText+" "+clickChapText+clickNumText+"\n\n\""+clickVerseText+"\"\n\n"+getResources().getString(R.string.title)+"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();

        switch (item.getItemId()) {

            case R.id.mark:

                int backgroundColor = ((ColorDrawable) row.getBackground()).getColor();

                // An unmarked verse ("0") opens the color sheet; any other mark value is cleared
                // to 0 and the row fades from its current color to white.
                if (clickMarkText.equals("0")) {
                    showMarkSheet(clickIdText, position);
                } else {
                    bibleDatabase.markVerse(clickIdText, 0);
                    helper.animateBackground(appContext, row, backgroundColor, colorWhite , 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Restarts even when only the sheet was opened; ewreathsIntegrity restarts again
                // once a color is picked.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

                return true;

            case R.id.note:

                // The note dialog takes the verse id as an int, so ver_id must hold a number.
                noteEditor.showNoteDialog(Integer.parseInt(clickIdText));

                return true;

            case R.id.fav:

                // A true result shows fav_ok and a false result shows fav_ok_del; the reload then
                // refreshes the list.
                if (bibleDatabase.toggleFavorite(clickIdText)) {
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

                return true;

            case R.id.share:

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, copyText);
                share.setType("text/plain");

                // Wraps the send intent in a chooser titled with the share string.
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

                return true;

            case R.id.copy:

                // Uses the android.text ClipboardManager; if the service is null, nothing is
                // copied and no message is shown.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(copyText);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }

                return true;

            case R.id.whats:

                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // Setting the package sends the intent only to that app; the menu item is hidden
                // unless the helper reports it installed.
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, copyText);
                waIntent.setType("text/plain");
                startActivity(waIntent);

                return true;

            default:

                return super.onContextItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // Sets the slide animation before the default back handling runs.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume resets the "ExtraData" preference to an empty string.
        prefs.edit().putString("ExtraData", "").apply();

    }

    /**
     * Called when a previously created loader has finished its load.
     *
     * @param loader The Loader that has finished.
     * @param cursor The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The overlay only hides; it stays in the view tree as an invisible layer.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);
        // An empty result keeps the list empty and shows the notes_empty message for a long
        // duration.
        if (cursor.getCount() == 0) {
            helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes this activity.
        if ( item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate; no adapter or menu call may use it after this.
        bibleDatabase.close();
        super.onDestroy();
    }

    /**
     * Applies the color picked in the mark sheet. The clicked view's id picks one of ten colors,
     * and the verse id and list position come from the preferences showMarkSheet wrote. The
     * defaults "1" and 0 apply only when nothing was stored.
     */
    public void ewreathsIntegrity(View view) {

        String clickId = prefs.getString("ver_id_color", "1");
        int clickPos = prefs.getInt("ver_position_color", 0);
        // The stored position includes the header row, matching the list positions the helper
        // looks up.
        View row = helper.getViewByPosition(clickPos, versesList);

        int gray = getResources().getColor(R.color.tansweredStanding);
        int blue = getResources().getColor(R.color.qstraightAlvah);
        int green = getResources().getColor(R.color.iwoundingBrethren);
        int skyBlue = getResources().getColor(R.color.wbenjaminPhilistines);
        int marineBlue = getResources().getColor(R.color.nworshipMountains);
        int pink = getResources().getColor(R.color.yjoinedHeavenly);
        int yellow = getResources().getColor(R.color.abeautifulSinai);
        int orange = getResources().getColor(R.color.wconsecrateCity);
        int violet = getResources().getColor(R.color.iborderGalilaeans);
        int brown = getResources().getColor(R.color.elebanonItself);

        // On success the row fades to the new color, otherwise it fades back to white
        switch (view.getId()) {

            case R.id.gray:

                if (bibleDatabase.markVerse(clickId, gray)) {
                    helper.animateBackground(appContext, row, colorWhite, gray, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, gray, colorWhite, 300, 0);
                }
                break;

            case R.id.blue:

                if (bibleDatabase.markVerse(clickId, blue)) {
                    helper.animateBackground(appContext, row, colorWhite, blue, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, blue, colorWhite, 300, 0);
                }
                break;

            case R.id.green:

                if (bibleDatabase.markVerse(clickId, green)) {
                    helper.animateBackground(appContext, row, colorWhite, green, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, green, colorWhite, 300, 0);
                }
                break;

            case R.id.yellow:

                if (bibleDatabase.markVerse(clickId, yellow)) {
                    helper.animateBackground(appContext, row, colorWhite, yellow, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, yellow, colorWhite, 300, 0);
                }
                break;

            case R.id.brown:

                if (bibleDatabase.markVerse(clickId, brown)) {
                    helper.animateBackground(appContext, row, colorWhite, brown, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, brown, colorWhite, 300, 0);
                }
                break;

            case R.id.orange:

                if (bibleDatabase.markVerse(clickId, orange)) {
                    helper.animateBackground(appContext, row, colorWhite, orange, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, orange, colorWhite, 300, 0);
                }
                break;

            case R.id.skyblue:

                if (bibleDatabase.markVerse(clickId, skyBlue)) {
                    helper.animateBackground(appContext, row, colorWhite, skyBlue, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, skyBlue, colorWhite, 300, 0);
                }
                break;

            case R.id.marineblue:

                if (bibleDatabase.markVerse(clickId, marineBlue)) {
                    helper.animateBackground(appContext, row, colorWhite, marineBlue, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, marineBlue, colorWhite, 300, 0);
                }
                break;

            case R.id.pink:

                if (bibleDatabase.markVerse(clickId, pink)) {
                    helper.animateBackground(appContext, row, colorWhite, pink, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, pink, colorWhite, 300, 0);
                }
                break;

            case R.id.violet:

                if (bibleDatabase.markVerse(clickId, violet)) {
                    helper.animateBackground(appContext, row, colorWhite, violet, 300, 0);
                    helper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(appContext, row, violet, colorWhite, 300, 0);
                }
                break;

        }

        // Marks the tapped view as selected whichever id it had, even when no case matched.
        view.setSelected(true);

        // Reloads so the rebound rows read the new mark value from the database.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

        // Dismisses only the most recently shown sheet, since showMarkSheet replaces this field
        // each time.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Saves the verse id and list position before showing the sheet, because ewreathsIntegrity
     * only receives the tapped color view. apply() writes asynchronously, but the values are
     * visible to later reads at once.
     */
    public void showMarkSheet(String verseId, int viewPosition) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", viewPosition);
        editor.apply();

        View sheetView = getLayoutInflater().inflate(R.layout.eaten_living, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();

    }

    /**
     * Queries every column of EldersDeckedst.notsUri with no filter or sort order; the names in
     * columns must exist in that result.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this, EldersDeckedst.notsUri, null, null, null, null);
    }

    /**
     * Called when a previously created loader is being reset, thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets its data.
        adapter.swapCursor(null);
    }

}
