/*
 * Creates and reads a SQLite store of books, verses and extra rows, filled once from a
 * tab-separated raw resource when the database file is first created. Every read goes through
 * query, which binds each argument as a string and loads the rows at once. text builds on query
 * and returns the first column of the first row, or null. Every write to verses goes through
 * update by _id, which marking, favourites and notes share. onCreate also records how many book
 * lines it read under "bookTotal" in the app preferences.
 */
package commentary.bible;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible, its headings and commentary (table extra, tipo H or C), and the user's marks,
 * favourites (verses.fav) and notes. Built on first use from res/raw/bible_sample.txt.
 * A book index is the book id.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    /**
     * Columns shared by the favourites, highlights and notes queries; getNotes appends bis, notas
     * and date after these six, so their positions must stay fixed.
     */
    private static final String ROW = "SELECT _id, texto, numero, capitulo, libro, mark";
    private final Context context;

    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY, nombre TEXT)");
        db.execSQL("CREATE TABLE verses (_id INTEGER PRIMARY KEY, libro INTEGER, capitulo INTEGER, numero INTEGER,"
                + " texto TEXT, mark INTEGER DEFAULT 0, bis INTEGER DEFAULT 0, fav INTEGER DEFAULT 0, notas TEXT, date TEXT)");
        db.execSQL("CREATE TABLE extra (tipo TEXT, libro INTEGER, capitulo INTEGER, numero INTEGER, texto TEXT)");
        // Counts only the "B" lines, and the count is stored as bookTotal once the file is read.
        int books = 0;
        // SQLiteOpenHelper runs onCreate inside one transaction.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.bible_sample), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // A book line such as "B\t1\tGenesis" splits into three fields, and copyOfRange(f,
                // 1, 3) binds the id and the name.
                String[] f = line.split("\t");
                if (line.startsWith("B")) {
                    db.execSQL("INSERT INTO books (_id, nombre) VALUES (?, ?)", Arrays.copyOfRange(f, 1, 3));
                    books++;
                } else if (line.startsWith("V")) {
                    // Fields 1 to 5 are the book, chapter, number, bis and text; mark and fav keep
                    // their defaults, and notas and date stay null.
                    db.execSQL("INSERT INTO verses (libro, capitulo, numero, bis, texto) VALUES (?, ?, ?, ?, ?)",
                            Arrays.copyOfRange(f, 1, 6));
                } else if (line.startsWith("H") || line.startsWith("C")) {
                    // The whole split line is bound, so a heading or comment line needs exactly
                    // five fields, and its leading letter becomes tipo. Lines starting with any
                    // other letter are skipped.
                    db.execSQL("INSERT INTO extra (tipo, libro, capitulo, numero, texto) VALUES (?, ?, ?, ?, ?)", f);
                }
            }
        } catch (IOException e) {
            // Throwing ends the creation transaction without success, so the tables and the rows
            // inserted so far are rolled back.
            throw new RuntimeException(e);
        }
        // This is the same preferences file that ActivityHelper.getAppPreferences reads; apply
        // writes it in the background.
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("bookTotal", books).apply();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // The first call creates the database and so runs the whole import.
        getWritableDatabase();
    }

    /** Rows are read at once, so a cursor stays usable after close(). */
    private Cursor query(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // rawQuery takes only string arguments, so book 3 is bound as "3".
            a[i] = String.valueOf(args[i]);
        }
        Cursor c = getWritableDatabase().rawQuery(sql, a);
        c.getCount();
        return c;
    }

    private String text(String sql, Object... args) {
        try (Cursor c = query(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public Cursor getBooks(int from, int to) {
        return query("SELECT _id, nombre FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id", from, to);
    }

    public Cursor getChapters(int book) {
        // Returns one row per chapter; the smallest verse _id of each chapter serves as that row's
        // _id.
        return query("SELECT MIN(_id) AS _id, capitulo FROM verses WHERE libro = ? GROUP BY capitulo ORDER BY capitulo", book);
    }

    /** The last chapter number; the sample's chapters of a book run from 1 without gaps. */
    public int getChapterCount(int book) {
        String n = text("SELECT MAX(capitulo) FROM verses WHERE libro = ?", book);
        // A book with no verses gives a null MAX, which becomes 0.
        return n == null ? 0 : Integer.parseInt(n);
    }

    public Cursor getVerses(int book, int chapter) {
        return query("SELECT _id, numero, texto, mark, bis FROM verses WHERE libro = ? AND capitulo = ? ORDER BY numero", book, chapter);
    }

    public Cursor searchVerses(int book, int chapter, String text) {
        return query("SELECT _id, numero, texto, mark, bis FROM verses WHERE libro = ? AND capitulo = ? AND texto LIKE ?"
                + " ORDER BY numero", book, chapter, "%" + text + "%");
    }

    public Cursor getVerse() {
        // The cursor is returned already on its first row and is not closed here, so the caller
        // must close it.
        Cursor c = query("SELECT texto, numero FROM verses ORDER BY _id LIMIT 1");
        c.moveToFirst();
        return c;
    }

    public ArrayList<String> getDefaultVerse() {
        ArrayList<String> row = new ArrayList<>();
        try (Cursor c = query("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto FROM verses v"
                + " JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1")) {
            if (c.moveToFirst()) {
                // Columns 0 to 3 are the verse number, book id, chapter and book name. The text
                // then loses its tags, so "<i>Jesus</i> wept" gives "Jesus wept". When there are
                // no verses the list stays empty.
                for (int i = 0; i < 4; i++) {
                    row.add(c.getString(i));
                }
                row.add(c.getString(4).replaceAll("<[^>]*>", ""));
            }
        }
        return row;
    }

    public Cursor getFavorites() {
        return query(ROW + " FROM verses WHERE fav = 1 ORDER BY _id");
    }

    public Cursor getHighlights() {
        return query(ROW + " FROM verses WHERE mark <> 0 ORDER BY _id");
    }

    public Cursor getNotes() {
        // Notes come newest first; the "yyyy-MM-dd HH:mm" format sorts correctly as plain text.
        return query(ROW + ", bis, notas, date FROM verses WHERE notas IS NOT NULL ORDER BY date DESC, _id");
    }

    public String getBookName(int id) {
        String name = text("SELECT nombre FROM books WHERE _id = ?", id);
        return name == null ? "" : name;
    }

    public int getBookIndex(int bookId) {
        return bookId;
    }

    public String getHeading(int bookIndex, int chapter, int verse) {
        return text("SELECT texto FROM extra WHERE tipo = 'H' AND libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    public String getComment(int bookIndex, int chapter, int verse) {
        return text("SELECT texto FROM extra WHERE tipo = 'C' AND libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    public String getNote(int bookIndex, int chapter, int verse) {
        return text("SELECT notas FROM verses WHERE libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    private boolean update(String id, ContentValues values) {
        // True only when a row with that _id was changed.
        return getWritableDatabase().update("verses", values, "_id = ?", new String[]{id}) > 0;
    }

    public boolean markVerse(String id, int colour) {
        ContentValues v = new ContentValues();
        v.put("mark", colour);
        return update(id, v);
    }

    public boolean isFavorite(String id) {
        // An unknown id returns null, and a fav of 0 returns "0", so both read as false.
        return "1".equals(text("SELECT fav FROM verses WHERE _id = ?", id));
    }

    public boolean toggleFavorite(String id) {
        // Reads the flag and writes the opposite, then returns the new state whether or not update
        // found the row.
        boolean add = !isFavorite(id);
        ContentValues v = new ContentValues();
        v.put("fav", add ? 1 : 0);
        update(id, v);
        return add;
    }

    public String getVerseNote(int verseId) {
        return text("SELECT notas FROM verses WHERE _id = ?", verseId);
    }

    public boolean saveNote(int verseId, String note) {
        // A blank or null note clears both notas and date, which drops the verse from getNotes.
        boolean empty = note == null || note.trim().isEmpty();
        ContentValues v = new ContentValues();
        v.put("notas", empty ? null : note);
        // Locale.US keeps the digits ASCII, so the text order that getNotes relies on holds.
        v.put("date", empty ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        return update(String.valueOf(verseId), v);
    }
}
