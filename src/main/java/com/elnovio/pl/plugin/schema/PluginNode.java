package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * A plugin declaration in the plugin configuration file
 */
public class PluginNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "plugin";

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
   * The name attribute is required, and getInterface falls back to it.
   */
  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder().attribute("name", String.class).required().build();
  public static final XMLAttributeDeclaration<String> INTERFACE = new XMLNodeMetadataBuilder().attribute("interface", String.class).build();

  /**
   * This literal must match PluginJavaNode's private ELEMENT_NAME, since that constant cannot be
   * referenced here.
   */
  public static final XMLChildListDeclaration<PluginJavaNode> PLUGIN_JAVAS = new XMLNodeMetadataBuilder().childList("plugin-java", PluginJavaNode.class).build();
  public static final XMLChildListDeclaration<PluginGosuNode> PLUGIN_GOSUS = new XMLNodeMetadataBuilder().childList(PluginGosuNode.ELEMENT_NAME, PluginGosuNode.class).build();
  public static final XMLChildListDeclaration<PluginOsgiNode> PLUGIN_OSGI = new XMLNodeMetadataBuilder().childList(PluginOsgiNode.ELEMENT_NAME, PluginOsgiNode.class).build();

  /**
   * All plugin implementation declarations of this plugin
   *
   * @return the child nodes of type {@link PluginImplNodeBase}
   */
  public List<PluginImplNodeBase> getPluginImpls() {
    // Children are selected by type, so this returns Java, Gosu and OSGi declarations together in
    // a single list.
    return getChildList(PluginImplNodeBase.class);
  }

  /**
   * Plugin name
   */
  public void setName( String value ) {
    setAttributeValue( NAME, value );
  }

  /**
   * Plugin name
   */
  public String getName() {
    return getAttributeValue(NAME); 
  }

  /**
   * Optional plugin interface name
   */
  public void setInterface( String value ) {
    setAttributeValue( INTERFACE, value );
  }

  /**
   * Optional plugin interface name
   */
  public String getInterface() {
    String value = getAttributeValue(INTERFACE); 
    // When the interface attribute is absent, the plugin name is used instead. For example,
    // name="IFoo" with no interface attribute yields "IFoo".
    return value != null ? value : getName();
  }

}
