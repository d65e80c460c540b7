package com.zentenia.core;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of the filters a Preset holds. */
public abstract class Filter {

	/** This filter as JSON, with a "type" key naming the filter. */
	public abstract JSONObject toJSON() throws JSONException;
}
