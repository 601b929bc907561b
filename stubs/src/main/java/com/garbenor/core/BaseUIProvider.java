// Stand-in for the maker's framework class com.garbenor.core.BaseUIProvider, written from the app's calls.
// Holds the factory class whose instances make the title bar buttons of BaseActivity.
package com.garbenor.core;

import android.content.Context;

public class BaseUIProvider {

	private static Class<? extends SimpleBaseUIFactory> sFactoryClass = SimpleBaseUIFactory.class;

	public static void setBaseUIFactoryClass(Class<? extends SimpleBaseUIFactory> c) {
		sFactoryClass = c;
	}

	/** A new factory of the registered class, built through its (Context) constructor. */
	static SimpleBaseUIFactory createBaseUIFactory(Context context) {
		try {
			return sFactoryClass.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
