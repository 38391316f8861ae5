/*
 * Builds the home screen. onCreateView inflates the layout, starts the Facebook SDK and event
 * logging, wires four menu rows and two header icons to the shared onClick, and sizes the bottom
 * menu from the display. An AdMob banner is requested at once but only placed in its container
 * after it loads. onClick maps each view id to a fragment swap in MainContainer, a new activity or
 * a helper dialog. loadInterstitialAd and the InterstitialAdListener callbacks form a separate
 * path in which a loaded Facebook interstitial is shown as soon as it arrives.
 */
package valentine.couple.photoeditor.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.AddOptimization;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.GalleryView;
import valentine.couple.photoeditor.exit.SettingActivity;
import valentine.couple.photoeditor.exit.services.Common;

public class MainFragment extends Fragment implements View.OnClickListener, InterstitialAdListener
{
	RelativeLayout adViewContainer;

	private LinearLayout ll_card, ll_mywork, ll_rateus, ll_moreapp;
	ImageView imgSetting,ic_privacy;
	TextView pipname, mywork, rateus, moreapp;
	/**
	 * Default display size in pixels, read once in onCreateView and used only to size the bottom
	 * menu.
	 */
	int height, width;

	private LinearLayout Ll_Menu;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching, because the fragment manager attaches the returned root
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		AppEventsLogger.activateApp(getActivity());
		AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
		AddOptimization.loadADAudiounce();
		imgSetting = rootView.findViewById(R.id.ic_setting);
		imgSetting.setOnClickListener(this);
		ic_privacy = rootView.findViewById(R.id.ic_privacy);
		ic_privacy.setOnClickListener(this);
		Animation blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_animation);
		// The blink runs on the settings icon from the moment the view is created.
		imgSetting.startAnimation(blinkAnimation);
		ll_card = rootView.findViewById(R.id.ll_card);
		ll_mywork = rootView.findViewById(R.id.ll_mywork);
		ll_rateus = rootView.findViewById(R.id.ll_rateus);
		ll_moreapp = rootView.findViewById(R.id.ll_moreapp);

		Ll_Menu = rootView.findViewById(R.id.Ll_Menu);

		pipname = rootView.findViewById(R.id.pipname);
		mywork = rootView.findViewById(R.id.mywork);
		rateus = rootView.findViewById(R.id.rateus);
		moreapp = rootView.findViewById(R.id.moreapp);
		ll_card.setOnClickListener(this);
		ll_mywork.setOnClickListener(this);
		ll_rateus.setOnClickListener(this);
		ll_moreapp.setOnClickListener(this);
		adViewContainer = rootView.findViewById(R.id.adViewContainer);
		// The banner is built in code and stays detached until onAdLoaded, so a failed request
		// leaves the container as the layout defined it.
		final AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				try
				{
					// Clearing first keeps the banner as the container's only child, and detaches
					// it before it is added again, since addView throws for a view that already
					// has a parent.
					adViewContainer.removeAllViews();
					adViewContainer.addView(adView);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		TextView txtTitle = rootView.findViewById(R.id.txtTitle);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF");
		txtTitle.setTypeface(tf);
		pipname.setTypeface(tf);
		mywork.setTypeface(tf);
		rateus.setTypeface(tf);
		moreapp.setTypeface(tf);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();

		// Menu box is 80% of the width and 20% of the height, lifted by a bottom margin of 10% of
		// the height; for a 1080x1920 display that is 864x384 with a 192-pixel margin.
		RelativeLayout.LayoutParams Ll_Menu_params = new RelativeLayout.LayoutParams(width * 80 / 100, height * 20 / 100);
		Ll_Menu_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Ll_Menu_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Ll_Menu_params.setMargins(0, 0, 0, height * 10 / 100);
		Ll_Menu.setGravity(Gravity.CENTER);
		Ll_Menu.setLayoutParams(Ll_Menu_params);

		return rootView;
	}
	@Override
	public void onClick(View v)
	{
		FragmentManager fragmentManager = getFragmentManager();
		switch (v.getId())
		{
		case R.id.ic_setting:
			// Settings opens SettingActivity only when at least one of the four Common lists holds
			// entries; if all are empty it falls back to the more-apps helper.
			if(Common.allAppsArrayList.size()==0&&Common.withBannersArrayList.size()==0&&Common.commonAllAppsArrayList.size()==0&&Common.withoutBannersArrayList.size()==0)
			{
				CommonUtilities.moreApps(getActivity());
				break;
			}else {
				getActivity().finish();
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				// SettingActivity receives the extra "Exit Dialog" with value "OnClick".
				intent.putExtra("Exit Dialog", "OnClick");
				startActivity(intent);
				//set_anim:
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				getActivity().finish();
				break;
			}
		case R.id.ic_privacy:
			PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
			// Back-stacking the swap lets Back return to this home fragment.
			fragmentManager.beginTransaction().replace(R.id.MainContainer, privacyPolicyFragment).addToBackStack(null).commit();
			break;
		case R.id.ll_card:
			AddOptimization.loadADAudiounce();
			PipFragment pipFragment = new PipFragment();
			fragmentManager.beginTransaction().replace(R.id.MainContainer, pipFragment).addToBackStack(null).commit();
			break;
		case R.id.ll_mywork:
			startActivity(new Intent(getActivity(), GalleryView.class));
			break;
		case R.id.ll_rateus:
			CommonUtilities.ratingDialog(getActivity());
			break;
		case R.id.ll_moreapp:
			CommonUtilities.moreApps(getActivity());
			break;
		}
	}

	private InterstitialAd interstitialAd;

	private void loadInterstitialAd() {
		// Each call builds a new interstitial with this fragment as its listener, so the callbacks
		// below receive its events.
		interstitialAd = new InterstitialAd(getActivity(), CommonUtilities.BG_Intertitial_KEY);
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd();
	}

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
		// Shows the interstitial as soon as it loads, so no separate display call is needed.
		interstitialAd.show();
	}

	@Override
	public void onAdClicked(Ad ad) {}

	@Override
	public void onLoggingImpression(Ad ad) {}


}
