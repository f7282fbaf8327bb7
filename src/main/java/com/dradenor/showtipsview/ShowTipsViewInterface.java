/*
 * The callback ShowTipsView calls after its button tap removes the guide.
 */
package com.dradenor.showtipsview;

public interface ShowTipsViewInterface {
	void gotItClicked();
}
