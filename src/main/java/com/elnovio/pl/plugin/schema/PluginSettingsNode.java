package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/** A descriptor node of generic plugin settings
 */
public class PluginSettingsNode extends EnvSpecificNodeBase {
  /**
   * PluginConfigNode uses this name for its settings child list.
   */
  public static final String ELEMENT_NAME = "plugin-settings";

  /**
   * Class description, if any
   */
  public static String getClassDescription() {
    return null;
  }

  /**
   * @return {@link #ELEMENT_NAME}
   *
   */
  @Override    
  public String getDefaultElementName() {
    return ELEMENT_NAME;
  }

  /**
   * The defaultServer attribute is required. It is read through the typed getter, not the raw
   * attribute value.
   */
  public static final XMLAttributeDeclaration<String> DEFAULT_SERVER = new XMLNodeMetadataBuilder().attribute("defaultServer", String.class).required().build();
  /**
   * The value is parsed as an Integer and is null when absent. No unit is declared here.
   */
  public static final XMLAttributeDeclaration<Integer> POLL_INTERVAL = new XMLNodeMetadataBuilder().attribute("pollInterval", Integer.class).build();

  /**
   * a symbolic name of the default server
   *
   * @return {@link #DEFAULT_SERVER}, may return {@code null}
   */
  public String getDefaultServer() { return getTypedAttributeValue(DEFAULT_SERVER); }

  /**
   * poll interval used by plugins
   *
   * @return {@link #POLL_INTERVAL}, may return {@code null}
   */
  public Integer getPollInterval() { return getTypedAttributeValue(POLL_INTERVAL); }

}
