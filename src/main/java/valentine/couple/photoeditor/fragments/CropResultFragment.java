/*
 * Builds the editing screen that places a cropped photo inside a downloadable theme, where a theme
 * is a folder holding frame.png, mask.png and smallpreview.jpg under external storage. On creation
 * it loads theme records from the database, squares the shared input bitmap to the screen width
 * and calls doMasking to draw the blurred background, the frame overlay and the masked photo. A
 * bottom menu swaps panels for themes, blur, backgrounds and colours through flyOut and flyIn, and
 * the static Counter records which panel is open so the corner button either closes it or, from
 * the main menu, snapshots the composed card and opens FiltersFragment. Themes not yet on disk are
 * queued by adapter position and fetched one at a time through DownloadManager. Most views and
 * bitmaps are static fields shared with the static helpers, so onCreateView must run before any of
 * those helpers.
 */
package valentine.couple.photoeditor.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import valentine.couple.photoeditor.MaskableFrameLayout.MaskableFrameLayout;
import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.AddOptimization;
import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.Main2Activity;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.adapter.BackgroundAdapter;
import valentine.couple.photoeditor.adapter.ColorAdapter;
import valentine.couple.photoeditor.adapter.DatabaseAdapter;
import valentine.couple.photoeditor.bean.BackgroundBean;
import valentine.couple.photoeditor.bean.Directories;
import valentine.couple.photoeditor.multiTouchLib.MultiTouchListener;

public class CropResultFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, InterstitialAdListener {
    /**
     * Counter records the open panel: 0 main menu, 1 themes, 2 blur, 3 to 6 a background category,
     * 7 colours. AddCounter starts at 1 and onClick raises it after its check, so the check finds
     * 2 on the second click; being static, both counts carry across fragment instances.
     */
    public static int Counter = 0, AddCounter = 1;
    /**
     * Root of external storage; a theme folder is found at path + SDCardPath + theme name.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Filled from the default display in onCreateView; DisplayWidth is used for both sides of the
     * scaled frame, mask and photo, so all three are squares of the same size.
     */
    private static int DisplayHeight, DisplayWidth;
    private static Animation animation;
    private static Context mContext;
    private static ArrayList<Directories> arrayList;
    private static AppPrefs appPrefs;
    private static TextView txtProgressValue;
    private static MaskableFrameLayout imgMaskableFrameLayout;
    LinearLayout LL_Back, LL_patterns, LL_texture, LL_Color;
    LinearLayout LL_Blur, LL_Gradient, LL_Themes, MenuContainer, LL_Rotate;
    public static LinearLayout LL_MainMenu, fragment_Blur;
    public static View MainMenu;
    public static ImageView imgBlurView, imgPngFrame, mainImageView, imgButtonImage;
    public static RecyclerView color_recycler, background_recycler, Theme_recycler_view;
    /**
     * Latest blurred background, written by blurImage on the calling thread and by
     * ApplyBlurProgress on a worker thread.
     */
    public static Bitmap blurBitmap;
    public static ImageView ic_clear;
    private static ProgressDialog progress;
    public static int ColorCode;
    /**
     * Unblurred square source; each blur starts from it, so lowering the slider gives a lighter
     * blur instead of adding to the last one.
     */
    public static Bitmap originalBitmap;
    CardView FL_ImageFinal;
    SeekBar blur_SeakBar;
    ArrayList<BackgroundBean> backaArrayList;
    DatabaseAdapter databaseAdapter;
    AdView adView;
    RelativeLayout adViewContainer;
    String categoryName;
    GridAdapter gridAdapter;
    LinearLayoutManager linearLayoutManager;
    ProgressDialog dia;
    String pipname;
    /**
     * Adapter positions waiting for a theme download, in tap order; the head is the one currently
     * downloading.
     */
    ArrayList<Integer> downloadQueue;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * request, downloadId, downloadManager and pipname describe only the download in progress; the
     * adapter starts a new one only after the receiver has finished the last, so one set of fields
     * is enough.
     */
    DownloadManager.Request request;
    long downloadId;
    DownloadManager downloadManager;
    private InterstitialAd interstitialAd;

