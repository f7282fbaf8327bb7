/*
 * Shows a grid of categories, each row carrying a thumbnail and a name, and reuses inflated rows
 * through a Holder stored in the view tag. Tapping a thumbnail posts a Message to the supplied
 * Handler, with arg1 set to the row position. The message's what is 1 when the item's is_subset is
 * exactly "1" and 2 for any other value. The Handler's owner must read the position against the
 * list last passed to setData.
 */
package com.dradenor.lock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.bean.CategoryItem;
import com.dradenor.lock.widget.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCategoryWaterfallAdapter extends BaseAdapter {
	
	Context mContext;
	private final Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Same caching and RGB_565 decoding as a memory saving, with a static default image shown
	 * while loading and a failure image on error.
	 */
	private DisplayImageOptions webOptions;
	List<CategoryItem> list = new ArrayList<CategoryItem>();
	 
	public WallpaperCategoryWaterfallAdapter(Context context, Handler handler) {
		super();
		this.mContext = context;
		mHandler = handler;
		webOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)   
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .showImageOnLoading(R.mipmap.image_default)
        .showImageOnFail(R.mipmap.image_failed)
        .build();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	  
	class Holder {

		public ScaleImageView ivIcon;
		public TextView tvName;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		Holder holder = null;  
		if (view == null) 
		{  
			holder = new Holder();  
			view = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_category_wallfall_item, null);
			
			holder.ivIcon = (ScaleImageView) view.findViewById(R.id.row_icon);
			holder.tvName = (TextView) view.findViewById(R.id.row_name);
			
	        view.setTag(holder);  
		}else {  
            holder = (Holder) view.getTag();  
        }  
		final CategoryItem categoryItem = list.get(position);
		
		imageLoader.displayImage(categoryItem.getThumb(), holder.ivIcon, webOptions);
		holder.tvName.setText(categoryItem.getName());
		
		// The listener is set on every bind so the captured item and position match the row's
		// current use.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				// The comparison is exact: "0", "", or " 1" all post what=2.
				if(categoryItem.getIs_subset().equals("1"))
				{
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			}
		});

		return view;
	}

	/**
	 * Swaps the reference only; callers must call notifyDataSetChanged to redraw.
	 */
	public void setData(List<CategoryItem> data)
	{
		list = data;
	}

}
