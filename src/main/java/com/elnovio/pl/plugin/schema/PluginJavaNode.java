package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A Java plugin instance declaration
 */
public class PluginJavaNode extends PluginImplNodeBase {
  /**
   * This name is private, so PluginNode repeats the literal "plugin-java" for its child list. The
   * two must stay equal or Java plugin elements will not be matched.
   */
  private static final String ELEMENT_NAME = "plugin-java";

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
   * Always true for this node type
   */
  @Override    
  public boolean isPluginJava() { return true; }    

  /**
   * @return This node, typecast to a Java plugin node
   */
  @Override
  public PluginJavaNode getPluginJava() { return this; }

  /**
   * The javaclass attribute is required by the schema, yet the getter is documented as possibly
   * returning null.
   */
  public static final XMLAttributeDeclaration<String> JAVACLASS = new XMLNodeMetadataBuilder().attribute("javaclass", String.class).required().withDescription("Java").build();
  /**
   * This is an optional resource directory for the plugin. It is absent unless set.
   */
  public static final XMLAttributeDeclaration<String> PLUGINDIR = new XMLNodeMetadataBuilder().attribute("plugindir", String.class).build();
  /**
   * The value is a comma-separated interface list, kept as one raw string and not split here.
   */
  public static final XMLAttributeDeclaration<String> ADDITIONAL_INTERFACES = new XMLNodeMetadataBuilder().attribute("additionalInterfaces", String.class).build();

  /**
   * The plugin resource directory
   *
   * @return {@link #PLUGINDIR}, may return {@code null}
   */
  public String getPluginDir() { return getAttributeValue(PLUGINDIR); }

  /**
   * Java plugin implementation class name
   *
   * @return {@link #JAVACLASS}, may return {@code null}
   */
  public String getJavaClass() { return getAttributeValue(JAVACLASS); }

  /**
   * Plugin additional interfaces, comma separated
   *
   * @return {@link #ADDITIONAL_INTERFACES}, may return {@code null}
   */
  public String getAdditionalInterfaces() { return getAttributeValue(ADDITIONAL_INTERFACES); }

  /**
   * A helper method. Sets {@link #JAVACLASS}
   */
  public void setJavaClass( String value ) {
    setAttributeValue( JAVACLASS, value );
  }

  /**
   * A helper method. Sets {@link #PLUGINDIR}
   */
  public void setPluginDir( String value ) {
    setAttributeValue( PLUGINDIR, value );
  }

  /**
   * A helper method. Sets {@link #ADDITIONAL_INTERFACES}
   */
  public void setAdditionalInterfaces( String value ) {
    setAttributeValue( ADDITIONAL_INTERFACES, value );
  }

}
