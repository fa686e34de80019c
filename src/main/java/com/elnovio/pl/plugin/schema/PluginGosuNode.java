package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A Gosu plugin instance declaration
 */
public class PluginGosuNode extends PluginImplNodeBase {
  /**
   * PluginNode uses this name for its Gosu child list, so a change here changes which elements
   * that list matches.
   */
  public static final String ELEMENT_NAME = "plugin-gosu";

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
  public boolean isPluginGosu() { return true; }    

  /**
   * @return This node, typecast to a Gosu plugin node
   */
  @Override
  public PluginGosuNode getPluginGosu() { return this; }

  /**
   * The gosuclass attribute is required by the schema, yet the getter is documented as possibly
   * returning null.
   */
  public static final XMLAttributeDeclaration<String> GOSUCLASS = new XMLNodeMetadataBuilder().attribute("gosuclass", String.class).required().withDescription("Gosu").build();
  /**
   * The value is a comma-separated interface list, kept as one raw string and not split here.
   */
  public static final XMLAttributeDeclaration<String> ADDITIONAL_INTERFACES = new XMLNodeMetadataBuilder().attribute("additionalInterfaces", String.class).build();

  /**
   * Gosu plugin implementation class name
   *
   * @return {@link #GOSUCLASS}, may return {@code null}
   */
  public String getGosuClass() { return getAttributeValue(GOSUCLASS); }

  /**
   * Plugin additional interfaces, comma separated
   *
   * @return {@link #ADDITIONAL_INTERFACES}, may return {@code null}
   */
  public String getAdditionalInterfaces() { return getAttributeValue(ADDITIONAL_INTERFACES); }

  /**
   * A helper method. Sets {@link #GOSUCLASS}
   */
  public void setGosuClass( String value ) {
    setAttributeValue( GOSUCLASS, value );
  }

  /**
   * A helper method. Sets {@link #ADDITIONAL_INTERFACES}
   */
  public void setAdditionalInterfaces( String value ) {
    setAttributeValue( ADDITIONAL_INTERFACES, value );
  }

}
