/*
 * Binds a list of items to grid cells. Each cell is inflated from the given layout or reused,
 * shows the item's title as text, and has Picasso load the item's thumbnail link into its image
 * view. setGridData swaps the list that the adapter counts and reads, then asks the grid to
 * redraw.
 */
package briterix.tuan.cosplaywallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows each GridItem as its image, loaded from its link, above its title.
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData;

    public GridViewAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.mContext = mContext;
        this.layoutResourceId = layoutResourceId;
        this.mGridData = mGridData;
    }

    /**
     * getCount and getView read mGridData, not the list passed to the superclass, so after this
     * call the grid follows the new list.
     */
    public void setGridData(ArrayList<GridItem> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A reused row keeps its inflated views. Only a new cell is inflated, and it is not
        // attached to parent because the grid adds it itself.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
        }
        GridItem item = mGridData.get(position);
        ((TextView) row.findViewById(R.id.grid_item_title)).setText(item.getTitle());
        Picasso.with(mContext).load(item.getImage()).into((ImageView) row.findViewById(R.id.grid_item_image));
        return row;
    }
}
