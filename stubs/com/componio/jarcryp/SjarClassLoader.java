/*
 * Stand-in for JarCryp's SjarClassLoader (commercial, not served by any registry). It loads
 * classes and resources from the given sjar files, reading each as a plain jar: it decrypts
 * nothing.
 */
package com.componio.jarcryp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class SjarClassLoader extends URLClassLoader {

	private SjarClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public static SjarClassLoader getInstance(ClassLoader parent, String[] sjars) throws MalformedURLException {
		URL[] urls = new URL[sjars.length];
		for (int i = 0; i < sjars.length; i++) {
			urls[i] = new File(sjars[i]).toURI().toURL();
		}
		return new SjarClassLoader(urls, parent);
	}
}
