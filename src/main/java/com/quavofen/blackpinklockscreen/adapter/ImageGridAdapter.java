/*
 * Shows a grid of bundled image resources. Each cell stretches its image to a fixed w by h size,
 * centres an overlay sized from w, and shows a check mark only on the selected position. Callers
 * pass the resource ids and cell size, and call setSelectedPosition when the choice changes. The
 * grid then calls getView for each visible cell, which reuses recycled rows through the ViewHolder
 * stored in each view's tag.
 */
package com.quavofen.blackpinklockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.quavofen.blackpinklockscreen.R;

public class ImageGridAdapter extends BaseAdapter {
	private static LayoutInflater inflater;
	Integer[] images;
	Context context;
	int w, h;
	/**
	 * Index of the selected cell. It starts at 0, so the first image shows as selected until
	 * setSelectedPosition is called.
	 */
	int pos;
	
    public ImageGridAdapter(Context context, Integer[] images, int w, int h) {
        this.images = images;
        this.context = context;
        this.w = w;
        this.h = h;
        inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the index. The check marks change once the grid binds its cells again through
     * getView.
     */
    public void setSelectedPosition(int position)
    {
        pos = position;
    }
    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView ivImage;
        public ImageView ivStyleImage;
        public ImageView ivYes;
    }
    
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	ViewHolder holder = null;
    	
        if (convertView == null) {
    		convertView = inflater.inflate(R.layout.row_grid_image, null);
    		holder = new ViewHolder();
    		
    		// The lookups run only when a row is first inflated, and the tag keeps them for later
    		// binds of the same view.
    		holder.ivImage = convertView.findViewById(R.id.imgViewGridImage);
    		holder.ivStyleImage = convertView.findViewById(R.id.imgViewStyleImg);
    		holder.ivYes = convertView.findViewById(R.id.imgViewSelectGridImage);
    		convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		holder.ivImage.setLayoutParams(new RelativeLayout.LayoutParams(w,h));
		holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The overlay is a square with sides of w / 1.5, centred over the image. For example, w =
		// 300 gives a 200 by 200 overlay.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(w / 1.5), (int)(w / 1.5));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		holder.ivStyleImage.setLayoutParams(params);
		
		Picasso.get().load(images[position]).into(holder.ivImage);
		
		// This runs on every bind, recycled rows included, so a reused row that showed the check
		// mark hides it when its new position is not the selected one.
		if (pos == position)
		{
			holder.ivYes.setVisibility(View.VISIBLE);
		} else {
			holder.ivYes.setVisibility(View.GONE);
		}
	 	return convertView;
    }

}