    /**
     * Builds a new modal dialog in mContext on each call, overwriting the previous reference;
     * mContext must already be set by onCreateView.
     */
    public static void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Please Wait ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        progress.show();
    }

    /**
     * Closes the dialog one second after the call instead of at once; the Handler binds to the
     * calling thread's looper, so the call must come from a thread that has one. Any exception,
     * such as progress still being null, is swallowed.
     */
    public static void dismissProgress() {
        try {
            if (progress.isShowing()) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progress.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blurs originalBitmap at the current CommonUtilities.BlurProgress on the calling thread and
     * shows it as the background layer.
     */
    private static void blurImage() {
        imgBlurView.setDrawingCacheEnabled(true);
        blurBitmap = CommonUtilities.fastblur(originalBitmap, 1, CommonUtilities.BlurProgress);
        imgBlurView.setImageBitmap(blurBitmap);
    }

    /**
     * Applies the theme named PipName, whose folder must contain frame.png and mask.png. If either
     * file cannot be decoded, decodeFile returns null and createScaledBitmap throws; the catch
     * prints the error and closes the dialog, leaving whichever layers were already set.
     */
    public static void doMasking(String PipName) throws IOException {
        try {
            showProgress();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The blur runs before any file is read, so the background updates even when the frame
            // files then fail to load.
            blurImage();

            Bitmap bmpFrameImage = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + PipName + "/frame.png", options);
            // Scaled to a DisplayWidth square, the same size as the mask and the photo, so the
            // three layers line up.
            bmpFrameImage = Bitmap.createScaledBitmap(bmpFrameImage, DisplayWidth, DisplayWidth, true);
            imgPngFrame.setImageBitmap(bmpFrameImage);
            imgPngFrame.setVisibility(View.VISIBLE);

            Bitmap bmpMask = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + PipName + "/mask.png", options);
            // Same square as the frame so the mask and frame outlines coincide.
            Bitmap resize = Bitmap.createScaledBitmap(bmpMask, DisplayWidth, DisplayWidth, true);
            Drawable drawable = new BitmapDrawable(mContext.getResources(), resize);
            imgMaskableFrameLayout.setMask(drawable);

            // Shows CommonUtilities.bitmap, which onCreateView resized to the screen width before
            // the first call.
            mainImageView.setImageBitmap(CommonUtilities.bitmap);
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Order matters here: mContext and the display size must be set before the static helpers run,
     * FindControl must find the views before BindThemeData, InflateLayout and doMasking use them,
     * and the theme list must be loaded before the adapter wraps it. Any exception inside the try
     * is printed and skips the remaining steps of that block, but the banner below is still built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_crop_result,
                container, false);
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());
        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);

        AddOptimization.loadADAudiounce();

        arrayList = new ArrayList<Directories>();
        databaseAdapter = new DatabaseAdapter(getActivity());

        arrayList.addAll(databaseAdapter.getAllData());

        appPrefs = new AppPrefs(getActivity());
        mContext = getActivity();
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();

            FindControl(rootView);
            BindThemeData();
            InflateLayout();
            // Resized to a DisplayWidth square, e.g. 1080 by 1080 on a 1080-pixel-wide screen, to
            // match the frame and mask.
            CommonUtilities.bitmap = CommonUtilities.getResizedBitmap(CommonUtilities.bitmap, DisplayWidth, DisplayWidth);
            // Captured before doMasking, which blurs originalBitmap for the background.
            originalBitmap = CommonUtilities.bitmap;
            // Reopens the theme last saved in preferences.
            doMasking(appPrefs.getPipName());
            // Lets the user move the photo by touch inside the masked area.
            mainImageView.setOnTouchListener(new MultiTouchListener());
            downloadQueue = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        adViewContainer = rootView.findViewById(R.id.adViewContainer);
        // The banner is requested here but not put into adViewContainer; onClick attaches it on
        // the click that finds AddCounter at 2.
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(CommonUtilities.TestDeviceID)
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        return rootView;
    }

    /**
     * Looks up the header, the image layers and the corner button, and turns on the drawing cache
     * of FL_ImageFinal so onClick can later read the composed card back as a single bitmap.
     */
    public void FindControl(View view) {
        Theme_recycler_view = view.findViewById(R.id.Theme_recycler_view);

        MenuContainer = view.findViewById(R.id.MenuContainer);

        mainImageView = view.findViewById(R.id.imgCroppdImage);

        imgPngFrame = view.findViewById(R.id.imgPngFrame);

        imgBlurView = view.findViewById(R.id.imgBlurView);

        imgButtonImage = view.findViewById(R.id.imgButtonImage);

        TextView txtHeaderName = view.findViewById(R.id.txtHeaderName);

        imgMaskableFrameLayout = view.findViewById(R.id.imgMaskableFrameLayout);
        FL_ImageFinal = view.findViewById(R.id.FL_ImageFinal);
        FL_ImageFinal.setDrawingCacheEnabled(true);
        FL_ImageFinal.buildDrawingCache();
        imgButtonImage.setOnClickListener(this);
        // createFromAsset throws if the font asset is missing, which would abort the rest of the
        // try block in onCreateView.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF");

        txtHeaderName.setTypeface(tf);
    }

    /**
     * Horizontal strip of theme previews backed by the theme list read from the database.
     */
    public void BindThemeData() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Theme_recycler_view.setLayoutManager(linearLayoutManager);
        gridAdapter = new GridAdapter(getActivity(), arrayList);
        Theme_recycler_view.setAdapter(gridAdapter);
    }

    /**
     * Inflates the bottom menu into MenuContainer; the main menu row, the blur panel and the
     * background and colour strips all come from this one layout, and flyOut only changes which
     * part is visible. The seek bar starts at the shared BlurProgress so it matches the blur drawn
     * by doMasking.
     */
    public void InflateLayout() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainMenu = inflater.inflate(R.layout.xpro_main_menu, MenuContainer,
                false);
        MenuContainer.addView(MainMenu);
        LL_Themes = MainMenu.findViewById(R.id.LL_Themes);
        LL_Blur = MainMenu.findViewById(R.id.LL_Blur);
        LL_Rotate = MainMenu.findViewById(R.id.LL_Rotate);

        LL_Back = MainMenu.findViewById(R.id.LL_Back);
        LL_patterns = MainMenu.findViewById(R.id.LL_patterns);
        LL_texture = MainMenu.findViewById(R.id.LL_texture);
        LL_Color = MainMenu.findViewById(R.id.LL_Color);
        LL_Gradient = MainMenu.findViewById(R.id.LL_Gradient);

        fragment_Blur = MainMenu.findViewById(R.id.fragment_Blur);
        LL_MainMenu = MainMenu.findViewById(R.id.LL_MainMenu);
        ic_clear = MainMenu.findViewById(R.id.ic_clear);
        blur_SeakBar = MainMenu.findViewById(R.id.sat_value);
        blur_SeakBar.setProgress(CommonUtilities.BlurProgress);

        txtProgressValue = MainMenu.findViewById(R.id.txtProgressValue);
        background_recycler = MainMenu.findViewById(R.id.background_recycler);
        color_recycler = MainMenu.findViewById(R.id.color_recycler);
        BindColor();
        LL_Themes.setOnClickListener(this);
        LL_Blur.setOnClickListener(this);
        LL_Rotate.setOnClickListener(this);
        ic_clear.setOnClickListener(this);

        LL_Back.setOnClickListener(this);
        LL_patterns.setOnClickListener(this);
        LL_texture.setOnClickListener(this);
        LL_Color.setOnClickListener(this);
        LL_Gradient.setOnClickListener(this);

        blur_SeakBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Rebuilds the background strip from the database rows of the given category each time a
     * category opens, replacing both the layout manager and the adapter.
     */
    public void BindBackground(String CategoryName) {

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        background_recycler.setLayoutManager(layoutManager);
        background_recycler.setItemAnimator(new DefaultItemAnimator());

        backaArrayList = new ArrayList<BackgroundBean>();
        backaArrayList.addAll(databaseAdapter.getAllBackgrounds(CategoryName));
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(backaArrayList, getActivity());
        background_recycler.setAdapter(backgroundAdapter);

    }

    /**
     * Colour ints from R.array.BackColor are passed to ColorAdapter as decimal strings, e.g.
     * opaque red 0xFFFF0000 becomes "-65536".
     */
    public void BindColor() {

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        color_recycler.setLayoutManager(layoutManager);
        color_recycler.setItemAnimator(new DefaultItemAnimator());

        ArrayList<String> arrayList = new ArrayList<>();
        int[] ary = getResources().getIntArray(R.array.BackColor);
        for (int anAry : ary) {
            arrayList.add(String.valueOf(anAry));
        }
        ColorAdapter colorAdapter = new ColorAdapter(arrayList, getActivity());
        color_recycler.setAdapter(colorAdapter);
    }

    /**
     * Handles every menu tap and the corner button. Panel openers switch the corner icon to the
     * tick and store their panel number in Counter; the corner button with a nonzero Counter
     * closes that panel, restores the next icon and sets Counter back to 0.
     */
    @Override
    public void onClick(View v) {
        // removeAllViews empties the container before the banner goes in.
        if (AddCounter == 2) {
            try {
                adViewContainer.removeAllViews();
                adViewContainer.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AddCounter++;
        switch (v.getId()) {
            case R.id.imgButtonImage:
                // Counter 1 returns from the theme strip to MainMenu, the whole inflated menu,
                // because LL_Themes hid all of it; every other panel returns to LL_MainMenu inside
                // it.
                if (Counter != 0) {
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                    if (Counter == 1) {
                        flyOut(Theme_recycler_view, MainMenu);
                        Counter = 0;
                    } else if (Counter == 2) {
                        flyOut(fragment_Blur, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 3) {
                        flyOut(background_recycler, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 4) {
                        flyOut(background_recycler, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 5) {
                        flyOut(background_recycler, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 6) {
                        flyOut(background_recycler, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 7) {
                        flyOut(color_recycler, LL_MainMenu);
                        Counter = 0;
                    }
                } else {
                    try {

                        // Stores a bitmap made from the cached drawing of FL_ImageFinal, covering
                        // background, photo and frame, for FiltersFragment to work on.
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        FiltersFragment fragment = new FiltersFragment();
                        // The current back-stack count names the new entry, so successive entries
                        // get distinct names such as "0" then "1".
                        int counter = getFragmentManager().getBackStackEntryCount();
                        getFragmentManager().beginTransaction().replace(R.id.Container, fragment).addToBackStack("" + counter).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.ic_clear:
                // Resets the blur to 10 in the shared value, the slider and the label, then
                // reblurs from the unblurred original.
                CommonUtilities.BlurProgress = 10;
                blur_SeakBar.setProgress(10);
                txtProgressValue.setText("10");
                new ApplyBlurProgress(CommonUtilities.BlurProgress, originalBitmap).execute();
                break;
            case R.id.LL_Themes:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(MainMenu, Theme_recycler_view);
                Counter = 1;
                break;
            case R.id.LL_Blur:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_MainMenu, fragment_Blur);
                Counter = 2;
                break;
            case R.id.LL_Rotate:
                // Rotates the bitmap the background view currently shows by 90 degrees clockwise,
                // so each tap turns it a further quarter; the drawable must be a BitmapDrawable or
                // the cast throws.
                Bitmap bitmap = ((BitmapDrawable) imgBlurView.getDrawable()).getBitmap();
                Matrix matrix = new Matrix();
                matrix.setRotate(90);

                Bitmap newImage = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imgBlurView.setImageBitmap(newImage);
                break;


            case R.id.LL_Back:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                // The category string must match the category names stored in the database rows.
                BindBackground("Backgrounds");
                flyOut(LL_MainMenu, background_recycler);
                Counter = 3;
                break;
            case R.id.LL_patterns:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                BindBackground("Textures");
                flyOut(LL_MainMenu, background_recycler);
                Counter = 4;
                break;
            case R.id.LL_texture:
                imgButtonImage.setImageResource(R.drawable.ic_true);

                BindBackground("Patterns");
                flyOut(LL_MainMenu, background_recycler);
                Counter = 5;
                break;
            case R.id.LL_Gradient:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                BindBackground("Gradiants");
                flyOut(LL_MainMenu, background_recycler);
                Counter = 6;
                break;
            case R.id.LL_Color:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_MainMenu, color_recycler);
                Counter = 7;
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The blur is applied only when the finger leaves the slider, since onProgressChanged does
     * nothing. A value of 0 shows originalBitmap without calling fastblur; any other value, e.g.
     * 25, is stored and ApplyBlurProgress blurs the original at strength 25.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBar.getProgress() == 0) {
                CommonUtilities.BlurProgress = 0;
                imgBlurView.setImageBitmap(originalBitmap);
                txtProgressValue.setText("0");
            } else {
                CommonUtilities.BlurProgress = seekBar.getProgress();
                txtProgressValue.setText("" + CommonUtilities.BlurProgress);
                new ApplyBlurProgress(CommonUtilities.BlurProgress, originalBitmap).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the exit animation on view, then on its end hides view and plays the entry animation
     * on viewFlyIn, so the two panels swap. The static animation field is shared with flyIn; the
     * listener is cleared at the end before flyIn replaces the field.
     */
    public static void flyOut(View view, View viewFlyIn) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_back_fast);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animation.setAnimationListener(null);
                view.clearAnimation();
                view.setVisibility(View.GONE);
                flyIn(viewFlyIn);
                viewFlyIn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plays the entry animation on view and clears it when done; flyOut makes the view visible
     * right after this call.
     */
    private static void flyIn(final View view) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_fast);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animation.setAnimationListener(null);
                view.clearAnimation();

            }
        });
    }


    /**
     * Creates the interstitial with the key from CommonUtilities and registers this fragment as
     * its listener; since the callbacks below are empty, a loaded ad is not displayed by any of
     * them.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), CommonUtilities.BG_Intertitial_KEY);

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);

        // Load ads into Interstitial Ads
        interstitialAd.loadAd();
    }

    /**
     * Interstitial callbacks required by InterstitialAdListener; each is empty.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }


    /**
     * Blurs a given bitmap at a given strength off the UI thread while a modal dialog blocks
     * input. The result travels through the static blurBitmap instead of the result parameter, so
     * if fastblur throws, the previous blurBitmap is shown again.
     */
    public class ApplyBlurProgress extends AsyncTask<String, Bitmap, Bitmap> {
        int progress;
        Bitmap bmpfinal;

        public ApplyBlurProgress(int _progress, Bitmap _bitmap) {
            progress = _progress;
            bmpfinal = _bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the fragment field dia so onPostExecute can close it.
            dia = new ProgressDialog(mContext);
            dia.setMessage("Please Wait ...");
            dia.setIndeterminate(false);
            dia.setCancelable(false);
            dia.setCanceledOnTouchOutside(false);
            dia.show();
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            try {
                blurBitmap = CommonUtilities.fastblur(bmpfinal, 1, progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blurBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                imgBlurView.setImageBitmap(blurBitmap);
                dia.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binds theme rows; a theme counts as installed when both frame.png and mask.png are found for
     * it. Installed rows show the local small preview and apply the theme on tap; others load a
     * remote preview and are queued for download on tap.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<Directories> arrayList;
        private Activity activity;
        Display display;
        /**
         * True while a download is running; only a tap that finds it false starts Download, later
         * taps only join the queue.
         */
        boolean currentDownloadingFlag = false;

        int height, width, w;

        public GridAdapter(Context _mContext, ArrayList<Directories> _arrayList) {
            mContext = _mContext;
            arrayList = _arrayList;
            activity = (Activity) mContext;
            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            // 28 percent of the screen width in integer arithmetic, e.g. 1080 gives 30240 / 100 =
            // 302.
            w = width * 28 / 100;
        }

        @Override
        public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buttom_sub_adapter_layout, parent, false);
            // Replaced by the parent's context, which Picasso uses for remote previews.
            mContext = parent.getContext();
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(GridAdapter.ViewHolder holder, final int position) {
            try {
                String pipname = arrayList.get(position).getDirName();
                // replaceAll takes a regular expression in which the dot matches any one
                // character, so e.g. "heart.zip" becomes "heart", the folder name used on disk.
                pipname = pipname.trim().replaceAll(".zip", "");
                holder.download_icon.setVisibility(View.VISIBLE);
                // The download badge is shown by default and hidden only when both theme files
                // exist.
                if (CommonUtilities.isFileFound(pipname, "frame.png") && CommonUtilities.isFileFound(pipname, "mask.png")) {
                    holder.download_icon.setVisibility(View.GONE);
                    String path = Environment.getExternalStorageDirectory().toString();
                    File file = new File(path + CommonUtilities.SDCardPath + pipname + "/smallpreview.jpg");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    holder.imageView.setImageURI(bmpUriFrame);
                } else {
                    // Remote preview URL is the download base from preferences followed by the
                    // row's preview name.
                    Picasso.with(mContext).load(appPrefs.getDownloadURL() + arrayList.get(position).getSmallpreview()).into(holder.imageView);
                }
                // Queued rows show the progress overlay; the receiver's notifyDataSetChanged
                // rebinds rows, so a row's overlay disappears once its position leaves the queue.
                if (downloadQueue.contains(position)) {
                    holder.LL_Progress.setVisibility(View.VISIBLE);
                } else {
                    holder.LL_Progress.setVisibility(View.GONE);
                }
                // The bound position is stored as a string tag so the click listener reads back
                // the row it was bound for.
                holder.imageView.setTag(position + "");
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int pos = Integer.parseInt(v.getTag().toString());
                            String pipname = arrayList.get(pos).getDirName();
                            pipname = pipname.trim().replaceAll(".zip", "");
                            if (CommonUtilities.isFileFound(pipname, "frame.png") && CommonUtilities.isFileFound(pipname, "mask.png")) {
                                try {
                                    doMasking(pipname);
                                    // Saved even when loading failed inside doMasking, because
                                    // that method catches its own exceptions.
                                    appPrefs.setPipName(pipname);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Duplicate taps do not queue the same position twice; contains
                                // compares boxed Integers by value.
                                if (!downloadQueue.contains(pos)) {
                                    downloadQueue.add(pos);
                                }
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(pos);
                                }
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses
         * one row's holder for another position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Starts the system download of the zip for one adapter position and registers
         * downloadReceiver to handle its completion.
         */
        private void Download(final int position) {
            // Temporary folder for downloaded zips, created on first use.
            final File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "temp/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            // Uses the static MainActivity.activity for the service and Main2Activity.activity for
            // the receiver, so both must be non-null when a download starts.
            downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            pipname = arrayList.get(position).getDirName();
            pipname = pipname.trim();
            Uri downloadUri = Uri.parse(appPrefs.getDownloadURL() + pipname);
            request = new DownloadManager.Request(downloadUri);
            // Allowed over mobile or Wi-Fi but not while roaming; the zip is saved as SDCardPath +
            // "temp/" + the name with its extension kept, the same path the receiver unpacks.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(false).setTitle("Themes Downloading").setDescription("Themes Downloading, Please Wait ...").setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + "temp/", pipname);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Any completion broadcast wakes the receiver, but it queries only this id, so while
            // this download still runs its status is neither successful nor failed and nothing
            // happens.
            downloadId = downloadManager.enqueue(request);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // One registration per Download, matched by the unregister in the receiver once the
            // download ends.
            Main2Activity.activity.registerReceiver(downloadReceiver, intentFilter);
        }

        // Unzips a finished theme and starts the next queued download
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            public void onReceive(Context arg0, Intent arg1) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);

                Cursor cursor = downloadManager.query(q);
                // An empty cursor, such as for a removed download, skips all handling, but the
                // cursor is still closed below.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            request.setDescription("Please Wait ...");

                            File file = new File(path + CommonUtilities.SDCardPath + "temp/" + pipname);
                            // The zip is unpacked into path + SDCardPath and then deleted from the
                            // temp folder.
                            CommonUtilities.unzip(file, path + CommonUtilities.SDCardPath);
                            if (!file.delete()) {
                                request.setDescription("Download Complete");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        request.setDescription("Download failed");
                    }
                    // Unpacked or not, a finished download ends its turn and the next one starts.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        arg0.unregisterReceiver(this);
                        try {
                            // remove(int) removes by index, so this drops the head, the position
                            // just finished, not the value 0; e.g. queue [3, 5] becomes [5] and
                            // Download(5) starts next.
                            downloadQueue.remove(0);
                            if (downloadQueue.size() != 0) {
                                Download(downloadQueue.get(0));
                            } else {
                                currentDownloadingFlag = false;
                            }
                        } catch (Exception e) {
                            // On any error the queue is cleared and the flag reset, so the next
                            // tap starts downloading afresh.
                            downloadQueue.clear();
                            currentDownloadingFlag = false;
                        } finally {
                            // Rebinds all rows so a finished theme loses its badge and overlay.
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                cursor.close();
            }

        };

        /**
         * Holds the preview image, the download badge and the progress overlay of one theme row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected ImageView download_icon;
            FrameLayout LL_Progress;

            public ViewHolder(View view) {
                super(view);
                imageView = itemView.findViewById(R.id.ThemePreviewImage);
                download_icon = itemView.findViewById(R.id.download_icon);
                LL_Progress = itemView.findViewById(R.id.LL_Progress);
            }
        }
    }
}
