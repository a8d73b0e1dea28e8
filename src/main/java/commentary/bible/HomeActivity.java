/*
 * Shows a grid of books that a CursorLoader reads from one of three content URIs (all, old or new
 * books), chosen through three tab views. selectTab sets currentUri and the tab highlight, and
 * each tab's click listener then restarts loader 112, so onCreateLoader queries the new URI;
 * swipes on the grid click the neighbouring tab in a cycle. The chosen tab ("lastTab") and the
 * last clicked book ("lastBook") are saved in preferences and restored in onCreate, which
 * reselects the tab and scrolls back to the book. A launch from Splash or IntroActivity also
 * counts runs, schedules the daily verse alarm once and shows a promotion on set runs. Back opens
 * an exit dialog, onResume forwards a pending "ExtraData" value to another screen once, and an
 * interstitial ad is loaded 7 seconds after creation unless the screen pauses or is destroyed
 * first.
 */
package commentary.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Pantalla principal con la lista de libros
 */

public class HomeActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Parsed from R.string.last_nt_book in onCreate and used as the boundary between the old and
     * new lists: selectTab compares lastBookId against it and subtracts it to get a position in
     * the new list. A value under 30 also hides the tab bar.
     */
    public static int lastNtBook;

    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;
    /**
     * Used only to post delayedLoadAd and to remove it in onPause and onDestroy. Created during
     * field initialisation, so it runs its callbacks on the thread that builds the activity.
     */
    private final HomeHandler handler = new HomeHandler(this);
    private TextView
            allBooksView,
            oldBooksView,
            newBooksView,
            selectedBookName,
            selectedBookId,
            toolbarTitle;
    /**
     * Stays "nulo" unless the launching intent carries a non-empty "Ref" extra; null and empty
     * values are mapped back to "nulo", so later equals calls never see null.
     */
    private String ref = "nulo";
    private RowCursorAdapter bookAdapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Bound pairwise to viewIds by position: _ID goes into zceaseJudah and "nombre" into
     * libro_name. Both arrays must keep the same order and length. The item click handler parses
     * the zceaseJudah text as an int, so the _ID column must hold whole numbers.
     */
    private final String[] cursorColumns = new String[]{BaseColumns._ID, "nombre"};
    private final int[] viewIds = new int[]{R.id.zceaseJudah, R.id.libro_name};
    private GridView booksGrid;
    int runCount;
    /**
     * Read from "isAlarm"; 0 means the daily verse alarm has not yet been scheduled.
     */
    int alarmSet;
    int themeMode;
    /**
     * Read from "exits", defaulting to the integer in R.string.exit_inter; a value of 0 or less
     * never shows the exit ad.
     */
    int exitInterval;
    private boolean purchased;
    /**
     * navigatePage compares this with == against the EldersDeckedst constants, so it must only
     * ever hold those same objects, which is what selectTab assigns. onCreateLoader reads it when
     * the loader is created, so it has to be set before initLoader or restartLoader.
     */
    private Uri currentUri;
    /**
     * Read from the "ExtraData" preference in onCreate. onResume opens the matching screen and
     * then clears both this field and the preference, so a recognised value is acted on once.
     */
    private String extraData;
    private Context context;
    private AppCompatActivity activity;
    private com.facebook.ads.InterstitialAd adLoader;
    /**
     * Book ID loaded from "lastBook" (0 if none) and passed to scrollToPosition as a one-based
     * position. The item click listener saves a new ID but does not update this field, so tab
     * switches during this session keep scrolling to the ID read in onCreate.
     */
    int lastBookId;
    /**
     * Assigned inside the postDelayed call in onCreate and removed in onPause and onDestroy.
     * onResume does not post it again, so the ad only loads if the screen stays in front for the
     * full 7 seconds after creation.
     */
    private Runnable delayedLoadAd;

    private static class HomeHandler extends Handler {
        public HomeHandler(HomeActivity parent) {
            new WeakReference<>(parent);
        }
    }

    /**
     * Runs 200 ms later on the view's thread. Position is one-based for selection. For example, 5
     * jumps to item 4 and, once that jump is laid out, checks it and scrolls item 2 to the top over
     * 120 ms. A position of 0 checks nothing and scrolls back to the top.
     */
    public void scrollToPosition(final GridView view, final int position) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > 0) {
                    view.setSelection(position - 1); // Para que seleccione en los primeros
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setItemChecked(position - 1, true);
                            view.smoothScrollToPositionFromTop(position - 3, 0, 120);
                        }
                    });
                } else {
                    view.smoothScrollToPositionFromTop(position - 3, 0, 120);
                }
            }
        }, 200);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order ask for every column with no filter and the
        // provider's own order. The URI is whatever currentUri holds when the loader is built,
        // which is why onCreate calls selectTab before initLoader.
        return new CursorLoader(this.activity,
                currentUri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor that is already closed is ignored, so the grid keeps showing the previous
        // results.
        if (!data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the grid no longer reads from the cursor the loader is
        // about to release.
        bookAdapter.swapCursor(null);
    }

    /**
     * "next" cycles all to old to new to all, and "prev" goes the other way. performClick runs the
     * tab's own listener, which saves lastTab, calls selectTab and restarts the loader. Any other
     * string does nothing, and a null direction throws a NullPointerException in the string
     * switch.
     */
    public void navigatePage(String direction) {
        TextView control;
        switch (direction) {
            case "prev":
                if (currentUri == EldersDeckedst.booksUri) {
                    control = newBooksView;
                } else if (currentUri == EldersDeckedst.booksOldUri) {
                    control = allBooksView;
                } else if (currentUri == EldersDeckedst.booksNewUri) {
                    control = oldBooksView;
                } else {
                    // Leaves the switch when currentUri matches none of the three URIs, skipping
                    // performClick while control is still unassigned.
                    break;
                }
                control.performClick();
                break;
            case "next":
                if (currentUri == EldersDeckedst.booksUri) {
                    control = oldBooksView;
                } else if (currentUri == EldersDeckedst.booksOldUri) {
                    control = newBooksView;
                } else if (currentUri == EldersDeckedst.booksNewUri) {
                    control = allBooksView;
                } else {
                    break;
                }
                control.performClick();
                break;
        }

    }

    /**
     * Only changes the highlight, currentUri and the scroll target; the caller must restart the
     * loader to show the new list. A tab name other than the three cases leaves everything
     * unchanged.
     */
    public void selectTab(String tab) {
        switch (tab) {
            case "allBooks":
                allBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksView.setBackgroundResource(0);
                oldBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksView.setTextColor(Color.WHITE);
                oldBooksView.setTextColor(Color.WHITE);
                currentUri = EldersDeckedst.booksUri;
                scrollToPosition(booksGrid, lastBookId);
                break;
            case "oldBooks":
                oldBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksView.setBackgroundResource(0);
                allBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(Color.WHITE);
                newBooksView.setTextColor(Color.WHITE);
                oldBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                currentUri = EldersDeckedst.booksOldUri;
                // In the old list a book's position equals its ID. With lastNtBook 39, ID 10
                // scrolls to position 10, and ID 45 is not in this list, so the grid goes to the
                // top.
                if (lastBookId <= lastNtBook) {
                    scrollToPosition(booksGrid, lastBookId);
                } else {
                    scrollToPosition(booksGrid, 0);
                }
                break;
            case "newBooks":
                newBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksView.setBackgroundResource(0);
                oldBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(Color.WHITE);
                newBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksView.setTextColor(Color.WHITE);
                currentUri = EldersDeckedst.booksNewUri;
                // In the new list the position is the ID minus lastNtBook. With lastNtBook 39, ID
                // 45 scrolls to position 6. An ID equal to lastNtBook gives 0, which scrolls to
                // the top, and a smaller ID also goes to the top.
                if (lastBookId >= lastNtBook) {
                    scrollToPosition(booksGrid, lastBookId - lastNtBook);
                } else {
                    scrollToPosition(booksGrid, 0);
                }
                break;
        }

    }

    /**
     * Does not call super, so back never closes the screen directly; it only opens the dialog,
     * whose buttons exit, open the store page and exit, or just close the dialog.
     */
    @Override
    public void onBackPressed() {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.lahad_people, null);

        Button yesButton = (Button) container.findViewById(R.id.yes);
        Button noButton = (Button) container.findViewById(R.id.no);
        Button moreButton = (Button) container.findViewById(R.id.more);

        dialog.setContentView(container);
        dialog.show();

        // Al pulsar sí se cierra el diálogo y se sale o se muestra el anuncio de salida
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The exit ad is tried only when an interval is set, the user is eligible, nothing
                // was purchased and the app has been launched more than once. That branch neither
                // clears the exit flag nor finishes here. Every other case clears the flag and
                // finishAffinity closes every activity of this task beneath and including this
                // one.
                if (exitInterval > 0 && appHelper.isAdEligible(context) && !purchased) {
                    if (((BibleApplication) getApplication()).getLaunchCount() > 1) {
                        appHelper.showExitAd(exitInterval, context);
                    } else {
                        appHelper.setExitFlag(getApplicationContext(), false);
                        finishAffinity();
                    }
                } else {
                    appHelper.setExitFlag(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });
        // Logs the event, opens R.string.exit_url in any app that can view it, then clears the
        // exit flag and closes the task in the same way as the yes button.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (analytics != null) {
                    analytics.logEvent(context,"Exit menu","Button","More");
                }
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(storeIntent);
                appHelper.setExitFlag(getApplicationContext(), false);
                finishAffinity();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thrones_church);
        context = this;
        activity = this;

        // Configuración de la ventana
        appHelper.setupWindow(this, getWindow());

        // Para determinar el orden de los libros
        allBooksView = (TextView) findViewById(R.id.allBooks);
        oldBooksView = (TextView) findViewById(R.id.oldBooks);
        newBooksView = (TextView) findViewById(R.id.newBooks);
        // parseInt throws a NumberFormatException if the resource is not a plain integer, which
        // stops onCreate.
        lastNtBook = Integer.parseInt(context.getString(R.string.last_nt_book));

        LinearLayout topMenuView = (LinearLayout) findViewById(R.id.topMenu);

        // Ocultamos el menú si hay menos de 30 libros
        if (lastNtBook < 30) {
            topMenuView.setVisibility(View.GONE);
        }

        // Preferencias
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Two stores are used: prefs, from the helper, holds app state such as lastBook, lastTab
        // and numRun, while the default shared preferences hold verTime and the permission flags
        // written below.
        prefs = appHelper.getAppPreferences(context);
        int fontSize = prefs.getInt("fontSize", 0);
        lastBookId = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        alarmSet = prefs.getInt("isAlarm", 0);
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verseTime = preferences.getString("verTime", appHelper.getDefaultVerseTime());
        // The default is read from a string resource, so it must parse as an integer even when
        // "exits" is already stored.
        exitInterval = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // Guardar los permisos opcionales otorgados
        boolean hasLocationPermission = pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPhoneStatePermission = pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean hasOverlayPermission = false;
        // canDrawOverlays exists from API 23; on older versions the overlay flag is stored as
        // false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            hasOverlayPermission = Settings.canDrawOverlays(context);
        }
        // Each flag gets its own editor and apply, so each write is queued on its own.
        preferences.edit().putBoolean("pref_perm_location", hasLocationPermission).apply();
        preferences.edit().putBoolean("pref_perm_state", hasPhoneStatePermission).apply();
        preferences.edit().putBoolean("pref_perm_overlay", hasOverlayPermission).apply();

        // Preferences
        androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // Modo Noche
        AppCompatDelegate.setDefaultNightMode(themeMode);

        // Origen
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            ref = extras.getString("Ref");
            // Ref Null
            if (ref == null || ref.isEmpty()) { // Si no hay parámetro establecemos el valor por defecto
                ref = "nulo";
            }
        }

        if (analytics != null) {
            analytics.logScreenView(this, "Home");
        }

        // Si inicia desde el Splash, ejecutamos las funciones iniciales
        if (ref.equals("Splash") || ref.equals("IntroActivity")) {
            // Rastreo de eventos
            appHelper.trackEvent(context, analytics,"tool");

            // Contador de inicios para mostrar la promoción
            runCount++;
            // The incremented count is saved at once so the promotion schedule below advances
            // across launches.
            prefs.edit().putInt("numRun", runCount).apply();

            // Configuramos la alarma de versículo del día
            if (alarmSet == 0 && getResources().getString(R.string.notification).equals("1")) {
                // verTime must look like "H:M": index 0 is the hour, index 1 the minutes. parseInt
                // drops leading zeros, so "07:05" becomes hour 7 and minute 5 and is passed on as
                // "7:5". A value without ":" or with non-numeric parts throws.
                String[] verseTimes = verseTime.split(":");
                int verseMinutes = Integer.parseInt(verseTimes[1]);
                int verseHour = Integer.parseInt(verseTimes[0]);
                appHelper.scheduleAlarm(1, verseHour + ":" + verseMinutes, context, "day", "OftentimesSaying", 1, "verTime");
                // Storing 1 makes the alarm block run only on the first qualifying launch.
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Mostrar la promoción en ciertos inicios
            if ((runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) && appHelper.isAdEligible(context) && ref != null) {
                if (analytics != null) {
                    appHelper.showPromo(analytics, context, this);
                }
            }

        }

        // Barra de acción
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        // Replaces the standard title with a custom view. toolbarTitle is only found in this
        // branch, and the title click listener below uses it, so this screen relies on having a
        // support action bar.
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this); // Menú
            @SuppressLint("InflateParams")
            View customView = inflater.inflate(R.layout.neither_slightly, null);

            // Opciones de la barra de acción
            this.toolbarTitle = (TextView) customView.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            toolbarTitle.setText(getResources().getString(R.string.title));
        }

        // Listado de libros
        booksGrid = (GridView) findViewById(R.id.librosList);
        booksGrid.setTextFilterEnabled(true);

        // Seleccionar la pestaña anteriormente seleccionada
        selectTab(lastTab);

        // Creamos el cursor para obtener los resultados
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // Creamos el adaptador personalizado con resultados de la tabla de libros
        bookAdapter = new RowCursorAdapter(
                this,
                R.layout.people_faith,
                null,
                cursorColumns,
                viewIds,
                0
        ) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // super binds the cursor columns first; the name it wrote is then read back and
                // replaced with its formatted form. This runs on every bind because grid rows are
                // recycled.
                View v = super.getView(position, view, parent);
                TextView bookId = v.findViewById(R.id.zceaseJudah); // id del libro
                TextView bookNameText = v.findViewById(R.id.libro_name); // texto con el nombre del libro
                String bookName = bookNameText.getText().toString(); // nombre del libro original
                bookNameText.setText(appHelper.formatText(bookName, appHelper.getTranslation(context)));
                return v;
            }
        };
        booksGrid.setAdapter(bookAdapter);

        // Evento al hacer clic en el botón
        allBooksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the preference is saved, selectTab sets currentUri and schedules
                // the scroll, and only then does restartLoader build a loader that queries the new
                // URI.
                appHelper.scrollGrid(booksGrid, 1000);
                prefsEditor.putString("lastTab", "allBooks").apply();

                // Seleccionar la pestaña elegida
                selectTab("allBooks");
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        // Evento al hacer clic en el botón
        oldBooksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.scrollGrid(booksGrid, 1000);
                prefsEditor.putString("lastTab", "oldBooks").apply();

                // Seleccionar la pestaña elegida
                selectTab("oldBooks");
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        // Evento al hacer clic en el botón
        newBooksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.scrollGrid(booksGrid, 1000);
                prefsEditor.putString("lastTab", "newBooks").apply();

                // Seleccionar la pestaña elegida
                selectTab("newBooks");
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        // MÉTODO PARA RECONOCER CLIC EN UNA ITEM
        booksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // ID del libro seleccionado
                selectedBookId = (TextView) view.findViewById(R.id.zceaseJudah);
                // The ID is read back from the text bound to zceaseJudah, so a non-numeric value
                // there throws here.
                int clickedBookId = Integer.parseInt(selectedBookId.getText().toString());

                // Nombre del libro seleccionado
                selectedBookName = (TextView) view.findViewById(R.id.libro_name);
                // This is the text after getView formatted it, not the raw "nombre" column.
                String clickedBookName = selectedBookName.getText().toString();

                // apply writes in the background; the saved ID becomes lastBookId the next time
                // onCreate runs.
                prefsEditor.putInt("lastBook", clickedBookId);
                prefsEditor.apply();
                view.setSelected(true);

                // BookActivity receives the numeric ID as "Book" and the displayed name as
                // "BookName".
                Intent mainIntent = new Intent(HomeActivity.this, BookActivity.class);
                mainIntent.putExtra("Book", clickedBookId);
                mainIntent.putExtra("BookName", clickedBookName);
                startActivity(mainIntent);
            }
        });

        // Al tocar el título se muestra la promoción
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context,"Home title","Click","Play");
                    appHelper.showPromo(analytics, context, HomeActivity.this);
                }
            }
        });

        // Capturar evento para paginador
        booksGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeNext() {
                navigatePage("next");
            }

            @Override
            public void onSwipePrevious() {
                navigatePage("prev");
            }

        });

        // The runnable is assigned inside the call, so delayedLoadAd already holds it before
        // onPause or onDestroy can try to remove it.
        handler.postDelayed(delayedLoadAd = new Runnable() {
            @Override
            public void run() {
                adLoader = appHelper.loadAd(context);
            }
        }, 7000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);

        // Opciones del menú
        getMenuInflater().inflate(R.menu.profiteth_praise, menu);
        final MenuItem nightOption = menu.findItem(R.id.menu_night);
        final MenuItem notesOption = menu.findItem(R.id.notes);
        final MenuItem storeOption = menu.findItem(R.id.menu_store);
        final MenuItem videoOption = menu.findItem(R.id.menu_video);

        // Si la configuración no permite mostrar el botón de la tienda
        if (!appHelper.isFeatureEnabled(context, "str")) {
            storeOption.setVisible(false);
        }

        // Si la configuración no permite mostrar el botón de video
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            videoOption.setVisible(false);
        }

        // Título de la opción según el modo actual
        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES)  {
            nightOption.setTitle(getResources().getString(R.string.menu_day));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Cleans up ad state: marks the screen inactive, destroys any interstitial that was
        // loaded, cancels a pending load and writes an empty "ExtraData" into the file named
        // "BiblePreferences".
        super.onDestroy();
        appHelper.setActive(false, this);
        // Establecer los datos por defecto que se desea mostrar al inicio
        extraData = null;
        // Liberar recursos del adLoader
        if (adLoader != null ) {
            adLoader.destroy();
        }
        handler.removeCallbacks(delayedLoadAd);
        getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS).edit().putString("ExtraData","").apply();
    }

    /*
     This hook is called whenever an item in options menu is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;

        // Cases that do their own work return true at once; the rest set i, which is started after
        // the switch.
        switch (item.getItemId()) {
            case R.id.menu_night:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Night");
                }

                // Any mode other than night-off switches night off, and night-off switches it on.
                // recreate() rebuilds the screen in the new mode.
                if (themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                }

                // Define el modo seleccionado
                prefs.edit().putInt("modType", themeMode).apply();

                // Cambiar el tema
                recreate();

                return true;

            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Remove ads");
                }

                // The purchase screen opens only when both the product and merchant IDs are
                // non-empty; otherwise the click is consumed with no effect.
                if (!getResources().getString(R.string.product_id).equals("") && !getResources().getString(R.string.merchant_id).equals("")) {
                    i = new Intent(this, PurchaseActivity.class);
                } else {
                    return true;
                }
                break;

            case R.id.menu_fav:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Favorites");
                }
                i = new Intent(this, CorruptionCometh.class);
                break;

            case R.id.menu_high:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Marked");
                }
                i = new Intent(this, HighlightedActivity.class);
                break;

            case R.id.menu_notes:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Notes");
                }
                i = new Intent(this, RejoiceNail.class);
                break;

            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Settings");
                }
                i = new Intent(this, SettingsActivity.class);
                break;

            case R.id.menu_feedback:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Feedback");
                }
                // EXTRA_EMAIL takes an array of addresses, and the message/rfc822 type limits the
                // chooser to email apps. The subject is the feedback title, a colon and the
                // package name.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                i = Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_client));
                break;

            case R.id.menu_more:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","More apps");
                }
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                i = storeIntent;
                break;

            case R.id.menu_share:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Share app");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The shared text is the share body, a newline, and the app's store listing
                // address built from the package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                i = Intent.createChooser(sendIntent, getResources().getString(R.string.menu_share));
                break;

            case R.id.menu_rateus:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Rate Us");
                }
                appHelper.rateApp(context);
                return true;

            case R.id.menu_store:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Store");
                }
                appHelper.openStore(context,"str");
                return true;

            case R.id.menu_video:
                if (analytics != null) {
                    analytics.logEvent(context,"Home menu","Click","Video");
                }
                appHelper.openStore(context,"vid");
                return true;


        }
        // An item ID not handled above leaves i null, so nothing starts, yet true is still
        // returned and the click counts as handled.
        if (i != null) {
            startActivity(i);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remover la carga del anuncio
        handler.removeCallbacks(delayedLoadAd);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cerrar si así se indica
        if (appHelper.shouldFinish(this)) {
            this.finish();
        }

        // Si el valor recibido está definido
        if (extraData != null && !extraData.equals("")) {
            Intent i = null;
            switch (extraData) {
                case "Favorites":
                    i = new Intent(context, CorruptionCometh.class);
                    break;
                case "Notes":
                    i = new Intent(context, RejoiceNail.class);
                    break;
                case "Daily":
                    i = new Intent(context, EverlastingPossession.class);

                    ArrayList<String> dailyData = appHelper.getDailyData(context);
                    // Obtenemos todos los valores
                    if (dailyData.size() > 0) {
                        int totalVerses = Integer.parseInt(dailyData.get(0));
                        String verseText = dailyData.get(1);
                        int bookId = Integer.parseInt(dailyData.get(2));
                        String bookName = dailyData.get(3);
                        int verseNumber = Integer.parseInt(dailyData.get(4));
                        int chapterNumber = Integer.parseInt(dailyData.get(5));
                        int bookNumber = Integer.parseInt(dailyData.get(6));
                        int imgId = Integer.parseInt(dailyData.get(7));

                        i.putExtra("ChapQuant",totalVerses);
                        i.putExtra("v_text",verseText);
                        i.putExtra("b_name",bookName);
                        i.putExtra("v_number",verseNumber);
                        i.putExtra("c_number",chapterNumber);
                        i.putExtra("b_id",bookId);
                        i.putExtra("imgBg",imgId);
                        i.putExtra("from","daily");
                    }

                    break;
                case "Random":
                    // Opens the same screen as "Daily" but with no extras.
                    i = new Intent(context, EverlastingPossession.class);

                    break;
                case "Settings":
                    i = new Intent(context, SettingsActivity.class);

                    break;
            }

            if (i != null) {
                // Clearing the field and the preference before starting the screen means the same
                // value is not sent again on the next resume. FLAG_ACTIVITY_NEW_TASK is added
                // because the intent is built with the context field.
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Same finish check as onResume, so a pending close is also handled when the screen is
        // started again without being resumed.
        if (appHelper.shouldFinish(this)) {
            finish();
        }
    }

}
