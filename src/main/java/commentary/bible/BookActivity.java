package commentary.bible;

import android.os.Bundle;

/**
 * One book's chapter grid. The screen closes as soon as the grid is gone, so back from the grid,
 * or from the chapter it opened, returns to the books.
 */
public class BookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int book = getIntent().getIntExtra("Book", 1);
        String bookName = getIntent().getStringExtra("BookName");
        setTitle(bookName);
        BibleDatabase db = new BibleDatabase(this);
        db.open();
        int chapterCount = db.getChapterCount(book);
        db.close();
        new ChapterListDialog(this).showChapterDialog(book, chapterCount, bookName);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            finish();
        }
    }
}
