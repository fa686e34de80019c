package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Plugin configuration section
 */
public class PluginConfigNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "plugin-config";

  /**
   * Class description, if any
   */
  public static String getClassDescription() {
    // There is no class description.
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
   * This is the list of plugin-settings child elements. Its getter may return null according to
   * its own doc, so callers should check for null.
   */
  public static final XMLChildListDeclaration<PluginSettingsNode> PLUGIN_SETTINGS = new XMLNodeMetadataBuilder().childList(PluginSettingsNode.ELEMENT_NAME, PluginSettingsNode.class).build();

  /**
   * Plugin settings
   *
   * @return {@link #PLUGIN_SETTINGS}, may return {@code null}
   */
  public List<PluginSettingsNode> getPluginSettings() { return getChildList(PLUGIN_SETTINGS); }

}
