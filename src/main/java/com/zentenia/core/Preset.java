/*
 * Serialises its filters, in array order, for Presets.convertToJSON.
 */
package com.zentenia.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An ordered set of filters applied together. */
public class Preset {
	private Filter[] filters;

	public void setFilters(Filter[] filters) {
		this.filters = filters;
	}

	/** {"filters": [...]} */
	public JSONObject toJSON() throws JSONException {
		JSONArray array = new JSONArray();
		// setFilters must have been called first; a filter's JSONException propagates unchanged.
		for (Filter filter : filters) {
			array.put(filter.toJSON());
		}
		return new JSONObject().put("filters", array);
	}
}
