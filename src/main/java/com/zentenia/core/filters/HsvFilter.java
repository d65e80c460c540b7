package com.zentenia.core.filters;

import android.content.Context;
import android.graphics.PointF;

import com.zentenia.core.Image2;
import com.zentenia.views.FaceView;

import java.util.List;

/** Per-pixel colour operations used for the eye lashes and the lips. */
public class HsvFilter {

	/** Sets every pixel's colour to (r, g, b), keeping its alpha. */
	public void processEyeLashes(Image2 img, Context context, int r, int g, int b) {
		int rgb = (r << 16) | (g << 8) | b;
		for (int i = 0; i < img.pixels.length; i++) {
			img.pixels[i] = (img.pixels[i] & 0xFF000000) | rgb;
		}
	}

	/**
	 * An h by w map, indexed [y][x]: 0 for pixels whose centre lies outside the closed polygon
	 * outline, otherwise the rounded distance from the centre to the nearest polygon edge, at
	 * least 1.
	 */
	public int[][] getDistData(int h, int w, List<PointF> outline) {
		int[][] dist = new int[h][w];
		int n = outline.size();
		PointF p = new PointF();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				p.set(x + 0.5f, y + 0.5f);
				if (!FaceView.IsInPolygon(p, outline)) {
					continue;
				}
				double best = Double.MAX_VALUE;
				for (int i = 0, j = n - 1; i < n; j = i++) {
					PointF a = outline.get(j);
					PointF b = outline.get(i);
					double dx = b.x - a.x;
					double dy = b.y - a.y;
					double len2 = dx * dx + dy * dy;
					// projection of p on segment a-b, clamped to its ends
					double t = len2 == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
					t = Math.max(0, Math.min(1, t));
					double ex = a.x + t * dx - p.x;
					double ey = a.y + t * dy - p.y;
					best = Math.min(best, ex * ex + ey * ey);
				}
				dist[y][x] = Math.max(1, (int) Math.round(Math.sqrt(best)));
			}
		}
		return dist;
	}

	/**
	 * Multiply blend with the colour (r, g, b) at strength alpha (0..1): each channel c becomes
	 * c + (c * colour / 255 - c) * alpha. Pixel alpha is kept.
	 */
	public void processMultiplyLips(Image2 img, Context context, int r, int g, int b, float alpha) {
		for (int i = 0; i < img.pixels.length; i++) {
			int p = img.pixels[i];
			int pr = (p >> 16) & 0xFF;
			int pg = (p >> 8) & 0xFF;
			int pb = p & 0xFF;
			pr = Math.round(pr + (pr * r / 255f - pr) * alpha);
			pg = Math.round(pg + (pg * g / 255f - pg) * alpha);
			pb = Math.round(pb + (pb * b / 255f - pb) * alpha);
			img.pixels[i] = (p & 0xFF000000) | (pr << 16) | (pg << 8) | pb;
		}
	}

	/**
	 * Writes into colored: outside the outline (dist 0) the original pixel, inside a blend from
	 * original to colored that reaches colored dist = feather pixels from the edge, where
	 * feather is an eighth of the smaller side (at least 1).
	 */
	public void combineLips(Image2 colored, Image2 original, int[][] dist) {
		float feather = Math.max(1, Math.min(colored.width, colored.height) / 8);
		for (int y = 0; y < colored.height; y++) {
			for (int x = 0; x < colored.width; x++) {
				int i = y * colored.width + x;
				int o = original.pixels[i];
				if (dist[y][x] == 0) {
					colored.pixels[i] = o;
					continue;
				}
				float k = Math.min(1f, dist[y][x] / feather);
				int c = colored.pixels[i];
				int result = 0;
				for (int shift = 0; shift < 32; shift += 8) {
					int oc = (o >>> shift) & 0xFF;
					int cc = (c >>> shift) & 0xFF;
					result |= Math.round(oc + (cc - oc) * k) << shift;
				}
				colored.pixels[i] = result;
			}
		}
	}
}
