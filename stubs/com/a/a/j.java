// Replaces com.a.a.j of the obfuscated JSON library the app was built with: hands on to Gson.
package com.a.a;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class j
{
	/** fromJson */
	public Object a(String json, Type type)
	{
		return new Gson().fromJson(json, type);
	}
}
