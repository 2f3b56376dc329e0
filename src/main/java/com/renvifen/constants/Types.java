package com.renvifen.constants;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Types {
	/** HashMap&lt;String,String&gt; for Gson. */
	public static Type hashMapStrStr = new TypeToken<HashMap<String, String>>() {}.getType();
}
