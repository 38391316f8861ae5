/*
 * Builds the last editor screen from CommonUtilities.FinalBitmap, which must be set before the
 * view is created. It adds two horizontal lists: filter titles from EffectService, and sticker
 * images from the Backgrounds table's Stickers category. A filter tap renders FinalBitmap afresh
 * through that filter, so filters replace each other instead of stacking. AddSticker works on the
 * static FL_Filtered field set in onCreateView, so it cannot run before that view exists. Save
 * draws FL_Filtered, with the filtered image and every sticker on it, into a JPEG.
 */
package valentine.couple.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import valentine.couple.photoeditor.GPUImageFilterTools;
import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.GalleryView;
import valentine.couple.photoeditor.adapter.DatabaseAdapter;
import valentine.couple.photoeditor.adapter.StickerAdapter;
import valentine.couple.photoeditor.courveFilters.EffectService;
import valentine.couple.photoeditor.courveFilters.FilterEffect;
import valentine.couple.photoeditor.multiTouchLib.MultiTouchListener;

/**
 * The last step: the captured picture with a curve filter and stickers on it, then saved to "my work".
 */
public class FiltersFragment extends Fragment implements View.OnClickListener {
    /**
     * The field is static so that the static AddSticker can reach it. It points at the view of the
     * most recently created fragment.
     */
    private static FrameLayout FL_Filtered;
    ImageView imgFilterView;
    /**
     * Holds the last filter chosen and stays null until the first filter tap.
     */
    GPUImageFilter filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filters, container, false);
        FL_Filtered = rootView.findViewById(R.id.FL_Filtered);
        imgFilterView = rootView.findViewById(R.id.imgFilterView);
        // This is the unfiltered base that every filter starts from, and it is shown until a
        // filter is picked.
        imgFilterView.setImageBitmap(CommonUtilities.FinalBitmap);

        RecyclerView filter_recycler = rootView.findViewById(R.id.filter_recycler);
        filter_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filter_recycler.setAdapter(new FilterAdapter(EffectService.getInst().getLocalFilters()));

        RecyclerView sticker_recycler = rootView.findViewById(R.id.sticker_recycler);
        sticker_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Stickers are the Backgrounds rows whose category is Stickers, shown through the same
        // adapter class that background images use.
        sticker_recycler.setAdapter(new StickerAdapter(new DatabaseAdapter(getActivity()).getAllBackgrounds("Stickers"), getActivity()));

        rootView.findViewById(R.id.btnSave).setOnClickListener(this);
        return rootView;
    }

    /**
     * Puts a sticker in the middle of the picture; it can then be moved, scaled and rotated.
     */
    public static void AddSticker(Bitmap bitmap) {
        // The frame's own context is used, since a static method has no fragment to ask.
        ImageView sticker = new ImageView(FL_Filtered.getContext());
        sticker.setImageBitmap(bitmap);
        sticker.setOnTouchListener(new MultiTouchListener());
        // WRAP_CONTENT keeps the sticker at its bitmap's size. Gravity.CENTER places it in the
        // middle of the frame until a touch moves it.
        FL_Filtered.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Renders the captured picture through the effect's filter off-screen. This needs OpenGL ES 2.0:
     * where there is none, GPUImage throws and the picture stays as it was.
     */
    void applyFilter(FilterEffect effect) {
        // The effect supplies both the type and the raw curve resource. For NORMAL, the resource
        // id is never opened.
        filter = GPUImageFilterTools.createFilterForType(getActivity(), effect.getType(), effect.getFilterfileRaw());
        try {
            GPUImage gpuImage = new GPUImage(getActivity());
            gpuImage.setFilter(filter);
            imgFilterView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(CommonUtilities.FinalBitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save: writes the picture as shown, filter and stickers included, into the "my work" folder.
     */
    @Override
    public void onClick(View v) {
        // The frame's laid-out pixel size sets the output size, so a 1080 by 1080 frame gives a
        // 1080 by 1080 JPEG. A frame not yet laid out has width 0, and createBitmap then throws.
        Bitmap picture = Bitmap.createBitmap(FL_Filtered.getWidth(), FL_Filtered.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the frame and all its children, so stickers moved by touch are captured
        // where they now sit.
        FL_Filtered.draw(new Canvas(picture));
        File folder = GalleryView.getSavedFolder();
        // mkdirs returns false when the folder already exists, and the result is ignored here. If
        // the folder really is missing, opening the stream below fails with an IOException.
        folder.mkdirs();
        // A millisecond time in the name gives each save its own file and lets GalleryView's
        // reverse sort list it first.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // JPEG has no alpha channel, so any transparency in the drawn frame is lost. 95 is the
            // quality on the 0 to 100 scale.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            Toast.makeText(getActivity(), "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<FilterEffect> filters;

        FilterAdapter(List<FilterEffect> filters) {
            this.filters = filters;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView title = new TextView(parent.getContext());
            title.setTextColor(parent.getResources().getColor(R.color.tile_text));
            // This is 16 dp in pixels. For example, density 3.0 gives 48 px on each side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(title) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(filters.get(position).getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the click follows the item even if the
                    // list has shifted since binding. While the holder is being removed, the
                    // position is NO_POSITION (-1).
                    applyFilter(filters.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }
}
