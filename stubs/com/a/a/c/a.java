// Replaces com.a.a.c.a of the obfuscated JSON library the app was built with: the type holder
// (Gson's TypeToken); subclasses name the type as the argument of a<T>, b() returns it.
package com.a.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a<T>
{
	/** getType */
	public final Type b()
	{
		Type t = getClass().getGenericSuperclass();
		// A subclass that names no type argument gets Object here, while Gson's TypeToken throws
		// instead.
		return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
	}
}
