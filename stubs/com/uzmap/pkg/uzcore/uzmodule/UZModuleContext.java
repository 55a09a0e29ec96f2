package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host engine's SDK (not to be had here): the arguments of one module call,
 * read from the call's JSON object text.
 */
public class UZModuleContext extends JSONObject {

	public UZModuleContext(String json) throws JSONException {
		super(json);
	}
}
