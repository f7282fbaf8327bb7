/*
 * Stores and reads GameItem and WallpaperItem rows through two ORMLite DAOs taken from the shared
 * DatabaseHelper when the object is built. Reads filter with query builders and sort newest first.
 * Every method catches SQLException, prints it and goes on, so a failed read returns null and a
 * failed write is silent. DestoryDao closes the helper, so call it after the last query.
 */
package com.dradenor.lock.db;

import android.content.Context;

import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.bean.WallpaperItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class GameItemDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<GameItem, Integer> gameItemDaoOpe;
	private Dao<WallpaperItem, Integer> wallpaperItemDaoOpe;
	public GameItemDao(Context context) 
	{
		this.context = context;
		helper = DatabaseHelper.getHelper(context);
		try {
			gameItemDaoOpe =  helper.getDao(GameItem.class);
			// Both lookups share one try, so if the first throws, the wallpaper DAO is never
			// fetched and stays null.
			wallpaperItemDaoOpe = helper.getDao(WallpaperItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void DestoryDao()
	{
		helper.close();
	}
	public void add(GameItem gameItem) {
		try {
			// create only inserts; an id that already exists makes it fail, and that error is
			// printed and dropped.
			gameItemDaoOpe.create(gameItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void GameItemCreate(GameItem gameItem)
	{
		try {
			// createOrUpdate updates the row with the same id or inserts it, so repeated calls
			// leave one row per id.
			gameItemDaoOpe.createOrUpdate(gameItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void WallpaperItemCreate(WallpaperItem wallpaperItem)
	{
		try {
			wallpaperItemDaoOpe.createOrUpdate(wallpaperItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void WallpaperItemClearAll()
	{
		try {
			// Deletes the full list returned by queryAll, which removes every wallpaper row by id.
			wallpaperItemDaoOpe.delete(queryAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private List<WallpaperItem> queryAll()
	{
		List<WallpaperItem> wallpaperItems = null;
		try {
			wallpaperItems = wallpaperItemDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return wallpaperItems;
	}
	
	public List<WallpaperItem> listAllWallpaper()
	{
		List<WallpaperItem> wallpaperItems = null;
		try {
			// orderBy's second argument is the ascending flag, so false sorts by key from high to
			// low; only rows whose bLock is true are kept.
			wallpaperItems = wallpaperItemDaoOpe.queryBuilder().orderBy("key", false).where().eq("bLock", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return wallpaperItems;
		
	}

	public GameItem get(int id) 
	{
		GameItem gameItem = null;
		try {
			// This is null both when no row has this id and when the query fails.
			gameItem = gameItemDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gameItem;
	}
	  /**
     * 得到所有已解锁到上屏时间不为空的游戏，且按时间递减的方式显示
     */
	public List<GameItem> listOpenStory()
	{
		List<GameItem> gameItems = null;
		try {
			gameItems = gameItemDaoOpe.queryBuilder().orderBy("open_time", false).where().isNotNull("open_time").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gameItems;
	}
	  /**
     * 得到添加解锁时间不为空的游戏，且按时间递减的方式显示
     */
	public List<GameItem> listAddLockGame()
	{
		List<GameItem> gameItems = null;
		try {
			gameItems = gameItemDaoOpe.queryBuilder().orderBy("add_lock_time", false).where().isNotNull("add_lock_time").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gameItems;
	}
	  /**
     * 得到已解锁的游戏，且按时间递减的方式显示
     */
	public List<GameItem> listLockGame()
	{
		List<GameItem> gameItems = null;
		try {
			gameItems = gameItemDaoOpe.queryBuilder().orderBy("add_lock_time", false).where().eq("unlock",true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gameItems;
	}
	
}
