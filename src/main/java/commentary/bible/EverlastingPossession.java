/*
 * Shows one Bible verse over a background image with its reference, lets the user share it as an
 * image, and fills an ad slot below it. The verse comes from intent extras, else from saved
 * instance state, else from a default database row, and onSaveInstanceState writes the same keys
 * back. Ads run as a chain: Facebook native, AdMob native and AdMob banner hand over to one
 * another when they fail or are switched off, sharing adFailureCount, until the count passes six
 * and a web page banner loads instead. Sharing first asks for write-storage permission through
 * EasyPermissions, whose callbacks map request codes back to a share target. onPause, onResume and
 * onDestroy pause, resume and release whichever ad views were created.
 */
package commentary.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the storage-permission result back
 * to onPermissionsGranted or onPermissionsDenied.
 */
public class EverlastingPossession extends BaseActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Set only when the verse was read from the database default; reload then starts the screen
	 * without extras so the default is looked up again. It is not saved in onSaveInstanceState, so
	 * after a restore it is false.
	 */
	private boolean usingDefaultVerse;
	private int bookId;
	private int chapterCount;
	private int chapterNumber;
	private int verseNumber;
	private int backgroundId;
	/**
	 * Name handed to saveShareImage for the shared picture, built in onCreate from the package
	 * name and the verse numbers.
	 */
	private String shareFileName;
	/**
	 * Root view whose bitmap becomes the shared image; onCreate also gives it the background and
	 * the fade-in animation.
	 */
	private RelativeLayout verseImageLayout;
	private String bookName;
	private String verseText;
	/**
	 * The "book chapter:verse" text shown under the verse and handed to saveShareImage.
	 */
	private String reference;
	// Counts failed ad attempts; after six the web banner is used instead.
	private int adFailureCount;
	private LinearLayout adContainer;
	private AdView admobBannerView;
	private UnifiedNativeAdView admobNativeAdView;
	private WebView webView;
	private Context context;
	/**
	 * Layout inflated when an AdMob native ad loads; onCreate sets a default and heightCheckTask
	 * may replace it, and the load callback reads whichever value is current when it fires.
	 */
	private int nativeAdLayoutId;
	/**
	 * Same as nativeAdLayoutId, but for the Facebook native ad.
	 */
	private int fbAdLayoutId;
	/**
	 * Kept as a field so onPause and onDestroy can remove it from the container's queue.
	 */
	private Runnable heightCheckTask;
	/**
	 * Used as 15 when the verse text is sized in onCreate; heightCheckTask later writes 9, 12, 13
	 * or 17 here.
	 */
	private int textSizeLevel;
	/**
	 * Value of the "ref" extra; it decides what back does and is written to the saved state.
	 */
	private String refSource;
	private MediaView admobMediaView;
	private NativeAd fbNativeAd;
	private NativeAdLayout fbAdLayout;
	private LinearLayout fbAdView;
	private NativeAdListener fbAdListener;
	private com.facebook.ads.MediaView fbIconView;
	private com.facebook.ads.MediaView fbMediaView;
	private final AnalyticsHelper analytics;
	private final ActivityHelper helper;

	public EverlastingPossession() {
		this.usingDefaultVerse = false;
		// With the counter starting at 1 and each loader allowing up to 6, an all-failing chain
		// runs Facebook (→2), AdMob native (→3), banner (→4), Facebook (→5), native (→6), banner
		// (→7); the next loader then sees 7 and loads the web banner.
		this.adFailureCount = 1;
		this.analytics = AnalyticsHelper.INSTANCE;
		this.helper = ActivityHelper.INSTANCE;
	}

	/**
	 * Loads an adaptive AdMob banner into adContainer; on load failure it counts the attempt and
	 * passes to Facebook native, closing the loop of the ad chain.
	 */
	private void loadAdmobBanner() {
		if (this.adFailureCount <= 6) {
			// When AdMob is off or there is no container, this hands over to Facebook without
			// counting an attempt.
			if (BibleApplication.admobEnabled
					&& this.adContainer != null) {
				(this.admobBannerView = new AdView(this.getApplicationContext()))
						.setAdSize(this.getBannerAdSize());
				this.admobBannerView.setAdUnitId(this.context
						.getString(R.string.admob_banner));
				// Centres the adaptive banner in the container.
				this.adContainer.setGravity(Gravity.CENTER);
				final AdRequest.Builder builder = new AdRequest.Builder();
				// Location is added to the request only when the application has one.
				if (BibleApplication.location != null) {
					builder.setLocation(BibleApplication.location);
				}
				this.adContainer.addView(this.admobBannerView);
				this.admobBannerView.loadAd(builder.build());
				this.admobBannerView.setAdListener(new AdListener() {
					@Override
					public void onAdClicked() {
						analytics.logEvent(context, "Admob", "Banner", "Click");
					}

					@Override
					public void onAdClosed() {
						analytics.logEvent(context, "Admob", "Banner", "Closed");
					}

					@Override
					public void onAdFailedToLoad(final LoadAdError loadAdError) {
						// The failed banner view is taken out before the next network tries to
						// fill the same container.
						adContainer.removeView(admobBannerView);
						analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
						incrementAdAttempts();
						loadFacebookNative();
					}

					@Override
					public void onAdLeftApplication() {
					}

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdOpened() {
					}
				});
			} else {
				this.loadFacebookNative();
			}
		} else {
			this.loadWebBanner();
		}
	}

	/**
	 * The only place the counter changes; each load error and each disabled-network skip in the
	 * two native loaders calls it.
	 */
	private void incrementAdAttempts() {
		++this.adFailureCount;
	}

	/**
	 * Nothing happens if the image could not be saved (null uri); no chooser is shown. The target
	 * code only pins the intent to one app's package when that app is available, so unknown
	 * codes such as "all" fall through to an open chooser.
	 */
	private void shareImage(final View view, final boolean storage, final String target) {
		// Renders the view to a bitmap and saves it; the storage flag from the caller is passed
		// straight through to saveShareImage.
		final Uri uri = this.helper.saveShareImage(this.context, this.helper.getBitmapFromView(view), storage, this.reference, this.verseText, this.shareFileName, "", true);
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share_text));
			intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_name));
			// Only "wp", "fb" and "ig" can pin a package; any other code leaves the intent open to
			// every app that accepts an image.
			switch (target) {
				case "wp": {
					if (this.helper.isWhatsAppInstalled(this.context)) {
						try {
							if (this.analytics != null) {
								this.analytics.logEvent(this.context, "After", "Share image", "Whatsapp");
							}
							// Once a package is set, the chooser built below lists only that app's
							// targets.
							intent.setPackage("com.whatsapp");
						} catch (ActivityNotFoundException ignored) {
						}
					}
					break;
				}
				case "fb": {
					if (this.helper.isFacebookAdsEnabled(this.context)) {
						if (this.analytics != null) {
							this.analytics.logEvent(this.context, "After", "Share image", "Facebook");
						}
						// The first installed of the four Facebook packages, checked in this
						// order, wins; if none is installed the intent stays open.
						String facebookPackage = null;
						if (this.helper.isPackageInstalled(this.context, "com.facebook.katana")) {
							facebookPackage = "com.facebook.katana";
						} else if (this.helper.isPackageInstalled(this.context, "com.facebook.orca")) {
							facebookPackage = "com.facebook.orca";
						} else if (this.helper.isPackageInstalled(this.context, "com.facebook.android")) {
							facebookPackage = "com.facebook.android";
						} else if (this.helper.isPackageInstalled(this.context, "com.facebook.lite")) {
							facebookPackage = "com.facebook.lite";
						}
						if (facebookPackage != null) {
							intent.setPackage(facebookPackage);
						}
					}
					break;
				}
				case "ig": {
					if (this.helper.isInstagramAvailable(this.context)) {
						try {
							if (this.analytics != null) {
								this.analytics.logEvent(this.context, "After", "Share image", "Instagram");
							}
							intent.setPackage("com.instagram.android");
						} catch (ActivityNotFoundException ignored) {
						}
					}
					break;
				}
				default: {
					break;
				}
			}
			// The chooser is shown for every target, pinned or not, as long as the image was
			// saved.
			this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.share)));
		}
	}

	@SuppressLint({"InflateParams"})
	private void loadAdmobNative() {
		if (this.adFailureCount <= 6) {
			if (BibleApplication.admobEnabled
					&& this.adContainer != null) {
				// Only native ad type 1 uses a native ad; any other value goes straight to the
				// banner without counting an attempt.
				if (this.helper.getNativeAdType(this.context) == 1) {
					final AdLoader adLoader = new AdLoader
							.Builder(this.getApplicationContext(), this.context.getString(R.string.admob_native))
							.forUnifiedNativeAd(new UnifiedNativeAd
									.OnUnifiedNativeAdLoadedListener() {
								@Override
								public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
									// Inflated without a parent and added to the container only
									// after bindAdmobAd has filled it.
									admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
									bindAdmobAd(unifiedNativeAd, admobNativeAdView);
									adContainer.addView(admobNativeAdView);
								}
							}).withAdListener(new AdListener() {
								@Override
								public void onAdClicked() {
									analytics.logEvent(context, "Admob", "Native", "Click");
								}

								@Override
								public void onAdClosed() {
									analytics.logEvent(context, "Admob", "Native", "Closed");
								}

								@Override
								public void onAdFailedToLoad(final LoadAdError loadAdError) {
									adContainer.removeView(admobNativeAdView);
									analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
									incrementAdAttempts();
									// Next step of the chain after a native failure is the AdMob
									// banner.
									loadAdmobBanner();
								}
							})
							.withNativeAdOptions(new NativeAdOptions
									.Builder()
									.setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
									.build())
							.build();
					final AdRequest.Builder builder = new AdRequest.Builder();
					if (BibleApplication.location != null) {
						builder.setLocation(BibleApplication.location);
					}
					adLoader.loadAd(builder.build());
				} else {
					this.loadAdmobBanner();
				}
			} else {
				// AdMob off or no container counts as a failed attempt and hands over to Facebook.
				this.incrementAdAttempts();
				this.loadFacebookNative();
			}
		} else {
			this.loadWebBanner();
		}
	}

	private AdSize getBannerAdSize() {
		final Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(outMetrics);
		// The width is converted to dp for the adaptive size; for example 1080 px at density 2.625
		// gives 411 dp.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
	}

	private void loadFacebookNative() {
		if (this.adFailureCount <= 6) {
			if (this.helper.isFacebookAdsEnabled(this)
					&& BibleApplication.facebookEnabled
					&& this.adContainer != null) {
				// Each call creates a new NativeAd and replaces the field, so onDestroy releases
				// only the latest one.
				this.fbNativeAd = new NativeAd(this, this.getString(R.string.fb_native));
				this.fbAdListener = new NativeAdListener() {
					@Override
					public void onAdClicked(final Ad ad) {
						analytics.logEvent(context, "Facebook", "Native", "Click");
					}

					@Override
					public void onAdLoaded(final Ad ad) {
						if (fbNativeAd != null) {
							// Clears any earlier registration before the ad is bound to freshly
							// inflated views.
							fbNativeAd.unregisterView();
							// The Facebook ad goes into its own container in the activity layout,
							// not into adContainer.
							fbAdLayout = findViewById(R.id.native_banner_ad_container);
							fbAdLayout.setVisibility(View.VISIBLE);
							// Inflated with attachToRoot false so the layout params come from
							// fbAdLayout; the view is added explicitly below.
							fbAdView = (LinearLayout) LayoutInflater.from(EverlastingPossession.this).inflate(fbAdLayoutId, fbAdLayout, false);
							if (fbAdView != null && fbAdLayout != null) {
								fbAdLayout.addView(fbAdView);
								fbIconView = fbAdView.findViewById(R.id.native_ad_icon);
								final TextView titleView = fbAdView.findViewById(R.id.native_ad_title);
								final TextView bodyView = fbAdView.findViewById(R.id.native_ad_body);
								fbMediaView = fbAdView.findViewById(R.id.native_ad_media);
								final Button callToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);
								titleView.setText(fbNativeAd.getAdvertiserName());
								bodyView.setText(fbNativeAd.getAdBodyText());
								callToAction.setText(fbNativeAd.getAdCallToAction());
								final LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
								final AdOptionsView adOptionsView = new AdOptionsView(EverlastingPossession.this, fbNativeAd, fbAdLayout);
								adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary));
								adOptionsView.setSingleIcon(true);
								adOptionsView.setIconSizeDp(15);
								// Old views are removed first so repeated loads don't stack
								// several AdChoices icons.
								adChoicesContainer.removeAllViews();
								adChoicesContainer.addView(adOptionsView, 0);
								final ArrayList<View> clickableViews = new ArrayList<>();
								clickableViews.add(fbIconView);
								clickableViews.add(titleView);
								clickableViews.add(bodyView);
								clickableViews.add(callToAction);
								// Registers the whole ad view with its media and icon views; only
								// the icon, title, body and button are listed as clickable.
								fbNativeAd.registerViewForInteraction(fbAdView, fbMediaView, fbIconView, clickableViews);
							}
						} else {
							// This path moves on to AdMob native without counting an attempt.
							analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
							adContainer.removeView(fbAdView);
							loadAdmobNative();
						}
					}

					@Override
					public void onError(final Ad ad, final AdError adError) {
						analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
						adContainer.removeView(fbAdView);
						// An error counts as an attempt and passes to AdMob native, the next step
						// of the chain.
						incrementAdAttempts();
						loadAdmobNative();
					}

					@Override
					public void onLoggingImpression(final Ad ad) {
					}

					@Override
					public void onMediaDownloaded(final Ad ad) {
					}
				};
				// The listener is attached through the load config, so loading starts only once
				// every callback above is in place.
				this.fbNativeAd.loadAd(this.fbNativeAd.buildLoadAdConfig().withAdListener(this.fbAdListener).build());
			} else {
				this.incrementAdAttempts();
				this.loadAdmobNative();
			}
		} else {
			this.loadWebBanner();
		}
	}

	/**
	 * Request codes passed in here must match the cases in onPermissionsDenied and onPermissionsGranted. 12 is "all", 13 is "fb", 14 is
	 * "wp" and 15 is "ig".
	 */
	private PermissionRequest buildPermissionDialog(final int requestCode, final String permission) {
		// The rationale text, the two button labels and the theme set here are used when
		// EasyPermissions shows its explanation dialog.
		final PermissionRequest.Builder builder = new PermissionRequest.Builder(this, requestCode, permission);
		builder.setRationale(this.context.getString(R.string.no_permission));
		builder.setPositiveButtonText(this.context.getString(R.string.exit_yes));
		builder.setNegativeButtonText(this.context.getString(R.string.exit_no));
		builder.setTheme(R.style.popupRationaleStyle);
		return builder.build();
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	private void loadWebBanner() {
		// Offline, nothing is shown and the iframe view keeps its layout visibility.
		if (this.helper.isOnline(this)) {
			this.webView = this.findViewById(R.id.iframe_view);
			if (this.webView != null) {
				this.webView.setVisibility(View.VISIBLE);
				// Hardware layering from KitKat on; older versions render the view in software.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				final WebSettings settings = this.webView.getSettings();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Third-party cookies are turned on only from Lollipop, where this
					// CookieManager call exists.
					CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
				}
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setLoadWithOverviewMode(true);
				settings.setPluginState(WebSettings.PluginState.ON);
				settings.setAppCacheEnabled(true);
				settings.setDomStorageEnabled(true);
				settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				settings.setSupportMultipleWindows(true);
				this.webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
						// Web and market links are opened through helper.openUrl and the WebView
						// stays on the banner; any other URL loads inside the WebView.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
							helper.openUrl(context, url);
							return true;
						}
						return false;
					}
				});
				this.webView.loadUrl(this.getResources().getString(R.string.server_url) + "a/" + this.getPackageName() + ".banner.html");
			}
		}
	}

	/**
	 * Assigns the asset views of the inflated layout, fills them from the ad, and registers the ad
	 * with the view last, once every asset view is set.
	 */
	private void bindAdmobAd(final UnifiedNativeAd unifiedNativeAd, final UnifiedNativeAdView unifiedNativeAdView) {
		unifiedNativeAdView.setMediaView(this.admobMediaView = unifiedNativeAdView.findViewById(R.id.admobnativead_media));
		unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.appinstall_headline));
		unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.appinstall_body));
		unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.appinstall_call_to_action));
		unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.appinstall_app_icon));
		// Without an icon the first ad image is used in its place; with neither, the icon view
		// keeps whatever the layout gave it.
		if (unifiedNativeAd.getIcon() == null) {
			final List<com.google.android.gms.ads.formats.NativeAd.Image> images = unifiedNativeAd.getImages();
			if (images.size() > 0) {
				((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(images.get(0).getDrawable());
			}
		} else {
			((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
		}
		((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
		if (unifiedNativeAd.getBody() == null) {
			// INVISIBLE hides the body but keeps its space so the layout does not shift.
			unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
		} else {
			unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
			((TextView) unifiedNativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
		}
		if (unifiedNativeAd.getCallToAction() == null) {
			unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
		} else {
			unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
		}
		// The media view was found and stored in the field at the top, so onDestroy can clear it
		// later.
		this.admobMediaView.setMediaContent(unifiedNativeAd.getMediaContent());
		this.admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		unifiedNativeAdView.setNativeAd(unifiedNativeAd);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Routes the up arrow through onBackPressed so it follows the same "ref" rule as the back
		// key.
		this.onBackPressed();
		return true;
	}

	public void afterClick(final View view) {
		// Dispatches by the clicked view's id; ids not listed do nothing.
		switch (view.getId()) {
			case R.id.imgVerse:
			case R.id.bibleName: {
				// Tapping the verse image or the app name opens HomeActivity without finishing
				// this screen.
				this.startActivity(new Intent(this, HomeActivity.class));
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			}
			case R.id.btn_reload: {
				final Intent intent = new Intent(this, EverlastingPossession.class);
				// CLEAR_TOP makes the reload replace this screen rather than stack a copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Extras go along only when the verse came from an intent or saved state; with the
				// default verse none are sent, so onCreate reads the database default again.
				if (!this.usingDefaultVerse) {
					intent.putExtra("ChapQuant", this.chapterCount);
					intent.putExtra("v_text", this.verseText);
					intent.putExtra("b_name", this.bookName);
					intent.putExtra("v_number", this.verseNumber);
					intent.putExtra("c_number", this.chapterNumber);
					intent.putExtra("b_id", this.bookId);
					// The background comes from helper.getBackgroundId, not from the backgroundId
					// field this screen was started with.
					intent.putExtra("imgBg", this.helper.getBackgroundId(this.context));
				}
				this.startActivity(intent);
				// This instance is finished right after the new one is started, so only the
				// reloaded screen stays.
				this.finish();
				this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			case R.id.btn_share: {
				// With the permission held, the image is shared at once with storage true;
				// otherwise the request is made and sharing continues in the permission callbacks
				// under the same target.
				if (EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					this.shareImage(this.verseImageLayout, true, "all");
					break;
				}
				EasyPermissions.requestPermissions(this.buildPermissionDialog(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				break;
			}
			case R.id.btn_face: {
				if (EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					this.shareImage(this.verseImageLayout, true, "fb");
					break;
				}
				EasyPermissions.requestPermissions(this.buildPermissionDialog(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				break;
			}
			case R.id.btn_ig: {
				if (EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					this.shareImage(this.verseImageLayout, true, "ig");
					break;
				}
				EasyPermissions.requestPermissions(this.buildPermissionDialog(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				break;
			}
			case R.id.btn_whats: {
				if (EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					this.shareImage(this.verseImageLayout, true, "wp");
					break;
				}
				EasyPermissions.requestPermissions(this.buildPermissionDialog(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public void onPermissionsDenied(final int requestCode, final List<String> perms) {
		// A denial still shares, with storage false; the request code picks the same target the
		// button asked for.
		this.analytics.logEvent(this.context, "Permission", "Write external", "Denied");
		switch (requestCode) {
			case 15: {
				this.shareImage(this.verseImageLayout, false, "ig");
				break;
			}
			case 14: {
				this.shareImage(this.verseImageLayout, false, "wp");
				break;
			}
			case 13: {
				this.shareImage(this.verseImageLayout, false, "fb");
				break;
			}
			case 12: {
				this.shareImage(this.verseImageLayout, false, "all");
				break;
			}
			default: {
			}
		}
	}

	@Override
	public void onPermissionsGranted(final int requestCode, final List<String> perms) {
		// Shares with storage false as well; only the logged label differs from
		// onPermissionsDenied.
		this.analytics.logEvent(this.context, "Permission", "Write external", "Granted");
		switch (requestCode) {
			case 15: {
				this.shareImage(this.verseImageLayout, false, "ig");
				break;
			}
			case 14: {
				this.shareImage(this.verseImageLayout, false, "wp");
				break;
			}
			case 13: {
				this.shareImage(this.verseImageLayout, false, "fb");
				break;
			}
			case 12: {
				this.shareImage(this.verseImageLayout, false, "all");
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With no "ref" extra (null or empty), back reopens HomeActivity. With a "ref", the screen
		// only finishes.
		if (this.refSource == null || this.refSource.equals("")) {
			final Intent intent = new Intent(this, HomeActivity.class);
			// NEW_TASK with CLEAR_TOP brings back an existing HomeActivity and clears anything
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		// Runs in both cases, so back always closes this screen.
		this.finish();
	}

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// The title bar has to be removed before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		// Lollipop and later use one layout, older versions the other.
		this.setContentView((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.poverty_behold : R.layout.thirty_firstling);
		final androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
		// Window setup runs after setContentView, once the content exists.
		this.helper.setupWindow(this, this.getWindow());
		this.verseImageLayout = this.findViewById(R.id.verseImg);
		this.adContainer = this.findViewById(R.id.afterAds);
		final KnowledgeManna verseTitle = this.findViewById(R.id.verseTitle);
		final TextView verseReference = this.findViewById(R.id.verseNumber);
		final TextView packageNameView = this.findViewById(R.id.pkgName);
		packageNameView.setText(this.context.getPackageName());
		this.nativeAdLayoutId = R.layout.ammon_which;
		this.fbAdLayoutId = R.layout.shouted_priests;
		// Defaults used until heightCheckTask runs; the verse below is sized with level 15.
		this.textSizeLevel = 15;
		if (actionBar != null) {
			actionBar.hide();
		}
		if (this.analytics != null) {
			this.analytics.logScreenView(this, "After");
		}
		final SharedPreferences preferences = this.helper.getAppPreferences(this.context);
		final boolean purchased = preferences.getBoolean("isPurchased", false);
		final boolean noBanner = preferences.getBoolean("noBanner", false);
		// Ads are skipped entirely when offline, when "noBanner" is set, or after a purchase.
		if (this.helper.isOnline(this.context) && !noBanner && !purchased) {
			// Ad system 3 loads the web banner, 2 starts at AdMob native, 1 and 0 start at
			// Facebook native; any other value loads no ad.
			switch (this.helper.getAdSystem(this)) {
				case 3: {
					this.loadWebBanner();
					break;
				}
				case 2: {
					this.loadAdmobNative();
					break;
				}
				case 1: {
					this.loadFacebookNative();
					break;
				}
				case 0: {
					// System 0 empties the container before starting the chain.
					if (this.adContainer != null) {
						this.adContainer.removeAllViews();
					}
					this.loadFacebookNative();
					break;
				}
			}
		}
		// Intent extras take precedence; the saved bundle is read only when the intent has none.
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.verseText = extras.getString("v_text");
			this.bookName = extras.getString("b_name");
			this.verseNumber = extras.getInt("v_number");
			this.chapterNumber = extras.getInt("c_number");
			this.bookId = extras.getInt("b_id");
			this.chapterCount = extras.getInt("ChapQuant");
			this.backgroundId = extras.getInt("imgBg");
			this.refSource = extras.getString("ref");
			extras.getString("from");
		} else if (bundle != null) {
			this.verseText = bundle.getString("v_text");
			this.bookName = bundle.getString("b_name");
			this.verseNumber = bundle.getInt("v_number");
			this.chapterNumber = bundle.getInt("c_number");
			this.bookId = bundle.getInt("b_id");
			this.chapterCount = bundle.getInt("ChapQuant");
			this.backgroundId = bundle.getInt("imgBg");
			this.refSource = bundle.getString("ref");
		} else {
			// With neither extras nor saved state, the verse comes from the database default row.
			this.usingDefaultVerse = true;
			final BibleDatabase bibleDatabase = new BibleDatabase(this.context);
			bibleDatabase.open();
			final ArrayList<String> verseRow = bibleDatabase.getDefaultVerse();
			// Row layout: 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text. An empty row
			// leaves every field at its default.
			if (verseRow.size() > 0) {
				this.verseText = verseRow.get(4);
				this.bookName = verseRow.get(3);
				this.verseNumber = Integer.parseInt(verseRow.get(0));
				this.chapterNumber = Integer.parseInt(verseRow.get(2));
				this.bookId = Integer.parseInt(verseRow.get(1));
				// The chapter count is looked up separately from the book id of the row.
				this.chapterCount = bibleDatabase.getChapterCount(this.bookId);
				this.backgroundId = this.helper.getBackgroundId(this.context);
			}
			bibleDatabase.close();
		}
		// Numbers are joined without separators: book 43, chapter 3, verse 16 gives
		// "<package>_43316".
		this.shareFileName = this.getPackageName() + "_" + this.bookId + this.chapterNumber + this.verseNumber;
		this.verseImageLayout.setBackground(this.helper.getBackgroundDrawable(this.context, this.backgroundId));
		this.verseImageLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		final String quotedText = "\"" + this.verseText + "\"";
		// For example book "John", chapter 3, verse 16 gives "John 3:16".
		this.reference = this.bookName + " " + this.chapterNumber + ":" + this.verseNumber;
		// Size is chosen by the helper from level 15 and the quoted text, quotes included.
		verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.helper.getTextSize(this.textSizeLevel, quotedText));
		verseTitle.setText(quotedText);
		verseReference.setText(this.reference);
		verseTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Tapping the verse or its reference opens the chapter with the same arguments.
				helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});
		verseReference.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});
		// Picks the ad layouts and text size level from the ad container's height.
		this.heightCheckTask = new Runnable() {
			@Override
			public void run() {
				// Height in dp picks the set: 120 gives the first branch, 170 the second, 195 the
				// last else (only 191–200 reach it), 250 the third.
				final int height = helper.pxToDp(context, adContainer.getHeight());
				if (height <= 150) {
					nativeAdLayoutId = R.layout.daughter_gedaliah;
					fbAdLayoutId = R.layout.answered_iniquity;
					textSizeLevel = 9;
				} else if (height > 150 && height <= 190) {
					nativeAdLayoutId = R.layout.ammon_which;
					fbAdLayoutId = R.layout.shouted_priests;
					textSizeLevel = 12;
				} else if (height <= 190 || height > 200) {
					textSizeLevel = 17;
					nativeAdLayoutId = R.layout.benaiah_breaches;
					fbAdLayoutId = R.layout.spoiled_thereof;
				} else {
					nativeAdLayoutId = R.layout.tabernacle_grieveth;
					fbAdLayoutId = R.layout.mightest_brought;
					textSizeLevel = 13;
				}
			}
		};
		// Posted rather than run now because in onCreate the container has not been measured yet
		// and getHeight would return 0.
		this.adContainer.post(this.heightCheckTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.admobNativeAdView != null) {
			// Each ad object is released only if this run created it.
			this.admobNativeAdView.destroy();
		}
		if (this.admobBannerView != null) {
			this.admobBannerView.destroy();
		}
		if (this.webView != null) {
			this.webView.destroy();
		}
		if (this.admobMediaView != null) {
			this.admobMediaView.removeAllViews();
		}
		if (this.adContainer != null) {
			// Stops heightCheckTask from running on a destroyed screen if it is still queued.
			this.adContainer.removeCallbacks(this.heightCheckTask);
		}
		if (this.adContainer != null) {
			this.adContainer.removeAllViews();
		}
		if (this.fbNativeAd != null) {
			// Fields are nulled after release so the finished activity no longer holds the ad
			// objects.
			this.fbNativeAd.destroy();
			this.fbNativeAd.unregisterView();
			this.fbNativeAd = null;
		}
		if (this.fbAdLayout != null) {
			this.fbAdLayout.removeAllViews();
			this.fbAdLayout = null;
		}
		if (this.fbAdListener != null) {
			this.fbAdListener = null;
		}
		if (this.fbIconView != null) {
			this.fbIconView.destroy();
		}
		if (this.fbMediaView != null) {
			this.fbMediaView.destroy();
		}
	}

	@Override
	public void onPause() {
		// The web banner is paused only when online and only if it was created; the AdMob banner
		// is paused whenever it exists.
		if (this.helper.isOnline(this) && this.webView != null) {
			this.webView.onPause();
		}
		if (this.admobBannerView != null) {
			this.admobBannerView.pause();
		}
		if (this.adContainer != null) {
			// A height check still queued is dropped on pause as well as on destroy.
			this.adContainer.removeCallbacks(this.heightCheckTask);
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		// Mirrors onPause: the banner resumes whenever it exists, the web view only when online.
		if (this.admobBannerView != null) {
			this.admobBannerView.resume();
		}
		if (this.helper.isOnline(this) && this.webView != null) {
			this.webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Keys match those read from the saved bundle in onCreate, so a recreated screen shows the
		// same verse, background and back behaviour.
		bundle.putInt("ChapQuant", this.chapterCount);
		bundle.putString("v_text", this.verseText);
		bundle.putString("b_name", this.bookName);
		bundle.putInt("v_number", this.verseNumber);
		bundle.putInt("c_number", this.chapterNumber);
		bundle.putInt("b_id", this.bookId);
		bundle.putInt("imgBg", this.backgroundId);
		bundle.putString("ref", this.refSource);
	}
}
