package commentary.bible;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What every screen of the app is built on.
 */
public class BaseActivity extends AppCompatActivity {
}
