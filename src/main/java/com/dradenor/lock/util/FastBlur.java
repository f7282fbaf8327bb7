/*
 * Blurs on plain ARGB int arrays. Each boxBlur call blurs the rows and writes them transposed, so
 * the second call, with w and h swapped, blurs the former columns and transposes back. Two such
 * passes approach a Gaussian.
 */
package com.dradenor.lock.util;

import android.graphics.Bitmap;

public class FastBlur {

	/*
	 * 模糊图：两轮水平+垂直方框模糊（近似高斯），返回新的位图，原图不变
	 */
	public static Bitmap getBlurBitmap(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < 2; i++) {
			boxBlur(pix, tmp, w, h, radius);
			boxBlur(tmp, pix, h, w, radius);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	// 模糊 in（w*h）的每一行，转置写入 out（h*w）
	private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
		// Running-sum window: each output is the sum of 2r+1 pixels divided by div, so r=2 gives
		// div 5.
		int div = 2 * r + 1;
		int[] sum = new int[4];
		for (int y = 0; y < h; y++) {
			int row = y * w;
			sum[0] = sum[1] = sum[2] = sum[3] = 0;
			// Indexes are clamped, so edge pixels are repeated for the part of the window past
			// either end.
			for (int i = -r; i <= r; i++) {
				add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				// The window slides one step: the pixel entering at x+r+1 is added and the one
				// leaving at x-r is subtracted, both clamped.
				add(sum, in[row + Math.min(x + r + 1, w - 1)], 1);
				add(sum, in[row + Math.max(x - r, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int p, int sign) {
		// >>> keeps alpha unsigned; the other channels are shifted and masked to 0..255.
		sum[0] += sign * (p >>> 24);
		sum[1] += sign * (p >> 16 & 0xff);
		sum[2] += sign * (p >> 8 & 0xff);
		sum[3] += sign * (p & 0xff);
	}
}
