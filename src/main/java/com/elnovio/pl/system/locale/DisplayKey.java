/*
 * Wraps a properties-file key in a resource key that rejects null and compares by its tag text;
 * the deprecated helpers resolve that tag through the registered languages service.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.parser.resources.ResourceKey;
import gw.pl.util.ArgCheck;

import javax.annotation.PropertyKey;

/**
 * Globalization utility.
 */
public class DisplayKey extends ResourceKey {
	public DisplayKey(@PropertyKey String keyFromPropertiesFile) {
		super(keyFromPropertiesFile);
		// The null check follows the super call because a Java constructor must call super first.
		ArgCheck.nonNull(keyFromPropertiesFile, "keyFromPropertiesFile");
	}

	@Deprecated
	public String localize() {
		return PLDependencies.getLanguages().getProperty(getTag());
	}

	@Deprecated
	public String localize(Object... msgArgs) {
		return PLDependencies.getLanguages().getProperty(getTag(), msgArgs);
	}

	public String getTag() {
		return getKey();
	}

	@Override
	@SuppressWarnings({"SimplifiableIfStatement"})
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (this == obj) {
			retVal = true;
		} else if (obj instanceof DisplayKey ){
			DisplayKey that =  (DisplayKey ) obj;
			// Equality and hashCode both use only the tag, so two instances with the same key text
			// are interchangeable as map keys.
			retVal = this.getTag().equals( that.getTag() );
		}
		return retVal;
	}


	@Override
	public int hashCode() {
		return getTag().hashCode();
	}
}
