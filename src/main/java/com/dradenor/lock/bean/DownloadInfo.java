/*
 * Public-field holder grouping a game id, download id, download URL and list view id.
 */
package com.dradenor.lock.bean;

public class DownloadInfo {
	public int gameId;
	public long DownloadId;
	public String DownloadUrl;
	public int	listViewId;
}
