/*
 * Binds prebuilt CollageGridInfo items into a RecyclerView, one ImageView per item showing its
 * ready-made bitmap. A tap reads the item's position back from the view's tag and passes that item
 * to the AdapterInterface supplied by the activity. destroyAll recycles the bitmaps when the
 * owning activity is destroyed.
 */
package minebex.com.photocollagenew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import minebex.com.photocollagenew.MainActivity;
import minebex.com.photocollagenew.R;
import minebex.com.photocollagenew.customComponents.CollageGridInfo;

public class CollagePreviewAdapter extends RecyclerView.Adapter<CollagePreviewAdapter.ViewHolder> {

    /**
     * Static, so it is shared by all adapters, and each constructor call replaces it with the
     * newest activity's inflater.
     */
    static LayoutInflater inflater = null;
    public ArrayList<CollageGridInfo> data = new ArrayList<CollageGridInfo>();
    MainActivity activity;
    AdapterInterface adapterInterface;

    public CollagePreviewAdapter(MainActivity mainActivity, ArrayList<CollageGridInfo> data, AdapterInterface adapterInterface) {
        super();
        activity = mainActivity;
        this.adapterInterface = adapterInterface;
        this.data = data;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Recycles each non-null bitmap, then nulls it along with its Collage reference; items whose
     * bitmap is already null keep their Collage.
     */
    public void destroyAll() {

        if(data != null) {
            for (int i = 0; i < data.size(); i++) {
                if(data.get(i).bmp != null) {
                    data.get(i).bmp.recycle();
                    data.get(i).bmp = null;
                    data.get(i).colage = null;
                }
            }
        }

        System.gc();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(
                inflater.inflate(R.layout.item_collage, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.itemCollageImageView.setImageBitmap(data.get(position).bmp);
        // The position is stored in the tag and read back on click, so each tap resolves to the
        // item that view was last bound to.
        holder.itemCollageImageView.setTag(position);
        holder.itemCollageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onClick(data.get((int)v.getTag()));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemCollageImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            itemCollageImageView = (ImageView)itemView.findViewById(R.id.itemCollageImageView);
        }
    }

    public interface AdapterInterface {
        public void onClick(CollageGridInfo info);
    }
}
