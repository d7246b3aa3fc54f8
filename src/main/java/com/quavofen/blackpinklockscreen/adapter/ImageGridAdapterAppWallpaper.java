/*
 * Fills a grid with bundled wallpaper images, each stretched to the given width and height. Rows
 * are inflated once and recycled through a ViewHolder kept in the view's tag. Each bind loads the
 * resource with Picasso.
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

public class ImageGridAdapterAppWallpaper extends BaseAdapter {
	private static LayoutInflater inflater;
    private Integer[] images;
    private int width, height;

    public ImageGridAdapterAppWallpaper(Context context, Integer[] images, int width, int height) {
        this.images = images;
        this.width = width;
        this.height = height;
        inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    }
    
    /**
     * Holds the holder of the row bound last. getView assigns it on every call before using it, so
     * nothing carries over between calls.
     */
    private ViewHolder holder = null;
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	
        if (convertView == null) {
    		convertView = inflater.inflate(R.layout.row_grid_image_app_wallpaper, null);
    		holder = new ViewHolder();
    		
    		holder.ivImage = convertView.findViewById(R.id.imgViewGridImage);
    		convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		// Layout and scale type are set on every bind, so recycled rows also get the current size.
		holder.ivImage.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
		holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The bitmap is decoded at 320 by 480 whatever the source size, and FIT_XY then stretches
		// it to width by height.
		Picasso.get().load(images[position]).resize(320,480).into(holder.ivImage);
		
	 	return convertView;
    }

}
