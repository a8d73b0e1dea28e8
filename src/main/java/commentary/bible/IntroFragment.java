/*
 * Onboarding slide that shows one permission step per page. The page index picks a title,
 * description, icon and background from four parallel arrays, and the title decides which step the
 * button or icon runs: location, phone state, overlay, or a device autostart screen. Permission
 * requests go through EasyPermissions with request code 25 for location and 35 for phone state.
 * Their results are logged, and a location grant starts updates through LocationHelper. Swiping
 * also runs steps: a page that becomes visible first performs the action queued on
 * BibleApplication, then queues its own title for the next page.
 */
package commentary.bible;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationListener {

    /**
     * The four arrays are indexed together by position, so they must keep the same length and
     * order. Position 0 is the intro page and 5 the finish page, and the switches below compare
     * against these string ids.
     */
    private static final int[] titleIds = new int[]{R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title, R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
    private static final int[] descriptionIds = new int[]{R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
    private static final int[] iconIds = new int[]{R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state, R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
    private static final int[] backgroundIds = new int[]{R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg};
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;
    private LocationHelper locationHelper;
    private SharedPreferences preferences;
    private int position;
    private Context context;
    /**
     * String resource id of a queued step, read from BibleApplication in onCreate. 0 matches no
     * step, so running it does nothing.
     */
    private int pendingAction = 0;
    private Runnable pendingRunnable;
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Page index and count go into the arguments so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static IntroFragment newInstance(int position, int quantity) {
        IntroFragment frag = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        frag.setArguments(args);
        return frag;
    }

    /**
     * With coarse location already granted, this starts updates on the shared LocationHelper with
     * this fragment as listener. Otherwise it requests the permission with code 25, and
     * onPermissionsGranted calls back here to start the updates.
     */
    private void requestLocationPermission() {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationHelper = LocationHelper.getInstance();
            locationHelper.startUpdates(context, this);
        } else
            EasyPermissions.requestPermissions(
                    appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * Runs the step for a title id, called with the action queued by an earlier page. It does the
     * same as runStep, except that the overlay result is not logged.
     */
    private void performStep(int step) {
        switch (step) {
            case R.string.autostart_title:
                // Tries each known autostart intent in order and opens only the first one that
                // resolves on this device. The inner break ends the loop and the outer one leaves
                // the switch. If none resolves, nothing is opened or saved.
                for (Intent intent : appHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if (preferences != null)
                            preferences.edit().putInt("chinesePermission", 1).apply();

                        // Marks in both the app preferences and the default preferences that the
                        // autostart screen was opened.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                appHelper.requestOverlayPermission(context, this);
                break;
        }
    }

    /**
     * When the permission is already held, no request is made and no result callback follows.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(
                    appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the updates that requestLocationPermission may have started.
        if (locationHelper != null) locationHelper.stopUpdates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // position is set in onCreate, which runs before this, so it indexes the slide's own
        // entries; a value outside 0 to 5 would throw.
        view.setBackground(requireActivity().getDrawable(backgroundIds[position]));

        TextView titleView = (TextView) view.findViewById(R.id.subTitle);
        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        ImageView imageView = (ImageView) view.findViewById(R.id.logoIcon);

        titleView.setText(titleIds[position]);
        descriptionView.setText(descriptionIds[position]);
        imageView.setImageResource(iconIds[position]);

        final TextView allowButton = (TextView) view.findViewById(R.id.allowButton);
        if (allowButton != null) {
            // The intro page hides the button. The finish page relabels it as the opt-out, which
            // the click handler recognises by its text.
            if (titleIds[position] == R.string.permissions_subtitle)
                allowButton.setVisibility(View.GONE);
            else if (titleIds[position] == R.string.finish_title) {
                allowButton.setText(getString(R.string.never_permission));
            }
        }

        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the last page the button opts out of all permissions after confirmation
                    if (allowButton.getText().toString().equals(context.getText(R.string.never_permission).toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        builder.setTitle(context.getString(R.string.are_you_sure));
                        builder.setMessage(context.getString(R.string.never_permission_body));
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The opt-out is stored as neverPermissions in app preferences;
                                // the negative button only closes the dialog.
                                if (preferences != null)
                                    preferences.edit().putBoolean("neverPermissions", true).apply();

                                analytics.logEvent(context, "Intro", "Click", "Never permissions");
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.exit_no), null);
                        builder.show();
                    } else
                        runStep(position);
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon runs the step even on the intro and finish pages, where no case matches
                // and nothing happens.
                runStep(position);
            }
        });
    }

    /**
     * The parameter shadows the field, and both callers pass the field. The overlay case logs
     * Granted only when requestOverlayPermission returns true.
     */
    public void runStep(int position) {
        handler.removeCallbacks(pendingRunnable);

        switch (titleIds[position]) {
            case R.string.autostart_title:
                for (Intent intent : appHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if (preferences != null)
                            preferences.edit().putInt("chinesePermission", 1).apply();

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                if (appHelper.requestOverlayPermission(context, this))
                    analytics.logEvent(context, "Permission", "Overlay", "Granted");
                break;
        }
    }

    /**
     * Request codes match those given to buildPermissionRequest. Any denial, including one with
     * another code, shows the no-permission toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        Toast toast = Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overlays are checked only on API 23 and later, where Settings.canDrawOverlays exists.
        // Any returning activity result shows the toast while overlays are not allowed, whatever
        // its request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast toast = Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG);
                toast.show();
            }
    }

    @Override
    public void onLocationReceived(LocationResult result) {

        // LocationHelper also writes this same field right after calling this listener.
        if (result != null)
            BibleApplication.location = result.getLastLocation();

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        switch (requestCode) {
            case 25:
                // Called again so that, now that the permission is granted, location updates
                // start.
                requestLocationPermission();
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every handler uses this cached context. If it is null, preferences stays null too, and
        // each preference write checks for that.
        context = getContext();
        if (context != null) preferences = appHelper.getAppPreferences(context);
        // Kept on the Application so that the separately created page fragments share it. It is
        // the value at creation, and setUserVisibleHint does not read it again.
        pendingAction = ((BibleApplication) requireActivity().getApplication()).getPendingAction();
        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            int total = getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards system permission results to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dwellest_business, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pendingRunnable);
        // Clears the queued step both locally and app-wide, so no step queued by earlier pages
        // runs after this page is destroyed.
        pendingAction = 0;
        ((BibleApplication) requireActivity().getApplication()).setPendingAction(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Wait for the user to come here until running their choice from the previous page
        if (isVisibleToUser && position > 0) {

            // Runs the queued step before queuing this page's own, so a step runs only when the
            // user moves on from its page. For example, leaving the location page queues
            // location_title, and showing the phone page then requests location and queues
            // phone_state_title.
            performStep(pendingAction);

            // The finish title matches no case, so the step queued by the page before it stays
            // queued.
            switch (titleIds[position]) {
                case R.string.location_title:
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.location_title);
                    break;
                case R.string.phone_state_title:
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.phone_state_title);
                    break;
                case R.string.overlay_title:
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.overlay_title);
                    break;
                case R.string.autostart_title:
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.autostart_title);
                    break;
            }
        }
    }

    private static class WeakHandler extends Handler {

        private final WeakReference<IntroFragment> mFragment;

        public WeakHandler(IntroFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }
    }

}
