/*
 * Shows a three-column grid of frame themes read from the local database and downloads a theme's
 * zip on demand. GridAdapter binds each row. A theme whose folder already holds frame.png and
 * mask.png shows its local preview and, on tap, hands off to gallery picking. Any other theme
 * loads its preview over the network, and a tap queues its position instead. Queued positions
 * download one at a time: Download enqueues a DownloadManager request and registers
 * downloadReceiver, which unpacks the result, unregisters itself and starts the next queue head.
 * Download and the receiver share downloadId, pipname, request and downloadManager, which is why
 * the adapter keeps only one download in flight.
 */
package valentine.couple.photoeditor.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.AddOptimization;
import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.adapter.DatabaseAdapter;
import valentine.couple.photoeditor.bean.Directories;

public class PipFragment extends Fragment implements InterstitialAdListener
{
	/**
	 * Set to 1 when a downloaded theme is tapped, just before gallery picking starts.
	 */
	public static int counter = 0;
	/**
	 * External storage root, captured once when the class loads; the receiver builds the temp zip
	 * path from it.
	 */
	private static String path = Environment.getExternalStorageDirectory().toString();
	ArrayList<Directories> arrayList;
	AppPrefs appPrefs;
	AdView adView;
	RecyclerView mainPip;
	DownloadManager downloadManager;
	DownloadManager.Request request;
	public GridAdapter gridAdapter;
	GridLayoutManager gridLayoutManager;
	/**
	 * Grid positions waiting to download, in click order; index 0 is the download currently
	 * running.
	 */
	ArrayList<Integer> downloadQueue;
	long downloadId;
	/**
	 * Name of the zip being downloaded, written by Download and read by the receiver to find the
	 * file in temp/.
	 */
	String pipname;
	DatabaseAdapter databaseAdapter;
	LinearLayout LL_Done;
	RelativeLayout adViewContainer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_pip, container, false);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		AppEventsLogger.activateApp(getActivity());
		AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
		AddOptimization.loadADAudiounce();
		mainPip = rootView.findViewById(R.id.mainPip);
		LL_Done = rootView.findViewById(R.id.LL_Done);
		LL_Done.setVisibility(View.GONE);
		// Three columns per row.
		gridLayoutManager = new GridLayoutManager(getActivity(),3);
		mainPip.setLayoutManager(gridLayoutManager);

		arrayList = new ArrayList<>();

		appPrefs  = new AppPrefs(getActivity());
		databaseAdapter = new DatabaseAdapter(getActivity());
		// The grid shows a copy of the database rows taken at creation; later database changes do
		// not reach it.
		arrayList.addAll(databaseAdapter.getAllData());
		gridAdapter = new GridAdapter(getActivity(),arrayList);
		mainPip.setAdapter(gridAdapter);
		downloadQueue = new ArrayList<>();

		TextView txtHeaderName = rootView.findViewById(R.id.txtHeaderName);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF");
		txtHeaderName.setTypeface(tf);
		// Same deferred-attach banner scheme as the home screen: the banner is added to
		// RL_BannerAd only once it loads.
		adViewContainer = rootView.findViewById(R.id.RL_BannerAd);
		adView = new AdView(getActivity());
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
					adViewContainer.removeAllViews();
					adViewContainer.addView(adView);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return rootView;
	}

	private InterstitialAd interstitialAd;

	private void loadInterstitialAd() {
		// Every call replaces the field, so onAdLoaded shows whichever interstitial was created
		// last.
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
		// Shows the interstitial as soon as it loads.
		interstitialAd.show();
	}

	@Override
	public void onAdClicked(Ad ad) {}

	@Override
	public void onLoggingImpression(Ad ad) {}


	public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder>
	{
		private Context mContext;
		public class ViewHolder extends RecyclerView.ViewHolder
		{
			protected ImageView imageView;
			protected ImageView download_icon;
			FrameLayout LL_Progress;
			public ViewHolder(View view)
			{
				super(view);
				this.imageView = view.findViewById(R.id.ThemePreviewImage);

				download_icon = view.findViewById(R.id.download_icon);
				this.LL_Progress = view.findViewById(R.id.LL_Progress);
			}
		}

		private Activity activity;
		private ArrayList<Directories> arrayList;
		Display display;
		/**
		 * w is 28% of the display width; for a 1080-pixel width it is 302.
		 */
		int height, width,w;
		public GridAdapter(Context mContext, ArrayList<Directories> _arrayList)
		{
			this.mContext = mContext;
			this.arrayList = _arrayList;
			// The cast requires the context passed in to be an Activity, which supplies the window
			// manager for the display size.
			activity = (Activity)mContext;
			display = activity.getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			width = display.getWidth();
			w = width * 28/100;
		}
		@Override
		public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
		{
			View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_sub_adapter_layout, parent, false);
			// mContext is replaced by the parent's context, which Picasso then uses for network
			// previews.
			mContext = parent.getContext();
			return new ViewHolder(rowView);
		}
		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position)
		{
			try
			{
				String pipname = arrayList.get(position).getDirName();
				// The bound name has its .zip ending removed, so it matches the unpacked folder
				// name that isFileFound checks.
				pipname = pipname.trim().replaceAll(".zip", "");
				holder.download_icon.setVisibility(View.VISIBLE);
				// A theme counts as downloaded only when both frame.png and mask.png exist in its
				// folder. In that case the preview comes from the local smallpreview.jpg;
				// otherwise Picasso loads it from the download URL plus the row's preview name.
				if (CommonUtilities.isFileFound(pipname, "frame.png") && CommonUtilities.isFileFound(pipname, "mask.png"))
				{
					holder.download_icon.setVisibility(View.GONE);

					String path = Environment.getExternalStorageDirectory().toString();
					File file = new File(path + CommonUtilities.SDCardPath + pipname + "/smallpreview.jpg");
					Uri bmpUriFrame = Uri.fromFile(file);
					holder.imageView.setImageURI(bmpUriFrame);
				}
				else
				{
					Picasso.with(mContext)
							.load(appPrefs.getDownloadURL() + arrayList.get(position).getSmallpreview())
							.into(holder.imageView);
				}
				// The progress overlay follows queue membership, so any rebind, such as the
				// receiver's notifyDataSetChanged, redraws every waiting tile.
				if (downloadQueue.contains(position))
				{
					holder.LL_Progress.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.LL_Progress.setVisibility(View.GONE);
				}
				// The position is stored as a tag and parsed back on click, so the handler reads
				// the row it was bound to.
				holder.imageView.setTag("" + position);
				holder.imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							int pos = Integer.parseInt(v.getTag().toString());
							String pipname = arrayList.get(pos).getDirName();
							pipname = pipname.trim().replaceAll(".zip", "");
							if (CommonUtilities.isFileFound(pipname, "frame.png") && CommonUtilities.isFileFound(pipname, "mask.png")) {
								counter = 1;
								MainActivity.pickFromGallery();
								appPrefs.setPipName(pipname);
							}
							else
							{
								// A repeated tap on a waiting tile does not enqueue it twice.
								if (!downloadQueue.contains(pos))
								{
									downloadQueue.add(pos);
								}
								// The flag lets only the first queued tap start a download; later
								// taps just join the queue, and the receiver starts them in turn.
								if (!currentDownloadingFlag)
								{
									currentDownloadingFlag = true;
									Download(pos);
								}
								holder.LL_Progress.setVisibility(View.VISIBLE);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public int getItemCount()
		{
			return arrayList.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Returning the position makes every row its own view type, so RecyclerView reuses a
			// holder only for the same position.
			return position;
		}

		/**
		 * True from the start of the first download until the queue empties or a follow-up start
		 * fails.
		 */
		boolean currentDownloadingFlag = false;
		/**
		 * Runs on each completed download. On success the zip is unpacked into the frame folder and
		 * the zip is deleted; on success or failure the next queued position starts.
		 */
		private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				DownloadManager.Query q = new DownloadManager.Query();
				// Only the download this adapter enqueued last is checked, because the broadcast
				// fires for any completed download in the system.
				q.setFilterById(downloadId);
				Cursor cursor = downloadManager.query(q);
				if (cursor.moveToFirst())
				{
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (status == DownloadManager.STATUS_SUCCESSFUL)
					{
						try
						{
							request.setDescription("Please Wait ...");
							// This path must match the destination Download set: the temp folder
							// under SDCardPath, named by the pipname field.
							File file = new File(path + CommonUtilities.SDCardPath + "temp/" + pipname);
							CommonUtilities.unzip(file, path + CommonUtilities.SDCardPath);
							if (!file.delete())
							{
								request.setDescription("Download Complete");
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else if (status == DownloadManager.STATUS_FAILED)
					{
						request.setDescription("Download failed");
					}
					// A finished download, unpacked or not, ends its turn: its registration goes and
					// the next queued position starts.
					if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED)
					{
						// Unregistering here pairs with the registration in each Download call, so
						// one receiver registration is active per running download.
						context.unregisterReceiver(this);
						try
						{
							// Continue with the next queued download, if any
							downloadQueue.remove(0);
							if (downloadQueue.size() != 0)
							{
								Download(downloadQueue.get(0));
							}
							else
							{
								currentDownloadingFlag = false;
							}
						}
						catch (Exception e)
						{
							// The next one could not start: the queue is dropped so a click can start again.
							downloadQueue.clear();
							currentDownloadingFlag = false;
						}
						finally
						{
							// Runs on every finished download, even when the next start fails, so
							// tiles drop or keep their progress overlay and newly unpacked themes
							// show their local preview.
							gridAdapter.notifyDataSetChanged();
						}
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		};
		private void Download(int position)
		{
			// Creates the temp folder under SDCardPath before the download so DownloadManager has
			// somewhere to write.
			File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "temp/");
			if (!direct.exists())
			{
				direct.mkdirs();
			}
			downloadManager=(DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);
			// The raw name, still ending in .zip, is used both as the URL suffix and as the file
			// name in temp/.
			pipname=arrayList.get(position).getDirName();
			pipname = pipname.trim();
			Uri downloadUri = Uri.parse(appPrefs.getDownloadURL() + pipname);
			request = new DownloadManager.Request(downloadUri);
			// Downloads run over Wi-Fi or mobile data but not while roaming. The file lands in the
			// temp folder under SDCardPath, and the receiver reads that same path.
			request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle("Themes Downloading").setDescription("Themes Downloading, Please Wait ...").setDestinationInExternalPublicDir(CommonUtilities.SDCardPath+"temp/",pipname);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The returned id is the one the receiver filters its query by, so a new enqueue makes
			// the receiver track only this download.
			downloadId =downloadManager.enqueue(request);
			IntentFilter filter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// The receiver is registered on MainActivity.activity, the same object whose download
			// service was used, and it unregisters itself through the context it is handed.
			MainActivity.activity.registerReceiver(downloadReceiver, filter);
		}
	}
}
