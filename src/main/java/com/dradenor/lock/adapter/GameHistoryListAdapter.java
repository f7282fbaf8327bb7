package com.dradenor.lock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.bean.GameItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Played-games strip of the game center: one cell (icon and name) per game. Cells set no click
 * listener of their own: the strip's item click listener reports the tapped position, so a tap
 * starts the game once.
 */
public class GameHistoryListAdapter extends BaseAdapter {

	private List<GameItem> GameList = new ArrayList<GameItem>();
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * RGB_565 drops alpha and uses half the memory of ARGB_8888, so icons lose any transparency.
	 */
	private DisplayImageOptions webOptions;

	public GameHistoryListAdapter(Context context, Handler handler) {
		mContext = context;
		webOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageOnLoading(R.mipmap.image_default)
        .showImageOnFail(R.mipmap.image_failed)
        .build();
	}

	/**
	 * Keeps the caller's list by reference; the caller calls notifyDataSetChanged.
	 */
	public void SetGameDate(List<GameItem> Games) {
		// Games must not be null, since getCount reads its size without a check.
		GameList = Games;
	}

	@Override
	public int getCount() {
		return GameList.size();
	}

	@Override
	public Object getItem(int position) {
		return GameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id that the strip passes along with an item click.
		return position;
	}

	class Holder {
		public ImageView ivGameIcon;	//游戏图标
		public TextView tvGameName;		//游戏名
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			// Inflated without a parent, so the root's layout params are dropped;
			// HorizontalListView then gives the cell wrap_content both ways.
			view = LayoutInflater.from(mContext).inflate(R.layout.game_history_item, null);
			holder.ivGameIcon = (ImageView) view.findViewById(R.id.historyGameIcon);
			holder.tvGameName = (TextView) view.findViewById(R.id.historyGameName);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		GameItem gameInfo = GameList.get(position);
		// A recycled cell shows the loading image until this icon arrives, not the icon of the
		// game it showed before.
		imageLoader.displayImage(gameInfo.img, holder.ivGameIcon, webOptions);
		holder.tvGameName.setText(gameInfo.name);
		return view;
	}

}
