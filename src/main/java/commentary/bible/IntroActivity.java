/*
 * Decides at launch whether to show the six intro pages or go straight to HomeActivity. The intro
 * is skipped when both runtime permissions are held and, from Android M on, the overlay permission
 * is too, or when the stored "neverPermissions" flag is set. Both routes end in openHome, which
 * passes its caller's tag as "Ref" and finishes this activity.
 */
package commentary.bible;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. While the intro's permissions are missing and the user has not said "never", it
 * shows the intro pages; otherwise it goes straight on to the books.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay permission is a separate grant only from API 23, so older devices pass this
        // half automatically.
        boolean granted = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
        if (granted || ActivityHelper.INSTANCE.getAppPreferences(this).getBoolean("neverPermissions", false)) {
            openHome("Splash");
            // Returning before setContentView means the intro layout is never inflated on this
            // route.
            return;
        }
        setContentView(R.layout.activity_intro);
        ViewPager pager = (ViewPager) findViewById(R.id.introPager);
        // The pages are keyed by the integers 0 to 5, so the pager holds six of them.
        pager.setAdapter(new ChapterPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, Arrays.asList(0, 1, 2, 3, 4, 5)));
        findViewById(R.id.introStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome("IntroActivity");
            }
        });
    }

    private void openHome(String ref) {
        startActivity(new Intent(this, HomeActivity.class).putExtra("Ref", ref));
        // Finishing takes the intro off the back stack, so back from home does not land here
        // again.
        finish();
    }
}
