/*
 * Fills a RecyclerView grid from dataSet, showing each image from external storage if it is
 * already saved there and otherwise as a remote thumbnail. Tapping a saved image decodes it and
 * passes it to onImagePicked. Tapping an unsaved one puts its position in downloadQueue. Downloads
 * run one at a time through the system DownloadManager: Download starts the head of the queue and
 * registers StickerdownloadReceiver. When that download finishes, the receiver drops the head,
 * starts the next one and rebinds every row. The click handler, Download and the receiver share
 * the queue, the busy flag, downloadId, request and downloadManager, and all of them run on the
 * main thread.
 */
package valentine.couple.photoeditor.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.Main2Activity;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.bean.BackgroundBean;
import valentine.couple.photoeditor.fragments.FiltersFragment;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
    /**
     * Indices into this list are the positions kept in row tags and in downloadQueue, so they
     * refer to the item at that index when the tap happened.
     */
    public ArrayList<BackgroundBean> dataSet;
    private Context mContext;
    /**
     * Written only by Download. onBindViewHolder and the click handler use local variables of the
     * same name instead.
     */
    String categoryName;
    /**
     * Set by each Download call and read by the receiver to query the status of downloadId.
     * Download must therefore run before any broadcast is handled.
     */
    DownloadManager downloadManager;
    DownloadManager.Request request;
    /**
     * Overwritten on every enqueue, so the receiver only reacts to the most recently started
     * download.
     */
    long downloadId;
    /**
     * Supplies the base URL that both the thumbnail load and the download put before
     * "category/imageName".
     */
    AppPrefs  appPrefs;
    /**
     * True while a download is in flight, so only one is ever enqueued at a time. It is cleared
     * when the queue empties after a finished download.
     */
    boolean currentDownloadingFlag = false;
    /**
     * Holds adapter positions, each at most once. Index 0 is the download in flight and the rest
     * wait in tap order. Example: tap 3 and then tap 5 during the first download, and the queue is
     * [3, 5].
     */
    ArrayList<Integer> downloadQueue;

    public StickerAdapter(ArrayList<BackgroundBean> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        appPrefs = new AppPrefs(context);
        downloadQueue=new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_image_card_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        // The position is stored as a string tag on every bind, so a recycled view always carries
        // its current position and the click handler parses it back.
        holder.imageViewIcon.setTag("" + listPosition);
        String categoryName = dataSet.get(listPosition).getCategoryName();
        categoryName=categoryName.trim();
        // The icon is reset to visible first because a recycled view may still have it hidden from
        // an earlier, downloaded item.
        holder.download_icon .setVisibility(View.VISIBLE);
        if (CommonUtilities.isFileFound(categoryName, dataSet.get(listPosition).getImageName())) {
            holder.download_icon.setVisibility(View.GONE);
            String dirpath = Environment.getExternalStorageDirectory().toString();
            // The path is the external storage root, then SDCardPath, then the trimmed category,
            // then "/", then the image name.
            File pictureFileFrame = new File(dirpath + CommonUtilities.SDCardPath + categoryName + "/" + dataSet.get(listPosition).getImageName());
            Uri bmpUriFrame = Uri.fromFile(pictureFileFrame);
            holder.imageViewIcon.setImageURI(bmpUriFrame);
        } else {
            // Not yet on storage: Picasso shows the remote image scaled and center-cropped to
            // 100x100 for display only, and nothing is saved by this load.
            Picasso.with(mContext)
                    .load(appPrefs.getDownloadURL()+ dataSet.get(listPosition).getCategoryName()
                    +"/"+ dataSet.get(listPosition).getImageName()).resize(100,100).centerCrop()
                    .into(holder.imageViewIcon);
        }
        // The progress overlay is driven only by queue membership, so a rebind shows it for both
        // the running item and the waiting ones.
        if (downloadQueue.contains(listPosition)) {
            holder.LL_Progress.setVisibility(View.VISIBLE);
        } else {
            holder.LL_Progress.setVisibility(View.GONE);
        }
        holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = Integer.parseInt(v.getTag().toString());
                    String categoryName = dataSet.get(pos).getCategoryName();
                    categoryName=categoryName.trim();
                    // The file check is repeated at tap time because the file may have arrived
                    // since this row was bound.
                    if (CommonUtilities.isFileFound( categoryName,dataSet.get(pos).getImageName())) {
                        String dirpath = Environment.getExternalStorageDirectory().toString();
                        File pictureFileFrame = new File(dirpath + CommonUtilities.SDCardPath + categoryName + "/" + dataSet.get(pos).getImageName());
                        Uri bmpUriFrame = Uri.fromFile(pictureFileFrame);
                        // Decodes the stored file itself, not the 100x100 thumbnail. Any failure
                        // here, such as an IOException, ends up in the catch below and the tap
                        // does nothing.
                        Bitmap bitmapFrame = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                        onImagePicked(bitmapFrame);
                    } else {
                        // The contains check keeps a second tap on a queued item from adding its
                        // position twice.
                        if (!downloadQueue.contains(pos)) {
                            downloadQueue.add(pos);
                        }
                        // If a download is already running, this position just waits in the queue.
                        // The receiver starts it after the current one ends.
                        if (!currentDownloadingFlag) {
                            currentDownloadingFlag = true;
                            Download(pos);
                        }
                        // The overlay is shown at once, without waiting for a rebind. Only the
                        // notifyDataSetChanged after the download finishes hides it again.
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed, so a failed tap leaves the queue and flag as
                    // they were before the failing step.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * What a tap on an image already on storage does: here it becomes a sticker on the picture.
     */
    protected void onImagePicked(Bitmap bitmap) {
        // Receives the full decoded bitmap from the click handler and hands it to the static
        // FiltersFragment.AddSticker.
        FiltersFragment.AddSticker(bitmap);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewIcon,download_icon;
        FrameLayout LL_Progress;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageViewIcon = itemView.findViewById(R.id.imgPIPFramePreview);
            this.download_icon = itemView.findViewById(R.id.download_icon);
            this.LL_Progress = itemView.findViewById(R.id.LL_Progress);

        }
    }

    /**
     * Makes sure the category folder exists, then enqueues one DownloadManager request for the
     * image at position and records its id. It also registers the receiver again for this one
     * download. The receiver unregisters itself once the download finishes, so each started
     * download has one registration.
     */
    private void Download(int position) {
        // Trimmed like the bind path, so the download lands under the same category folder that
        // isFileFound checks.
        categoryName = dataSet.get(position).getCategoryName();
        categoryName=categoryName.trim();
        File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + categoryName + "/");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(appPrefs.getDownloadURL()  + categoryName + "/"
                + dataSet.get(position).getImageName());
        request = new DownloadManager.Request(Download_Uri);
        // Wi-Fi or mobile data is allowed but roaming is not. The destination is SDCardPath, then
        // the category, then the file name, under the public external storage directory.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                .setTitle(categoryName).setDescription("Something useful. No, really.")
                .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + categoryName + "/", dataSet.get(position).getImageName());
        // The notification stays after the download ends.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadId = downloadManager.enqueue(request);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // ACTION_DOWNLOAD_COMPLETE is sent for every DownloadManager download, which is why the
        // receiver filters by downloadId.
        Main2Activity. activity.registerReceiver(StickerdownloadReceiver, intentFilter);
    }

    /**
     * Handles completion broadcasts for the current downloadId only. While the status is anything
     * other than successful or failed, it changes nothing and stays registered.
     */
    private BroadcastReceiver StickerdownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            DownloadManager.Query Q_Download = new DownloadManager.Query();
            Q_Download.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(Q_Download);
            // An empty cursor, for example when the id is no longer known to DownloadManager,
            // skips all handling, and the cursor is still closed below.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    request.setDescription("Please Wait ...");
                    request.setDescription("Download Complete");
                } else if (status == DownloadManager.STATUS_FAILED) {
                    request.setDescription("Download failed");
                }
                // A finished download, successful or failed, advances the queue.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    arg0.unregisterReceiver(this);
                    try {
                        // drop the finished item and start the next queued one
                        downloadQueue.remove(0);
                        // Example: with [3, 5], removing index 0 leaves [5], so Download(5) runs
                        // and the flag stays true. After 5 finishes the queue is empty and the
                        // flag is cleared.
                        if (downloadQueue.size() !=0) {
                            Download(downloadQueue.get(0));
                        } else {
                            currentDownloadingFlag=false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The next one could not start: the queue is dropped so a tap can start again.
                        downloadQueue.clear();
                        currentDownloadingFlag=false;
                    } finally {
                        // Runs after every finished download, including the error path. The rebind
                        // checks storage and the queue again, so a saved item loses its progress
                        // overlay and download icon.
                        StickerAdapter.this.notifyDataSetChanged();
                    }
                }
            }
            cursor.close();
        }
    };
}
