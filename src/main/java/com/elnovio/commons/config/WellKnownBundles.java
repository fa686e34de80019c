/*
 * Names well-known bundle files as constants, with the display properties name taken from GWLocale
 * rather than written here.
 */
package com.elnovio.commons.config;

import com.elnovio.commons.metadata.i18n.config.GWLocale;

public class WellKnownBundles {
  public static final String LOCALIZATION_XML = "localization.xml";
  public static final String LANGUAGE_XML = "language.xml";
  public static final String DISPLAY_PROPERTIES = GWLocale.DISPLAY_KEY_FILE_NAME;
  public static final String TYPELIST_PROPERTIES = "typelist.properties";

}
