package com.zentenia.core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A named list of presets; the JSON document ImageProcessing reads. */
public class Presets {
	private String name;
	private Preset[] presets;
	private String thumbnail;

	/** name and thumbnail may be null; they are then left out of the JSON. */
	public Presets(String name, Preset[] presets, String thumbnail) {
		this.name = name;
		this.presets = presets;
		this.thumbnail = thumbnail;
	}

	/**
	 * {"name": ..., "thumbnail": ..., "presets": [...]}. Returns null when a value can't be
	 * written as JSON (NaN or infinite numbers); ImageProcessing then fails on it.
	 */
	public String convertToJSON() {
		try {
			JSONArray array = new JSONArray();
			for (Preset preset : presets) {
				array.put(preset.toJSON());
			}
			JSONObject json = new JSONObject();
			json.putOpt("name", name);
			json.putOpt("thumbnail", thumbnail);
			json.put("presets", array);
			return json.toString();
		} catch (JSONException e) {
			Log.e("Presets", "convertToJSON failed", e);
			return null;
		}
	}
}
