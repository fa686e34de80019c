package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * XSD entry for the <plugin> elements in the plugins.xml file.
 */
public class PluginNode extends PLXMLNode {
  private static final String ELEMENT_NAME = "plugin";

  /**
   * Only name is required. A missing interface falls back to the name in getInterface.
   */
  public static final XMLAttributeDeclaration<String> NAME =
      XMLNodeMetadataBuilder.attribute("name",String.class).required().build();
  public static final XMLAttributeDeclaration<String> INTERFACE =
      XMLNodeMetadataBuilder.attribute("interface",String.class).build();

  public static final XMLChildListDeclaration<PluginJavaNode> PLUGIN_JAVAS =
      XMLNodeMetadataBuilder.childList("plugin-java",PluginJavaNode.class).build();
  public static final XMLChildListDeclaration<PluginGosuNode> PLUGIN_GOSUS =
      XMLNodeMetadataBuilder.childList("plugin-gosu",PluginGosuNode.class).build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return ELEMENT_NAME;
  }

  /**
   * Both plugin-java and plugin-gosu children extend PluginImplNodeBase, so this list holds
   * implementations of either kind.
   */
  public List<PluginImplNodeBase> getPluginImpls() {
     return getChildList(PluginImplNodeBase.class);
  }

  public void setName(String name) {
    setAttributeValue(NAME,name);
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setInterface(String interfaceName) {
    setAttributeValue(INTERFACE,interfaceName);
  }

  /**
   * Returns the Java interface name for the current plugin. If the interface attribute is null then
   * the interface name is assumed to be the same as the plugin name.
   *
   * @return The Java interface name implemented by the plugin.
   */
  public String getInterface() {
    // For example, <plugin name="IFoo"> with no interface attribute reports "IFoo" as its
    // interface.
    String interfaceName = getAttributeValue(INTERFACE);
    return interfaceName != null ? interfaceName : getName();
  }
}
