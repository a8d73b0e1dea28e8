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

/**
 * Favorites screen: loads verse rows through loader id 112 and colors each row by its stored mark.
 * Every call with 112 in this class must keep using the same id.
 */
public class CorruptionCometh extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private RowCursorAdapter adapter;
    public Context context;
    private SharedPreferences ponys3;
    private float chapSize;
    private float verseSize;
    private int ww;
    private String trad;
    private int normalColor;
    private int markColor;
    private ListView list;
    private TextView textView;
    private BibleDatabase chapter;
    private TextView ver;
    private TextView ver_num;
    private TextView mark;
    private TextView chap;
    private TextView book;
    private TextView toolbarTitle;
    private AppCompatActivity owner;
    /**
     * Paired with toList by position: column i is shown in view i. Both arrays must keep the same
     * length and order.
     */
    String[] versList = new String[]{
            "_id", "texto", "numero", "capitulo", "libro", "mark"
    };
    int[] toList = new int[]{
            R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark
    };

    private NoteDialog note = new NoteDialog(this);
    private RelativeLayout mProgressContainer;
    private BottomSheetDialog dialog;
    private final AnalyticsHelper cometh = AnalyticsHelper.INSTANCE;
    private final ActivityHelper ARC = ActivityHelper.INSTANCE;

    private TextView bid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.passeth_thereon);


        context = this;
        owner = this;

        ARC.setupWindow(this, getWindow());

        // UI
        ActionBar mySupportActionbar = getSupportActionBar();
        if (mySupportActionbar != null) {
            mySupportActionbar.setDisplayHomeAsUpEnabled(true);
            mySupportActionbar.setDisplayShowHomeEnabled(true);
            mySupportActionbar.setDisplayShowTitleEnabled(false);

            final LayoutInflater inflater = LayoutInflater.from(this);
            final View customView = inflater.inflate(R.layout.neither_slightly, null);
            toolbarTitle = (TextView) customView.findViewById(R.id.toolbar_title);

            mySupportActionbar.setCustomView(customView);

            mySupportActionbar.setDisplayShowCustomEnabled(true);
        }

        // START analytics.
        if(cometh != null) {
            cometh.logScreenView(this, "Favorites");
        }
        toolbarTitle.setText(getResources().getString(R.string.favorites));

        // The same preferences file carries the font size and the verse waiting for a color pick.
        ponys3 = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        trad = ARC.getTranslation(context);
        // A font size of 0 (the default when unset) means the row text keeps its layout sizes. See
        // the check in getView.
        this.ww = ponys3.getInt("fontSize", 0);

        // Use loader to retrieve data from database.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        normalColor  = getResources().getColor(R.color.colorWhite);
        markColor    = getResources().getColor(R.color.colorMark);

        // Opened here and read by getView, the context menu and the color handler for the life of
        // the activity.
        chapter = new BibleDatabase(this);
        chapter.open();

        list = (ListView) findViewById(R.id.versiculosList);

        // Full-screen white overlay with a spinner, added over the content. onLoadFinished hides
        // it once the first cursor arrives.
        mProgressContainer = new RelativeLayout(this);
        mProgressContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pb.setIndeterminate(true);
        list.setEmptyView(pb);

        RelativeLayout.LayoutParams paramsd = new RelativeLayout.LayoutParams(
                100, 100);
        paramsd.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressContainer.addView(pb, paramsd);

        // add content view
        ((ViewGroup) findViewById(android.R.id.content)).addView(mProgressContainer);

        TextView failure = new TextView(this);
        failure.setText(getResources().getString(R.string.favorites));
        failure.setTextSize(34);
        failure.setTextColor(getResources().getColor(R.color.colorPrimary));
        int spadmin = ARC.dpToPx(context, 15);
        failure.setPadding(spadmin, spadmin, 0, spadmin);
        failure.setGravity(Gravity.START);

        // A view built in code has no layout params yet, so the else branch builds them. ListView
        // rows use AbsListView.LayoutParams.
        AbsListView.LayoutParams param = (AbsListView.LayoutParams) failure.getLayoutParams();
        if (param != null) {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        failure.setLayoutParams(param);

        // Non-selectable title header. It shifts every list position by one, so row positions
        // passed to showColorSheet and getViewByPosition count the header too.
        list.addHeaderView(failure, null, false);
        adapter = new  RowCursorAdapter(this, R.layout.jeezerites_ointment, null, versList, toList, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Code rows for custom cursor adapter
                ver = (TextView) view.findViewById(R.id.ver_id);
                textView = (TextView) view.findViewById(R.id.ver_texto);
                ver_num = (TextView) view.findViewById(R.id.ver_num);
                mark = (TextView) view.findViewById(R.id.ver_mark);
                chap = (TextView) view.findViewById(R.id.ver_chap);
                book = (TextView) view.findViewById(R.id.ver_book);
                bid = (TextView) view.findViewById(R.id.book_id);
                ImageView check = (ImageView) view.findViewById(R.id.ver_menu);

                // ver_book holds the numeric book index from the cursor at this point. Non-numeric
                // text throws NumberFormatException.
                Integer idx = Integer.parseInt(book.getText().toString());
                String bookex = chapter.getBookName(idx);
                String ch = chap.getText().toString();

                String booke = ARC.formatText(bookex, trad);

                String holly = ARC.formatText(textView.getText().toString(), trad);

                String markeion = String.valueOf(mark.getText());
                // The raw book index is copied to book_id before ver_book is overwritten with the
                // name. The click handler parses book_id, so this order must stay.
                bid.setText(book.getText().toString());
                textView.setText(Html.fromHtml(holly));
                book.setText(booke);
                // The chapter view carries a trailing colon, e.g. "3:". The click handler passes
                // it through getChapterNumber before parsing, and the share text relies on it to
                // form "3:16".
                chap.setText(ch + ":");

                // Background color from the verse's mark
                int cPosition = Integer.parseInt(markeion);
                if (cPosition == 1) {
                    cPosition = markColor;
                } if(markeion.equals("0"))
                    cPosition = normalColor;
                view.setBackgroundColor(cPosition);

                // Pixel size divided by scaledDensity gives the size in sp, read before any
                // override below.
                verseSize  = textView.getTextSize()/ getResources().getDisplayMetrics().scaledDensity;
                chapSize  = book.getTextSize()/ getResources().getDisplayMetrics().scaledDensity;

                // setTextSize(float) takes sp. With ww = 16, book, chapter and verse number get 18
                // sp and the verse text 16 sp.
                if(CorruptionCometh.this.ww > 0){
                    book.setTextSize(CorruptionCometh.this.ww+2);
                    chap.setTextSize(CorruptionCometh.this.ww+2);
                    ver_num.setTextSize(CorruptionCometh.this.ww+2);
                    textView.setTextSize(CorruptionCometh.this.ww);
                }

                // Opens the chapter at this verse. Book id, chapter and verse number are parsed
                // from this row's own views, so each must hold plain digits once the chapter text
                // is cleaned.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TextView vambiente = (TextView) view.findViewById(R.id.ver_num);
                        TextView chambiente = (TextView) view.findViewById(R.id.ver_book);
                        TextView bambiente = (TextView) view.findViewById(R.id.ver_chap);
                        TextView biambiente = (TextView) view.findViewById(R.id.book_id);
                        String liber = chambiente.getText().toString();
                        String ecl = bambiente.getText().toString();
                        String cap = ARC.getChapterNumber(ecl);

                        Integer liberis = Integer.parseInt(biambiente.getText().toString());
                        Integer ver = Integer.parseInt(vambiente.getText().toString());

                        ARC.openChapter(context, liber, Integer.parseInt(cap), liberis, ver, chapter.getChapterCount(liberis), 0);
                    }
                });

                // The row's menu icon opens the same context menu registered on the list.
                check.setOnClickListener(new View.OnClickListener() {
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
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ver_holder);
                TextView vermark = (TextView) relativeLayout.findViewById(R.id.ver_id);

                // Mark as selected
                view.setSelected(true);

                // Reloads the list after a row is selected.
                LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);

            }

        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.friend_prophets, menu);

        // Fav checked
        MenuItem favItem  = menu.findItem(R.id.fav);
        MenuItem markItem  = menu.findItem(R.id.mark);
        MenuItem compartirW = menu.findItem(R.id.whats);
        MenuItem mShareAudio = menu.findItem(R.id.listen);


        // targetView is the row layout. The cast to RelativeLayout assumes the row root of
        // jeezerites_ointment.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView vermark = (TextView) relativeLayout.findViewById(R.id.ver_id);
        String id = String.valueOf(vermark.getText());

        // The listen entry is always hidden on this screen.
        mShareAudio.setVisible(false);

        // The WhatsApp entry is shown only when isWhatsAppInstalled reports it.
        if (ARC.isWhatsAppInstalled(context))
            compartirW.setVisible(true);
        else {
            compartirW.setVisible(false);
        }

        if (chapter.isFavorite(id))
            favItem.setTitle(getResources().getText(R.string.fav_del));

        Drawable background = relativeLayout.getBackground();
        // The cast holds because getView always calls setBackgroundColor on the row. Any other
        // background type would throw ClassCastException here.
        int selectedColor = ((ColorDrawable) background).getColor();

        // A row painted with normalColor offers "mark"; any other color offers removing the mark.
        if(selectedColor == normalColor)
            markItem.setTitle(getResources().getText(R.string.mark));
        else
            markItem.setTitle(getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        chapter.close();
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Position in the ListView, counting the header at 0.
        int position = info.position;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;

        TextView versdid = (TextView) relativeLayout.findViewById(R.id.ver_id);
        TextView snum = (TextView) relativeLayout.findViewById(R.id.ver_num);
        TextView textView = (TextView) relativeLayout.findViewById(R.id.ver_texto);
        TextView chap = (TextView) relativeLayout.findViewById(R.id.ver_chap);
        TextView book = (TextView) relativeLayout.findViewById(R.id.ver_book);
        TextView mark = (TextView) relativeLayout.findViewById(R.id.ver_mark);

        String favid = String.valueOf(versdid.getText());
        String snumber = String.valueOf(snum.getText());
        String sbook = String.valueOf(chap.getText());
        String stext = String.valueOf(textView.getText());
        String sbibilo = String.valueOf(book.getText());
        String marke = String.valueOf(mark.getText());
        // Share text: symbol, book name, chapter with colon and verse number, then the quoted
        // verse, the app title and a store link for this package. Example: book "John", chapter
        // "3:", verse "16" gives "John 3:16".
        String stextcompartir = "\u271d " + sbibilo + " " + sbook+ snumber + "\n\n\"" + stext + "\"\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();


        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                // Simple text do
                shareIntent.putExtra(Intent.EXTRA_TEXT, stextcompartir);

                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));

                return true;
            case R.id.whats:

                // Send WhatsApp
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // Limited to the WhatsApp package. The menu entry is hidden when it is not
                // installed.
                waIntent.setPackage("com.whatsapp");

                // Simple text do
                waIntent.putExtra(Intent.EXTRA_TEXT, stextcompartir);

                waIntent.setType("text/plain");
                startActivity(waIntent);

                return true;
            case R.id.note:
                // favid is the row's _id column and must parse as an int.
                note.showNoteDialog(Integer.parseInt(favid));
                return true;

            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(stextcompartir);
                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");

                }
                return true;



            case R.id.fav:
                // toggleFavorite returning true shows the "added" message, false the "removed"
                // message.
                if(chapter.toggleFavorite(favid)) {
                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }
                else{
                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Reloads the list so it reflects the toggled favorite.
                LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);
                return true;

            case R.id.mark:
                Drawable background = relativeLayout.getBackground();
                int selectedColor = ((ColorDrawable) background).getColor();

                // An unmarked verse ("0") opens the color sheet. Any other mark is cleared to 0
                // and the row fades back to normalColor over 300 ms.
                if(marke.equals("0")) {
                    showColorSheet(favid, position);
                }
                else{
                    // Remove color
                    chapter.markVerse(favid, 0);

                    ARC.animateBackground(context, relativeLayout, selectedColor, normalColor, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // Runs in both branches, including when only the color sheet was opened.
                LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);
                return true;


            default:
                return super.onContextItemSelected(item);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Slide transition on back, set before the default back handling.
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

        ponys3.edit().putString("ExtraData", "").apply();
    }

    // Loader manager
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(this, EldersDeckedst.favsUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        mProgressContainer.setVisibility(View.INVISIBLE);

        adapter.swapCursor(cursor);

        // An empty result only shows a long message. The list itself stays empty.
        if(cursor.getCount() == 0){
            ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The sheet's color buttons call ewreathsIntegrity with only the clicked View. The pending
     * verse id and list position are handed over through preferences, and the last call wins.
     */
    public void showColorSheet(String id, int position){

	    final SharedPreferences.Editor editor3 = ponys3.edit();
        editor3.putString("ver_id_color", id);
        editor3.putInt("ver_position_color", position);
        editor3.apply();

        View sheetView = getLayoutInflater().inflate(R.layout.eaten_living, null);

        dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        dialog.show();
    }

    // Applies the picked color to the verse saved by showColorSheet.
	public void ewreathsIntegrity(final View v){

        // Falls back to id "1" and position 0 when nothing is stored.
        String id = ponys3.getString("ver_id_color", "1");
        int position = ponys3.getInt("ver_position_color", 0);

        // Looks up the row by list position, header included, to animate its background.
        final View ver = ARC.getViewByPosition(position, list);

        int yellowBeyond  = getResources().getColor(R.color.tansweredStanding);
        int pinkPeterWicked  = getResources().getColor(R.color.qstraightAlvah);
        int redilluminatedSide  = getResources().getColor(R.color.iwoundingBrethren);
        int blueBenjaminPhilistines  = getResources().getColor(R.color.wbenjaminPhilistines);
        int purpleTransfiguredSaints  = getResources().getColor(R.color.nworshipMountains);
        int greenJoinedHeavenly  = getResources().getColor(R.color.yjoinedHeavenly);
        int orangeBeautifulSinai  = getResources().getColor(R.color.abeautifulSinai);
        int marineWournconsecrateCity  = getResources().getColor(R.color.wconsecrateCity);
        int skyBorderGalileans  = getResources().getColor(R.color.iborderGalilaeans);
        int violetelevanByLebanon = getResources().getColor(R.color.elebanonItself);

        // Each button id maps to one color resource. When markVerse succeeds the row fades from
        // normalColor to that color over 300 ms and a message shows. Otherwise it fades back to
        // normalColor with no message.
        switch (v.getId())
        {
            case R.id.gray:

                if(chapter.markVerse(id, yellowBeyond)) {
                    ARC.animateBackground(context, ver, normalColor, yellowBeyond, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, yellowBeyond, normalColor, 300, 0);
                }
                break;
            case R.id.pink:
                if(chapter.markVerse(id, greenJoinedHeavenly)) {
                    ARC.animateBackground(context, ver, normalColor, greenJoinedHeavenly, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, greenJoinedHeavenly, normalColor, 300, 0);
                }
                break;
            case R.id.green:
                if(chapter.markVerse(id, redilluminatedSide)) {
                    ARC.animateBackground(context, ver, normalColor, redilluminatedSide, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, redilluminatedSide, normalColor, 300, 0);
                }
                break;
            case R.id.blue:
                if(chapter.markVerse(id, pinkPeterWicked)) {
                    ARC.animateBackground(context, ver, normalColor, pinkPeterWicked, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, pinkPeterWicked, normalColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if(chapter.markVerse(id, blueBenjaminPhilistines)) {
                    ARC.animateBackground(context, ver, normalColor, blueBenjaminPhilistines, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, blueBenjaminPhilistines, normalColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if(chapter.markVerse(id, purpleTransfiguredSaints)) {
                    ARC.animateBackground(context, ver, normalColor, purpleTransfiguredSaints, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, purpleTransfiguredSaints, normalColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if(chapter.markVerse(id, orangeBeautifulSinai)) {
                    ARC.animateBackground(context, ver, normalColor, orangeBeautifulSinai, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, orangeBeautifulSinai, normalColor, 300, 0);
                }
                break;

            case R.id.orange:
                if(chapter.markVerse(id, marineWournconsecrateCity)) {
                    ARC.animateBackground(context, ver, normalColor, marineWournconsecrateCity, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, marineWournconsecrateCity, normalColor, 300, 0);
                }
                break;

            case R.id.violet:
                if(chapter.markVerse(id, skyBorderGalileans)) {
                    ARC.animateBackground(context, ver, normalColor, skyBorderGalileans, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, skyBorderGalileans, normalColor, 300, 0);
                }
                break;
            case R.id.brown:
                if(chapter.markVerse(id, violetelevanByLebanon)) {
                    ARC.animateBackground(context, ver, normalColor, violetelevanByLebanon, 300, 0);

                    ARC.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                }
                else
                {
                    ARC.animateBackground(context, ver, violetelevanByLebanon, normalColor, 300, 0);
                }
                break;
        }

        // Runs even when the clicked id matches none of the cases.
        v.setSelected(true);

        // Reloads rows so their backgrounds come from the stored marks.
        LoaderManager.getInstance(owner).restartLoader(112, null, CorruptionCometh.this);

        // dialog is only set by showColorSheet, so it can still be null here.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

}
