package com.elnovio.pl.system.server;

import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Version provides static access to the application- and platform-specific version information, read from the
 * version properties resources on the context class path.
 */
public final class Version {

	// a Properties instance that stores the properties from the version properties files
	private static Properties _properties = null;

	static {
		// Both resources load into one Properties, and the platform file is read second. A key
		// present in both ends up with the platform value. A missing resource throws from this
		// static initializer, so the first use of Version fails with ExceptionInInitializerError
		// and later uses with NoClassDefFoundError.
		_properties = new Properties();

		readProperties (_properties, Property.APP_PROPERTIES_RESOURCE_NAME);
		readProperties (_properties, Property.PLATFORM_PROPERTIES_RESOURCE_NAME);
	}

	/**
	 * Names of the version properties and of the resources that contain them.
	 */
	public static final class Property {
	  
	  // the names of properties that are used from the properties files to provide data about the application (or the platform)
	  public static final String APP_NAME_PROPERTY_NAME = "product.name";
	  public static final String APP_RELEASE_PROPERTY_NAME = "product.release";
	  public static final String PLATFORM_RELEASE_PROPERTY_NAME = "platform.release";
	  public static final String APP_BUILD_PROPERTY_NAME = "product.build";
	  public static final String PLATFORM_BUILD_PROPERTY_NAME = "platform.build";
	  
	  // the names of the resources that contain the version properties for the application and the platform
	  static final String APP_PROPERTIES_RESOURCE_NAME = "gw-version.properties";
	  static final String PLATFORM_PROPERTIES_RESOURCE_NAME = "gw-pl-version.properties";
	    
	}

	/**
	 * Read in a version properties file and populate the properties instance.
	 *
	 * @param properties	a Properties instance to store the property values from the resource
	 * @param resourceName	the name of the version properties resource
	 */
	private static void readProperties(Properties properties, String resourceName) {
		// Get the resource as a stream and try to load it as properties
		InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream (resourceName);

		// if the resource file could not be located
		if (resource == null)
			// throw a runtime exception
			throw new RuntimeException ("Cannot locate: " + resourceName);

		// Any load failure becomes a RuntimeException naming only the resource; the stream is
		// closed either way.
		try {
			// try to load the properties from the resource file into the Properties instance
			properties.load (resource);
		} catch (Exception except) {
			// could not load the properties from the stream; declare and throw resource exception
			throw new RuntimeException ("Cannot load properties from: " + resourceName);
		} finally {
			// attempt to close the resource either if the properties were read successfully, or if it got unsuccessful
			try {
				// An IOException from closing is ignored so that it cannot replace the outcome of
				// the load.
				StreamUtil.close(new Closeable[]{resource});
			} catch (IOException e) {
				// do nothing since we can't do anything
			}
		}

	} // readProperties

	/**
	 * Returns the application name followed by " v" and the application version.
	 *
	 * @see #getAppName()
	 * @see #getAppVersion()
	 */
	public static String getDescription() {
		// With name "App", release "7.0" and build "12", this gives "App v7.0.12".
		return getAppName() + " v" + getAppVersion();
	}

	/**
	 * Returns "Platform v" followed by the platform version.
	 *
	 * @see #getPlatformVersion()
	 */
	public static String getPlatformDescription() {
		return "Platform v" + getPlatformVersion();
	}

	/**
	 * Returns the name of the application.
	 */
	public static String getAppName() {
		return _properties.getProperty(Property.APP_NAME_PROPERTY_NAME);
	}

	/**
	 * Returns the application's release number.
	 */
	public static String getAppRelease() {
		return _properties.getProperty(Property.APP_RELEASE_PROPERTY_NAME);
	}

	/**
	 * Returns the platform's release number.
	 */
	public static String getPlatformRelease() {
		return _properties.getProperty(Property.PLATFORM_RELEASE_PROPERTY_NAME);
	}

	/**
	 * Returns the application's release number with all dots removed.
	 *
	 * @see #getAppRelease()
	 */
	public static String getAppReleaseSansDots() {
		// The dot is escaped because replaceAll takes a regex; release "7.0.1" gives "701". A
		// missing release property throws NullPointerException.
		return getAppRelease().replaceAll ("\\.", "");
	}

	/**
	 * Returns the application's build number.
	 */
	public static String getAppBuild() {
		return _properties.getProperty(Property.APP_BUILD_PROPERTY_NAME);
	}

	/**
	 * Returns the platform's build number.
	 */
	public static String getPlatformBuild() {
		return _properties.getProperty(Property.PLATFORM_BUILD_PROPERTY_NAME);
	}

	/**
	 * Returns the application's version as release "." build.
	 *
	 * @see #getAppRelease()
	 * @see #getAppBuild()
	 */
	public static String getAppVersion() {
		// Release "7.0" and build "12" give "7.0.12"; a missing property shows up as the text
		// "null".
		return getAppRelease() + "." + getAppBuild();
	}

	/**
	 * Returns the platform's version as release "." build.
	 *
	 * @see #getPlatformRelease()
	 * @see #getPlatformBuild()
	 */
	public static String getPlatformVersion() {
		return getPlatformRelease() + "." + getPlatformBuild();
	}

	public static Object[] getPropertyKeys() {
		// Holds the keys from both resources as one array.
		return _properties.keySet().toArray();
	}

	public static Object getPropertyValue(String key) {
		// Returns null for a key found in neither resource.
		return _properties.getProperty(key);
	}

}
