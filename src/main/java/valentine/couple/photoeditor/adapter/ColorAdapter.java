/*
 * Each list entry is a colour held as decimal text and parsed to an ARGB int, which paints a 48 dp
 * square ImageView. A tap builds a bitmap the size of CropResultFragment.originalBitmap, fills it
 * with that colour and shows it in CropResultFragment.imgBlurView. Both static fields must
 * therefore be set before the first tap.
 */
package valentine.couple.photoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import valentine.couple.photoeditor.fragments.CropResultFragment;

/**
 * Colour swatches; a tap fills the editor's background with that colour, as a bitmap.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> dataSet;
    private Context mContext;

    public ColorAdapter(ArrayList<String> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This converts 48 dp to pixels. For example, density 3.0 gives 144 px.
        int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
        ImageView swatch = new ImageView(mContext);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // parseInt needs signed decimal text, such as -65536 for opaque red (0xFFFF0000). Text
        // like #FF0000 throws NumberFormatException.
        final int color = Integer.parseInt(dataSet.get(position));
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap allocates a new bitmap of the photo's width and height. eraseColor then
                // sets every pixel to the swatch colour.
                Bitmap background = Bitmap.createBitmap(CropResultFragment.originalBitmap.getWidth(),
                        CropResultFragment.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                background.eraseColor(color);
                CropResultFragment.imgBlurView.setImageBitmap(background);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The swatch count is the number of colour strings passed in.
        return dataSet.size();
    }
}
