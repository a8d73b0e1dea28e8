/*
 * Shows the verses that carry a color mark, loaded by a CursorLoader from EldersDeckedst.highUri
 * into a list of reformatted rows. Each row offers a menu to copy, share, favorite, annotate, mark
 * or unmark the verse. Marking takes two steps that share state through SharedPreferences.
 * showColorSheet saves the verse id and list position and opens a color sheet. onColorSelected
 * reads them back, stores the chosen color and animates the row. Every change restarts loader 112
 * so the rows are rebound from fresh data. The database opened in onCreate stays open until
 * onDestroy, and rows, menus and color picks depend on it.
 */
package commentary.bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Index-aligned with columnViewIds: each cursor column is bound to the view at the same index,
     * for example "libro" to R.id.ver_book and "mark" to R.id.ver_mark.
     */
    String[] columns = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark"};
    int[] columnViewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};
    public Context context;
    /**
     * Holds the most recently opened color sheet so onColorSelected can dismiss it. Each call to
     * showColorSheet replaces it.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog colorSheet;
    /**
     * Set to this activity in onCreate. It is the owner passed to LoaderManager.getInstance
     * whenever loader 112 is restarted from click handlers and menu actions.
     */
    private AppCompatActivity loaderOwner;
    private String translation;
    private final ActivityHelper activityHelper = ActivityHelper.INSTANCE;
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    /**
     * Text size read from preferences. The default 0 keeps the layout's own sizes in getView.
     */
    private int fontSize;
    private float verseTextScale, refTextScale;
    private NoteDialog noteDialog = new NoteDialog(this);
    private SharedPreferences prefs;
    /**
     * darkGrayColor is the unmarked row background used as the start or end of row animations.
     * markColor replaces the legacy mark value 1 in getView.
     */
    private int darkGrayColor, markColor;
    private BibleDatabase bibleDatabase;
    private ListView versesList;
    private RowCursorAdapter adapter;
    private RelativeLayout loadingLayout;
    private TextView idView, verseTextView, numberView, chapterView, bookView, markView, titleView, bookIdView;

    /**
     * Click handler for the color views. The pressed view's id picks which color is stored for the
     * verse saved by showColorSheet. The defaults "1" and 0 apply only when nothing was saved. For
     * example, pressing R.id.green with a saved id of "42" calls markVerse("42", greenColor). On
     * success the row at the saved position fades from dark gray to green and a confirmation
     * appears. An id not listed in the switch stores nothing, but the view is still selected, the
     * list reloads and the sheet closes.
     */
    public void onColorSelected(View view) {
        String verseId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);
        // The saved position is a ListView position that counts the header at 0. It is used to
        // find the row view that is currently on screen.
        View selectedView = activityHelper.getViewByPosition(position, versesList);
        int grayColor = getResources().getColor(R.color.markGray);
        int blueColor = getResources().getColor(R.color.markBlue);
        int greenColor = getResources().getColor(R.color.markGreen);
        int skyBlueColor = getResources().getColor(R.color.markSkyBlue);
        int marineBlueColor = getResources().getColor(R.color.markMarineBlue);
        int pinkColor = getResources().getColor(R.color.markPink);
        int yellowColor = getResources().getColor(R.color.markYellow);
        int orangeColor = getResources().getColor(R.color.markOrange);
        int violetColor = getResources().getColor(R.color.markViolet);
        int brownColor = getResources().getColor(R.color.markBrown);
        // If the mark could not be stored, the row is faded from a color back to the default background
        switch (view.getId()) {
            case R.id.blue:
                if (bibleDatabase.markVerse(verseId, blueColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, blueColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, blueColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (bibleDatabase.markVerse(verseId, marineBlueColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, marineBlueColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, marineBlueColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.brown:
                if (bibleDatabase.markVerse(verseId, brownColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, brownColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, brownColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.gray:
                if (bibleDatabase.markVerse(verseId, grayColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, grayColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, grayColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.green:
                if (bibleDatabase.markVerse(verseId, greenColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, greenColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, greenColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (bibleDatabase.markVerse(verseId, orangeColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, orangeColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, orangeColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (bibleDatabase.markVerse(verseId, pinkColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, pinkColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, pinkColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (bibleDatabase.markVerse(verseId, skyBlueColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, skyBlueColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, skyBlueColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (bibleDatabase.markVerse(verseId, violetColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, violetColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, violetColor, darkGrayColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (bibleDatabase.markVerse(verseId, yellowColor)) {
                    activityHelper.animateBackground(context, selectedView, darkGrayColor, yellowColor, 300, 0);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    activityHelper.animateBackground(context, selectedView, yellowColor, darkGrayColor, 300, 0);
                }
                break;
        }
        // These steps run for every color button, including a failed markVerse.
        view.setSelected(true);
        // Reloading rebinds every row, so the block prefix in getView picks up the new mark color
        // from the database.
        LoaderManager.getInstance(this.loaderOwner).restartLoader(112, null, this);
        // The sheet can be null if this handler runs before any sheet has been shown.
        if (this.colorSheet != null) {
            this.colorSheet.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The menu info gives the list position and the row view that was long-pressed or opened
        // through its menu icon.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = adapterContextMenuInfo.position;
        // The cast requires the verse_item row root to be a RelativeLayout. The mark case below
        // also needs its background to be a ColorDrawable.
        RelativeLayout layout = (RelativeLayout) adapterContextMenuInfo.targetView;
        TextView id = layout.findViewById(R.id.ver_id);
        TextView numero = layout.findViewById(R.id.ver_num);
        TextView texto = layout.findViewById(R.id.ver_texto);
        TextView capitulo = layout.findViewById(R.id.ver_chap);
        TextView livro = layout.findViewById(R.id.ver_book);
        TextView marca = layout.findViewById(R.id.ver_mark);
        // These values are read from the row as displayed, so they already carry getView's
        // formatting: the book text may start with the block prefix, and the chapter text ends
        // with ":".
        String verse_id = String.valueOf(id.getText());
        String verse_num = String.valueOf(numero.getText());
        String verse_chap = String.valueOf(capitulo.getText());
        String verse_text = String.valueOf(texto.getText());
        String verse_book = String.valueOf(livro.getText());
        String verse_mark = String.valueOf(marca.getText());
        // Builds the shared quote. For book text "█ Genesis", chapter "1:" and number "3", the
        // header becomes "✝ Genesis 1:3". The verse text follows in quotes, then the app title
        // string and a store link built from the package name.
        String verse_quote = verse_book.replace("\u2588", "✝") + " " + verse_chap + verse_num + "\n\n" + "\"" + verse_text + "\"" + "\n\n" + this.getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
        switch (menuItem.getItemId()) {
            case R.id.copy:
                // This uses the older android.text ClipboardManager API. If the service is
                // unavailable nothing is copied, but the item is still reported as handled.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verse_quote);
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.fav:
                // toggleFavorite's result picks the message: true shows the added text and false
                // shows the removed text.
                if (bibleDatabase.toggleFavorite(verse_id)) {
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Reloads the list so the change is reflected when rows are rebound.
                LoaderManager.getInstance(this.loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // The current background is read so the unmark animation starts from whatever
                // color the row shows now.
                int backgroundColor = ((ColorDrawable) layout.getBackground()).getColor();
                // Here the stored mark text decides between adding and removing a mark, as it
                // decides the menu title in onCreateContextMenu.
                if (verse_mark.equals("0")) {
                    showColorSheet(verse_id, position);
                } else {
                    // Storing 0 clears the mark, which getView then shows as a plain book title.
                    this.bibleDatabase.markVerse(verse_id, 0);
                    this.activityHelper.animateBackground(this.context, layout, backgroundColor, darkGrayColor, 300, 0);
                    this.activityHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // This runs in both branches. When the sheet has just opened, the list reloads
                // before any color is chosen, and onColorSelected reloads again afterwards.
                LoaderManager.getInstance(this.loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // The verse id text must be a plain integer, or Integer.parseInt throws
                // NumberFormatException.
                this.noteDialog.showNoteDialog(Integer.parseInt(verse_id));
                return true;
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, verse_quote);
                intent.setType("text/plain");
                this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // Targets a single app package directly, with no chooser. onCreateContextMenu
                // shows this item only when activityHelper reports that app as installed.
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, verse_quote);
                waIntent.setType("text/plain");
                this.startActivity(waIntent);
                return true;
            default:
                // Unhandled items go to the superclass, which returns false for items it does not
                // handle.
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_highlighted);
        // Both fields point at this activity. Anonymous listeners use context for messages and use
        // loaderOwner for restarting the loader.
        this.context = this;
        this.loaderOwner = this;
        // Customizes the action bar title by replacing the default title with an inflated custom
        // view whose toolbar_title text is set below.
        activityHelper.setupWindow(this, getWindow());
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.toolbar_custom, null);
            titleView = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analytics != null) {
            analytics.logScreenView(this, "Highlighted");
        }
        titleView.setText(getResources().getString(R.string.highlighted));
        // The same preferences file carries fontSize, the color-sheet handoff keys and the
        // "ExtraData" key cleared in onResume.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        translation = activityHelper.getTranslation(context);
        fontSize = prefs.getInt("fontSize", 0);
        // The loader starts before the adapter, overlay and database are created further down.
        // onLoadFinished uses the adapter and overlay, so both must exist by the time results are
        // delivered.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        darkGrayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);
        bibleDatabase = new BibleDatabase(this);
        bibleDatabase.open();
        versesList = findViewById(R.id.versiculosList);
        // A white full-screen overlay with a spinner covers the content until the first load
        // finishes.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);
        // The same ProgressBar instance is also set as the list's empty view, and the next lines
        // place it in the overlay.
        versesList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(100, 100);
        // Centers the 100×100 px spinner in the overlay.
        loaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, loaderParams);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.highlighted));
        headerView.setTextSize(34.0f);
        headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerView.setPadding(activityHelper.dpToPx(context, 15.0f), activityHelper.dpToPx(context, 15.0f), 0, activityHelper.dpToPx(context, 15.0f));
        headerView.setGravity(Gravity.START);
        // A newly created view has no layout params yet, so the else branch normally builds
        // AbsListView params. A ListView header needs that params type.
        AbsListView.LayoutParams absListParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (absListParams != null) {
            absListParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            absListParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            absListParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(absListParams);
        // Passing false makes the header unselectable. It still occupies position 0, so verse
        // positions start at 1.
        versesList.addHeaderView(headerView, null, false);
        // The superclass binds the cursor columns to the row views. getView then rewrites the
        // bound text: the book number becomes a formatted name, the mark becomes a colored prefix,
        // and the chapter gets a trailing ":".
        adapter = new RowCursorAdapter(this, R.layout.verse_item, null, columns, columnViewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                idView = row.findViewById(R.id.ver_id);
                verseTextView = row.findViewById(R.id.ver_texto);
                numberView = row.findViewById(R.id.ver_num);
                markView = row.findViewById(R.id.ver_mark);
                chapterView = row.findViewById(R.id.ver_chap);
                bookView = row.findViewById(R.id.ver_book);
                bookIdView = row.findViewById(R.id.book_id);
                ImageView menuView = row.findViewById(R.id.ver_menu);

                // At this point ver_book still holds the raw "libro" number from the cursor, so it
                // can be parsed and used to look up the name.
                int bookNumber = Integer.parseInt(bookView.getText().toString());
                String storedBookName = bibleDatabase.getBookName(bookNumber);
                String chapter = chapterView.getText().toString();
                String bookTitle = activityHelper.formatText(storedBookName, translation);
                String verseText = activityHelper.formatText(verseTextView.getText().toString(), translation);
                String verse_mark = String.valueOf(markView.getText());

                // The book number is copied into the book_id view before ver_book is overwritten
                // with the name. The row click later parses the number from book_id.
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(verseText));
                // A stored mark of 1 means the default mark color. Any other nonzero value is used
                // as the color int stored by markVerse. A mark of "0" means the verse has no mark
                // and gets no block prefix.
                int markBookColor = Integer.parseInt(verse_mark);
                if (markBookColor == 1) {
                    markBookColor = markColor;
                }
                bookView.setTypeface(Typeface.DEFAULT);
                // For example, a stored mark of 1 draws "█ " in markColor before the title, and a
                // stored mark of 0 shows only the title.
                if (!verse_mark.equals("0")) {
                    bookView.setText(activityHelper.colorize("█ " + bookTitle, "█", markBookColor));

                } else {
                    bookView.setText(bookTitle);
                }
                chapterView.setText(chapter + ":");

                verseTextScale = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                refTextScale = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // Reference texts are 2 units larger than the verse text. For example, fontSize 16
                // gives 18 for book, chapter and number and 16 for the verse body.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize+2);
                    chapterView.setTextSize(fontSize+2);
                    numberView.setTextSize(fontSize+2);
                    verseTextView.setTextSize(fontSize);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The views are looked up again from the clicked row itself, so the values
                        // belong to the row that was clicked.
                        TextView numberView = view.findViewById(R.id.ver_num);
                        TextView bookView = view.findViewById(R.id.ver_book);
                        TextView chapterView = view.findViewById(R.id.ver_chap);
                        TextView idView = view.findViewById(R.id.book_id);
                        String bookName = bookView.getText().toString();
                        // The chapter text carries the trailing ":" added in getView. It goes
                        // through getChapterNumber before parsing, because Integer.parseInt would
                        // throw on "3:".
                        int chapter = Integer.parseInt(activityHelper.getChapterNumber(chapterView.getText().toString()));
                        // The book id comes from the hidden copy made in getView, because the
                        // visible book view now holds the name.
                        int bookId = Integer.parseInt(idView.getText().toString());
                        int verse = Integer.parseInt(numberView.getText().toString());
                        // The block prefix is stripped from the displayed name. For an unmarked
                        // row the replace does nothing. The chapter count for the book is passed
                        // along with the target chapter and verse.
                        activityHelper.openChapter(context, bookName.replace("\u2588 ", ""), chapter, bookId, verse, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });

                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same verse menu as a long press, from the row's menu icon.
                        openContextMenu(v);
                    }

                });

                return row;
            }
        };
        versesList.setAdapter(adapter);
        // Registering the list makes a long press on any row call onCreateContextMenu with that
        // row's AdapterContextMenuInfo.
        registerForContextMenu(versesList);
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                RelativeLayout selectedVersesView = view.findViewById(R.id.ver_holder);
                TextView id = selectedVersesView.findViewById(R.id.ver_id);
                // Marks the tapped row selected, then restarts loader 112 so the list is rebound.
                view.setSelected(true);
                LoaderManager.getInstance(HighlightedActivity.this.loaderOwner).restartLoader(112, null, HighlightedActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        RelativeLayout verseView;
        String verse_id;
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // Builds the menu from R.menu.verse_menu and then adjusts item visibility and titles for
        // the pressed verse.
        getMenuInflater().inflate(R.menu.verse_menu, contextMenu);
        MenuItem fav = contextMenu.findItem(R.id.fav);
        MenuItem mark = contextMenu.findItem(R.id.mark);
        MenuItem whats = contextMenu.findItem(R.id.whats);
        MenuItem listen = contextMenu.findItem(R.id.listen);
        verseView = (RelativeLayout) ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).targetView;
        TextView id = verseView.findViewById(R.id.ver_id);
        verse_id = String.valueOf(id.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);
        if (activityHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        // The inflated title is kept unless the verse is already a favorite, in which case the
        // item offers removal.
        if (bibleDatabase.isFavorite(verse_id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }
        // The stored mark text decides the title, as it decides the action in
        // onContextItemSelected: "0" offers a mark, any other value "remove mark".
        TextView marca = verseView.findViewById(R.id.ver_mark);
        if (String.valueOf(marca.getText()).equals("0")) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate. Anything that uses bibleDatabase after this
        // point would fail.
        bibleDatabase.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The home button ends the screen. The item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, the shared "ExtraData" preference is
        // reset to an empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the loading overlay once data is delivered.
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor hands the new cursor to the adapter without closing the old one, because the
        // loader owns its cursors.
        adapter.swapCursor(cursor);
        // An empty result leaves the list empty and shows a long message saying there are no
        // highlighted verses.
        if (cursor.getCount() == 0) {
            activityHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // The loader id and bundle are ignored. The query requests all columns with no selection
        // and no sort order, and the same loader serves every restart of id 112.
        return new CursorLoader(this, EldersDeckedst.highUri, null, null, null, null);
    }

    public void showColorSheet(String verse_id, int position) {
        // Saves the verse id and list position for onColorSelected. apply() updates the in-memory
        // preferences at once, so the later reads see these values even before they reach disk.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verse_id);
        editor.putInt("ver_position_color", position);
        editor.apply();
        View sheetView = getLayoutInflater().inflate(R.layout.color_sheet, null);
        // A new sheet is created on every call, and the field keeps only the latest one for
        // dismissal.
        this.colorSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        this.colorSheet.setContentView(sheetView);
        this.colorSheet.show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor reference when the loader's data becomes invalid, so rows no
        // longer read from a released cursor.
        adapter.swapCursor(null);
    }
}
