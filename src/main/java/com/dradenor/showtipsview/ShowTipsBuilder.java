/*
 * Fills in one new ShowTipsView's target, description and delay through chained setters. build
 * returns that same view, so calling it twice returns the same instance.
 */
package com.dradenor.showtipsview;

import android.app.Activity;
import android.view.View;

public class ShowTipsBuilder {

	private final ShowTipsView showtipsView;

	public ShowTipsBuilder(Activity activity) {
		showtipsView = new ShowTipsView(activity);
	}

	public ShowTipsBuilder setTarget(View target) {
		showtipsView.target = target;
		return this;
	}

	public ShowTipsBuilder setDescription(String description) {
		showtipsView.description = description;
		return this;
	}

	public ShowTipsBuilder setDelay(int delay) {
		showtipsView.delay = delay;
		return this;
	}

	public ShowTipsView build() {
		return showtipsView;
	}
}
