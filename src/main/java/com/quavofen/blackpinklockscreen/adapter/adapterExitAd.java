/*
 * Lists promoted apps, one row per entry string. Each row shows an icon fetched from a remote
 * server by name and a title, and tapping the row opens the app's store page. Rows are recycled
 * through a ViewHolder tag. getItem and getItemId carry no data, so entries are known by position
 * only.
 */
package com.quavofen.blackpinklockscreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavofen.blackpinklockscreen.R;

public class adapterExitAd extends BaseAdapter
{
	private String[] data;
	private LayoutInflater l_Inflater;
	private Context context;
	
	public adapterExitAd(Context c, String[] s)
	{
		data = s;
		l_Inflater = LayoutInflater.from(c);
		context = c;
	}
	
	@Override
	public int getCount() {
		return data.length;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		ViewHolder holder;
		if (v == null)
		{
			v = l_Inflater.inflate(R.layout.adapter_exit_ad, null);
			holder = new ViewHolder();
			holder.image = v.findViewById(R.id.imgAdImage);
			holder.text = v.findViewById(R.id.txtAdText);
			holder.relClick = v.findViewById(R.id.relClickHere);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// entry format: iconName@@@packageName@@@title
		final String[] array_data = data[(position)].split("@@@");
		
		// Field 0 names the icon file on a remote server, so the image appears only after the
		// download completes.
		Picasso.get().load("http://ads.example/www/voodoo/icon/" + array_data[0] + ".png").into(holder.image);
		holder.text.setText(array_data[2]);
		// A new listener is set on each bind, so a recycled row opens the package of its current
		// entry rather than the one it first showed.
		holder.relClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Field 1, the package name, becomes the id of a store details address that
				// ACTION_VIEW opens in whatever app handles it.
				String url = "https://play.google.com/store/apps/details?id=" + array_data[1];
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				context.startActivity(i);
			}
		});
		return v;
	}

	class ViewHolder
	{
		ImageView image;
		TextView text;
		RelativeLayout relClick;
	}
}
