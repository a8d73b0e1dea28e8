/*
 * Shows the user's favorite verses in a list backed by a CursorLoader over EldersDeckedst.favsUri,
 * with a text header and a full-screen progress overlay until the first load finishes. A
 * RowCursorAdapter subclass first binds the raw columns, then rewrites each row: book number to a
 * formatted name, chapter with a trailing colon, the mark value to a background color, and sizes
 * from the saved font size. Tapping a row opens its chapter at that verse. The row's menu icon or
 * a long press opens a context menu to share, send to WhatsApp, add a note, copy, toggle the
 * favorite or set or clear a mark color. Picking a mark color takes two steps: showColorSheet
 * saves the verse id and list position in SharedPreferences and shows a bottom sheet, and
 * ewreathsIntegrity later reads them back to apply the color of the clicked view. Most actions
 * restart loader 112 so the rows are bound again from the database.
 */
package commentary.bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class CorruptionCometh extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created in onCreate with no cursor; onLoadFinished and onLoaderReset swap its cursor in and
     * out.
     */
    private RowCursorAdapter adapter;
    public Context context;
    private SharedPreferences preferences;
    /**
     * Set on each bind to the bound row's book text size in sp (pixels divided by scaledDensity).
     */
    private float chapSize;
    /**
     * Set on each bind to the bound row's verse text size in sp.
     */
    private float verseSize;
    /**
     * Read from the "fontSize" preference with a default of 0; a value of 0 or less keeps the
     * layout's own text sizes.
     */
    private int fontSize;
    private String translation;
    /**
     * Background for rows whose mark is 0. Also the start or end color of every mark fade, and the
     * color onCreateContextMenu compares against.
     */
    private int normalColor;
    /**
     * Background for rows whose mark column holds exactly 1.
     */
    private int markColor;
    private ListView list;
    /**
     * These row view fields are overwritten on every getView call, so they point at the last bound
     * row only. The click handlers and menu code look up views in the row they act on instead.
     */
    private TextView verseTextView;
    private BibleDatabase bibleDatabase;
    private TextView idView;
    private TextView numberView;
    private TextView markView;
    private TextView chapterView;
    private TextView bookView;
    private TextView toolbarTitle;
    /**
     * Same object as this; used only to reach this activity's LoaderManager from inside listeners.
     */
    private AppCompatActivity owner;
    /**
     * Paired with columnViewIds by position: column i is shown in view i. Both arrays must keep the same
     * length and order.
     */
    String[] columns = new String[]{
            "_id", "texto", "numero", "capitulo", "libro", "mark"
    };
    int[] columnViewIds = new int[]{
            R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark
    };

    /**
     * Built at field setup with this activity; onContextItemSelected uses it to open the note
     * editor for a verse id.
     */
    private NoteDialog noteDialog = new NoteDialog(this);
    private RelativeLayout loadingLayout;
    private BottomSheetDialog dialog;
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;

    /**
     * Holds the raw book number after bookView's text has been replaced by the book name; the row
     * click handler parses it back to an int.
     */
    private TextView bookIdView;

    /**
     * Builds the toolbar, header, overlay and adapter, opens the database and starts loader 112.
     * The loader's results arrive later in onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.passeth_thereon);


        // Both context and owner alias this activity, so listeners can reach it without qualifying
        // this.
        context = this;
        owner = this;

        appHelper.setupWindow(this, getWindow());

        // UI
        ActionBar actionBar = getSupportActionBar();
        // The custom title view exists only when there is an action bar; toolbarTitle is
        // dereferenced below regardless.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            final LayoutInflater inflater = LayoutInflater.from(this);
            final View customView = inflater.inflate(R.layout.neither_slightly, null);
            toolbarTitle = (TextView) customView.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(customView);

            actionBar.setDisplayShowCustomEnabled(true);
        }

        // START analytics.
        if(analytics != null) {
            analytics.logScreenView(this, "Favorites");
        }
        toolbarTitle.setText(getResources().getString(R.string.favorites));

        // The same preferences file carries the font size and the verse waiting for a color pick.
        preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        translation = appHelper.getTranslation(context);
        // The same preferences object is used later to hand the verse id and position from
        // showColorSheet to ewreathsIntegrity.
        this.fontSize = preferences.getInt("fontSize", 0);

        // Use loader to retrieve data from database.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        normalColor  = getResources().getColor(R.color.colorWhite);
        markColor    = getResources().getColor(R.color.colorMark);

        // Opened here and closed in onDestroy. getView, the click handlers and both menu methods
        // query it while the activity lives.
        bibleDatabase = new BibleDatabase(this);
        bibleDatabase.open();

        list = (ListView) findViewById(R.id.versiculosList);

        // Opaque overlay over the whole content area with a centered spinner, stacked on top of
        // the list; onLoadFinished hides it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // setEmptyView only keeps a reference and toggles visibility. The spinner enters the view
        // hierarchy when it is added to the overlay below.
        list.setEmptyView(progressBar);

        // Fixed 100 x 100 pixels, not dp, centered by the rule below.
        RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(
                100, 100);
        loaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, loaderParams);

        // add content view
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.favorites));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.colorPrimary));
        // 15 dp converted to pixels, used for the left, top and bottom padding only.
        int padding = appHelper.dpToPx(context, 15);
        headerText.setPadding(padding, padding, 0, padding);
        headerText.setGravity(Gravity.START);

        // A freshly built TextView usually has no layout params yet, so the else branch creates
        // them. ListView headers take AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        headerText.setLayoutParams(headerParams);

        // The header is not selectable and takes list position 0, so verse rows start at list
        // position 1. Positions from the context menu, and the one saved by showColorSheet, count
        // the header too.
        list.addHeaderView(headerText, null, false);
        // Starts with a null cursor; rows appear only after onLoadFinished swaps one in.
        adapter = new  RowCursorAdapter(this, R.layout.jeezerites_ointment, null, columns, columnViewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds each column in columns to the view at the same index in
                // columnViewIds. The lookups below therefore first see raw database values, which
                // are read before being replaced with display text.
                View view = super.getView(position, convertView, parent);

                // Code rows for custom cursor adapter
                idView = (TextView) view.findViewById(R.id.ver_id);
                verseTextView = (TextView) view.findViewById(R.id.ver_texto);
                numberView = (TextView) view.findViewById(R.id.ver_num);
                markView = (TextView) view.findViewById(R.id.ver_mark);
                chapterView = (TextView) view.findViewById(R.id.ver_chap);
                bookView = (TextView) view.findViewById(R.id.ver_book);
                bookIdView = (TextView) view.findViewById(R.id.book_id);
                ImageView menuView = (ImageView) view.findViewById(R.id.ver_menu);

                // The book column must hold an integer, or parseInt throws NumberFormatException.
                Integer bookNumber = Integer.parseInt(bookView.getText().toString());
                String storedBookName = bibleDatabase.getBookName(bookNumber);
                String chapter = chapterView.getText().toString();

                String bookTitle = appHelper.formatText(storedBookName, translation);

                String verseText = appHelper.formatText(verseTextView.getText().toString(), translation);

                String markText = String.valueOf(markView.getText());
                // Keeps the raw book number in book_id before bookView is overwritten with the
                // formatted name.
                bookIdView.setText(bookView.getText().toString());
                // The formatted verse text is parsed as HTML, so any markup in it renders as
                // styled text.
                verseTextView.setText(Html.fromHtml(verseText));
                bookView.setText(bookTitle);
                // The colon makes the share text read "Book 1:3" once the verse number is
                // appended. The click handler hands this text to getChapterNumber before parsing.
                chapterView.setText(chapter + ":");

                // Background color from the verse's mark
                int rowColor = Integer.parseInt(markText);
                if (rowColor == 1) {
                    rowColor = markColor;
                } if(markText.equals("0"))
                    rowColor = normalColor;
                view.setBackgroundColor(rowColor);

                // TextView.getTextSize returns pixels; dividing by scaledDensity turns them into
                // sp.
                verseSize  = verseTextView.getTextSize()/ getResources().getDisplayMetrics().scaledDensity;
                chapSize  = bookView.getTextSize()/ getResources().getDisplayMetrics().scaledDensity;

                // setTextSize(float) takes sp. With fontSize = 16, book, chapter and verse number get 18
                // sp and the verse text 16 sp.
                if(CorruptionCometh.this.fontSize > 0){
                    bookView.setTextSize(CorruptionCometh.this.fontSize+2);
                    chapterView.setTextSize(CorruptionCometh.this.fontSize+2);
                    numberView.setTextSize(CorruptionCometh.this.fontSize+2);
                    verseTextView.setTextSize(CorruptionCometh.this.fontSize);
                }

                // A new listener is set on every bind. It reads the clicked row's own views, not
                // the shared fields, which may belong to a different row by now.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TextView numberView = (TextView) view.findViewById(R.id.ver_num);
                        TextView bookView = (TextView) view.findViewById(R.id.ver_book);
                        TextView chapterView = (TextView) view.findViewById(R.id.ver_chap);
                        TextView bookIdView = (TextView) view.findViewById(R.id.book_id);
                        String bookName = bookView.getText().toString();
                        String chapterText = chapterView.getText().toString();
                        String chapterNumber = appHelper.getChapterNumber(chapterText);

                        // bookId and verse must parse as integers; they come from book_id and the
                        // verse number column.
                        Integer bookId = Integer.parseInt(bookIdView.getText().toString());
                        Integer verse = Integer.parseInt(numberView.getText().toString());

                        // Opens the verse's chapter and passes the book's chapter count from the
                        // database; the last argument is always 0 here.
                        appHelper.openChapter(context, bookName, Integer.parseInt(chapterNumber), bookId, verse, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });

                // openContextMenu on the icon goes up to the list, which registers for context
                // menus below. That gives onCreateContextMenu an AdapterContextMenuInfo for this
                // row.
                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openContextMenu(v);
                    }
                });

                return view;
            }
        };
        registerForContextMenu(list);
        list.setAdapter(adapter);
        // A plain item click only marks the row selected and reloads the list. Opening the chapter
        // is done by the row's own click listener set in getView.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ver_holder);
                TextView idView = (TextView) relativeLayout.findViewById(R.id.ver_id);

                // Mark as selected
                view.setSelected(true);

                // Restarting loader 112 runs the favorites query again and rebinds every row.
                LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);

            }

        });
    }

    /**
     * Inflates the row menu and fits it to the target row. The listen item is always hidden, and
     * the WhatsApp item is shown only when that app is installed. The favorite title switches to
     * the remove text for favorites, and the mark title depends on the row's current background.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.friend_prophets, menu);

        // Fav checked
        MenuItem favItem  = menu.findItem(R.id.fav);
        MenuItem markItem  = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem listenItem = menu.findItem(R.id.listen);


        // targetView is the row's root view, which is expected to be a RelativeLayout with a
        // ColorDrawable background set in getView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView idView = (TextView) relativeLayout.findViewById(R.id.ver_id);
        String id = String.valueOf(idView.getText());

        listenItem.setVisible(false);

        if (appHelper.isWhatsAppInstalled(context))
            whatsItem.setVisible(true);
        else {
            whatsItem.setVisible(false);
        }

        // The id is the row's _id text as bound by the adapter.
        if (bibleDatabase.isFavorite(id))
            favItem.setTitle(getResources().getText(R.string.fav_del));

        Drawable background = relativeLayout.getBackground();
        int selectedColor = ((ColorDrawable) background).getColor();

        // Any background other than normalColor counts as marked, so the title offers to remove
        // the mark.
        if(selectedColor == normalColor)
            markItem.setTitle(getResources().getText(R.string.mark));
        else
            markItem.setTitle(getResources().getText(R.string.mark_del));

    }

    /**
     * Closes the database opened in onCreate before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        bibleDatabase.close();
        super.onDestroy();
    }

    /**
     * Reads the target row's text as displayed, not the raw columns. Book is already a name,
     * chapter ends in ":", and the verse text is the rendered HTML.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;

        TextView idView = (TextView) relativeLayout.findViewById(R.id.ver_id);
        TextView numberView = (TextView) relativeLayout.findViewById(R.id.ver_num);
        TextView verseTextView = (TextView) relativeLayout.findViewById(R.id.ver_texto);
        TextView chapterView = (TextView) relativeLayout.findViewById(R.id.ver_chap);
        TextView bookView = (TextView) relativeLayout.findViewById(R.id.ver_book);
        TextView markView = (TextView) relativeLayout.findViewById(R.id.ver_mark);

        String verseId = String.valueOf(idView.getText());
        String verseNumber = String.valueOf(numberView.getText());
        String chapterText = String.valueOf(chapterView.getText());
        String verseText = String.valueOf(verseTextView.getText());
        String bookName = String.valueOf(bookView.getText());
        String markText = String.valueOf(markView.getText());
        // With book "Genesis", chapter "1:" and verse "3", the header line reads "✝ Genesis 1:3".
        // The quoted verse, the app title and a store link built from the package name follow,
        // separated by blank lines. Share, WhatsApp and copy all use this text.
        String shareText = "\u271d " + bookName + " " + chapterText+ verseNumber + "\n\n\"" + verseText + "\"\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();


        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                // Simple text do
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                shareIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));

                return true;
            case R.id.whats:

                // Send WhatsApp
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // setPackage limits delivery to the WhatsApp package; the menu item is only
                // visible when that app is installed.
                waIntent.setPackage("com.whatsapp");

                // Simple text do
                waIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                waIntent.setType("text/plain");
                startActivity(waIntent);

                return true;
            case R.id.note:
                // verseId is the row's _id column and must parse as an int.
                noteDialog.showNoteDialog(Integer.parseInt(verseId));
                return true;

            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareText);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");

                }
                return true;



            case R.id.fav:
                // The boolean from toggleFavorite picks fav_ok or fav_ok_del. The reload then
                // rebinds the list from the favorites query.
                if(bibleDatabase.toggleFavorite(verseId)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }
                else{
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);
                return true;

            case R.id.mark:
                // The current color is read first so the removal fade starts from what the row
                // shows now.
                Drawable background = relativeLayout.getBackground();
                int selectedColor = ((ColorDrawable) background).getColor();

                // An unmarked row ("0") opens the color sheet, and the color is chosen later in
                // ewreathsIntegrity. A marked row is cleared by storing 0, which getView maps back
                // to normalColor.
                if(markText.equals("0")) {
                    showColorSheet(verseId, position);
                }
                else{
                    // Remove color
                    bibleDatabase.markVerse(verseId, 0);

                    appHelper.animateBackground(context, relativeLayout, selectedColor, normalColor, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // Runs in both branches, so after opening the sheet the list reloads before any
                // color is picked.
                LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);
                return true;


            default:
                return super.onContextItemSelected(item);

        }
    }

    /**
     * Up navigation finishes the activity; the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set before the superclass handles the back press.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        preferences.edit().putString("ExtraData", "").apply();
    }

    // Loader manager
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(this, EldersDeckedst.favsUri, null, null, null, null);
    }

    /**
     * Hides the overlay and hands the new cursor to the adapter. swapCursor does not close the old
     * cursor, which stays owned by the loader. An empty result also shows a long message.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        loadingLayout.setVisibility(View.INVISIBLE);

        adapter.swapCursor(cursor);

        if(cursor.getCount() == 0){
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }


    }

    /**
     * Drops the adapter's reference so it stops reading a cursor the loader is about to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The chosen color arrives later in ewreathsIntegrity, which receives only the clicked view.
     * So the verse id and list position are saved under "ver_id_color" and "ver_position_color"
     * first. The sheet is kept in the dialog field so that handler can dismiss it.
     */
    public void showColorSheet(String id, int position){

	    final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver_id_color", id);
        editor.putInt("ver_position_color", position);
        editor.apply();

        View sheetView = getLayoutInflater().inflate(R.layout.eaten_living, null);

        dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        dialog.show();
    }

    // Applies the picked color to the verse saved by showColorSheet.
	public void ewreathsIntegrity(final View v){

        // Falls back to id "1" and position 0 when nothing has been saved.
        String id = preferences.getString("ver_id_color", "1");
        int position = preferences.getInt("ver_position_color", 0);

        // Looks up the row's view by the saved list position, which counts the header row, so the
        // fade applies to that row's view.
        final View selectedView = appHelper.getViewByPosition(position, list);

        // Ten palette colors, one for each case of the switch below. The int saved for each one is
        // later read back by getView as the row's background color.
        int gray  = getResources().getColor(R.color.tansweredStanding);
        int blue  = getResources().getColor(R.color.qstraightAlvah);
        int green  = getResources().getColor(R.color.iwoundingBrethren);
        int skyBlue  = getResources().getColor(R.color.wbenjaminPhilistines);
        int marineBlue  = getResources().getColor(R.color.nworshipMountains);
        int pink  = getResources().getColor(R.color.yjoinedHeavenly);
        int yellow  = getResources().getColor(R.color.abeautifulSinai);
        int orange  = getResources().getColor(R.color.wconsecrateCity);
        int violet  = getResources().getColor(R.color.iborderGalilaeans);
        int brown = getResources().getColor(R.color.elebanonItself);

        // Each button id maps to one color resource. When markVerse succeeds the row fades from
        // normalColor to that color over 300 ms and a message shows. Otherwise it fades back to
        // normalColor with no message.
        switch (v.getId())
        {
            case R.id.gray:

                if(bibleDatabase.markVerse(id, gray)) {
                    appHelper.animateBackground(context, selectedView, normalColor, gray, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, gray, normalColor, 300, 0);
                }
                break;
            case R.id.pink:
                if(bibleDatabase.markVerse(id, pink)) {
                    appHelper.animateBackground(context, selectedView, normalColor, pink, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, pink, normalColor, 300, 0);
                }
                break;
            case R.id.green:
                if(bibleDatabase.markVerse(id, green)) {
                    appHelper.animateBackground(context, selectedView, normalColor, green, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, green, normalColor, 300, 0);
                }
                break;
            case R.id.blue:
                if(bibleDatabase.markVerse(id, blue)) {
                    appHelper.animateBackground(context, selectedView, normalColor, blue, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, blue, normalColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if(bibleDatabase.markVerse(id, skyBlue)) {
                    appHelper.animateBackground(context, selectedView, normalColor, skyBlue, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, skyBlue, normalColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if(bibleDatabase.markVerse(id, marineBlue)) {
                    appHelper.animateBackground(context, selectedView, normalColor, marineBlue, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, marineBlue, normalColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if(bibleDatabase.markVerse(id, yellow)) {
                    appHelper.animateBackground(context, selectedView, normalColor, yellow, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, yellow, normalColor, 300, 0);
                }
                break;

            case R.id.orange:
                if(bibleDatabase.markVerse(id, orange)) {
                    appHelper.animateBackground(context, selectedView, normalColor, orange, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, orange, normalColor, 300, 0);
                }
                break;

            case R.id.violet:
                if(bibleDatabase.markVerse(id, violet)) {
                    appHelper.animateBackground(context, selectedView, normalColor, violet, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, violet, normalColor, 300, 0);
                }
                break;
            case R.id.brown:
                if(bibleDatabase.markVerse(id, brown)) {
                    appHelper.animateBackground(context, selectedView, normalColor, brown, 300, 0);

                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    appHelper.animateBackground(context, selectedView, brown, normalColor, 300, 0);
                }
                break;
        }

        // Runs for every clicked view, including ids that match no case, where nothing is stored
        // or animated.
        v.setSelected(true);

        // Reloads so every row is bound again from the stored marks, replacing the animated color
        // with the saved one.
        LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);

        // dialog stays null until showColorSheet has run once.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

}
