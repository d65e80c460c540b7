package com.zentenia.core.filters;

import com.zentenia.core.Filter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image file drawn over the picture. x and y are its centre as fractions of the picture size,
 * scaleW and scaleH its size as fractions of the picture size divided by 800, angle in radians,
 * alpha 0..255, color an ARGB tint (0 for none) and brightness 50 for unchanged.
 */
public class StickerFilter extends Filter {
	private String path;
	private double x;
	private double y;
	private double scaleW;
	private double scaleH;
	private double angle;
	private int alpha;
	private int color;
	private float brightness;

	public void setPath(String path) {
		this.path = path;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setScaleW(double scaleW) {
		this.scaleW = scaleW;
	}

	public void setScaleH(double scaleH) {
		this.scaleH = scaleH;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "sticker");
		json.put("path", path);
		json.put("x", x);
		json.put("y", y);
		json.put("scaleW", scaleW);
		json.put("scaleH", scaleH);
		json.put("angle", angle);
		json.put("alpha", alpha);
		json.put("color", color);
		json.put("brightness", brightness);
		return json;
	}
}
