package com.dradenor.lock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradenor.lock.R;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.widget.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper grid adapter: one cell per wallpaper showing its thumb. A tap on the image posts
 * what 3 with arg1 set to the position.
 */
public class WallpaperHotWaterfallAdapter extends BaseAdapter {

	Context mContext;
	private final Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions webOptions;
	List<WallpaperItem> list = new ArrayList<WallpaperItem>();

	public WallpaperHotWaterfallAdapter(Context context, Handler handler) {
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
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item and id 0 for every position; a tapped wallpaper is known only by the position in
		// the message.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class Holder {
		public ScaleImageView ivIcon;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			// The category cell is reused; a wallpaper has no name, so the name row is hidden.
			view = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_category_wallfall_item, null);
			holder.ivIcon = (ScaleImageView) view.findViewById(R.id.row_icon);
			view.findViewById(R.id.row_name).setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		imageLoader.displayImage(list.get(position).getThumb(), holder.ivIcon, webOptions);

		// Set again on every bind, so a recycled cell reports its current position, not the one it
		// was created for.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = position;
				// The handler given to the constructor must not be null, or a tap throws here.
				mHandler.sendMessage(msg);
			}
		});

		return view;
	}

	/**
	 * Keeps a copy of the caller's list without refreshing, so the caller's background appends
	 * show only with the next call. The caller must call notifyDataSetChanged.
	 */
	public void SetGameData(List<WallpaperItem> data) {
		// data must not be null, because copying a null list throws.
		list = new ArrayList<WallpaperItem>(data);
	}

}
