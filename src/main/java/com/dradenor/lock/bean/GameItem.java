/*
 * ORMLite entity stored in table tb_game, one row per game. Each @DatabaseField without a
 * columnName maps to a column named after its field. The public fields and the getter/setter pairs
 * reach the same storage: GameListAdapter reads the fields directly, while ORMLite maps them by
 * field. Through BaseDaoEnabled the object can create, update, refresh or delete itself once a DAO
 * has been set on it. Several fields drive list rendering: game_type, package_name, add_lock_time,
 * download_id, intro_img and game_pv.
 */
package com.dradenor.lock.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_game")
public class GameItem extends BaseDaoEnabled<GameItem, Integer>{
	/**
	 * id = true makes this String the primary key, so saving two items with the same id targets
	 * the same row.
	 */
	@DatabaseField(id = true)
	public 			String 		id;  					//游戏ID
	@DatabaseField
	public			String 		name;  					//游戏名称
	@DatabaseField
	public 			String 		intro; 				//游戏介绍
	/**
	 * GameListAdapter loads this URL as the row icon; img is not read there.
	 */
	@DatabaseField
	public 			String 		intro_img; 		//游戏详细介绍的图片
	@DatabaseField
	public 			String 		img;         	//游戏图标
	@DatabaseField
	public 			String 		url;         	//游戏下载地址
	/**
	 * Shown in the list with its digits in red.
	 */
	@DatabaseField
	public 			int 			game_pv; 			//游戏的人气
	@DatabaseField
	public 			int 			game_sort_id;	//游戏类型
	/**
	 * GameListAdapter branches on 1 and 2. Type 1 is always openable, or deletable in edit mode.
	 * Type 2 depends on whether package_name is installed.
	 */
	@DatabaseField
	public 			int 			game_type;		//游戏类型，本地游戏或者网页游戏
	/**
	 * Looked up through PackageManager for type-2 rows to pick between the open and download
	 * labels.
	 */
	@DatabaseField
	public 			String 		package_name;	//游戏包名
	@DatabaseField
	public		    String 		runtime_game_id; //内运行页游戏的游戏ID
	@DatabaseField
	public 			String 		runtime_game_engine; //内运行页游戏的游戏引擎
	@DatabaseField
	public 			int 			runtime_run_type;  //内运行页游戏的运行方向
	@DatabaseField
	public 			String 		runtime_url;  //内运行页游戏的游戏地址
	/**
	 * Unset boolean fields default to false on a newly constructed instance.
	 */
	@DatabaseField
	public 			boolean 	recommend;	 //是否推荐
	/**
	 * Read only as null versus non-null by the adapter: null shows the add-lock background, and
	 * anything else shows remove-lock.
	 */
	@DatabaseField
	public 			String 		add_lock_time;	 //是否添加到游戏锁
	@DatabaseField
	public 			boolean 	unlock;	 //显示解锁提示
	@DatabaseField
	public 			boolean 	allgame;	 //显示所有游戏
	@DatabaseField
	public 			String 		open_time; //游戏打开时间
	/**
	 * Null or empty hides the row's download area. Any other value shows it and turns the open
	 * button into cancel.
	 */
	@DatabaseField
	public 			String 		download_id;	 //下载ID
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getIntro_img() {
		return intro_img;
	}
	public void setIntro_img(String intro_img) {
		this.intro_img = intro_img;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getGame_pv() {
		return game_pv;
	}
	public void setGame_pv(int game_pv) {
		this.game_pv = game_pv;
	}
	public int getGame_sort_id() {
		return game_sort_id;
	}
	public void setGame_sort_id(int game_sort_id) {
		this.game_sort_id = game_sort_id;
	}
	public int getGame_type() {
		return game_type;
	}
	public void setGame_type(int game_type) {
		this.game_type = game_type;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getRuntime_game_id() {
		return runtime_game_id;
	}
	public void setRuntime_game_id(String runtime_game_id) {
		this.runtime_game_id = runtime_game_id;
	}
	public String getRuntime_game_engine() {
		return runtime_game_engine;
	}
	public void setRuntime_game_engine(String runtime_game_engine) {
		this.runtime_game_engine = runtime_game_engine;
	}
	public int getRuntime_run_type() {
		return runtime_run_type;
	}
	public void setRuntime_run_type(int runtime_run_type) {
		this.runtime_run_type = runtime_run_type;
	}
	public String getRuntime_url() {
		return runtime_url;
	}
	public void setRuntime_url(String runtime_url) {
		this.runtime_url = runtime_url;
	}
	public boolean isRecommend() {
		return recommend;
	}
	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}
	public String getAdd_lock_time() {
		return add_lock_time;
	}
	public void setAdd_lock_time(String add_lock_time) {
		this.add_lock_time = add_lock_time;
	}
	public boolean isUnlock()
	{
		return unlock;
	}
	public void setUnlock(boolean unlock){
		this.unlock = unlock;
	}
	public boolean isAllgame() {
		return allgame;
	}
	public void setAllgame(boolean allgame) {
		this.allgame = allgame;
	}
	public String getOpen_time() {
		return open_time;
	}
	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}
	public String getDownload_id() {
		return download_id;
	}
	
	public void setDownload_id(String download_id) {
		this.download_id = download_id;
	}

}
