package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * An OSGi plugin instance declaration
 */
public class PluginOsgiNode extends PluginImplNodeBase {
  /**
   * PluginNode uses this name for its OSGi child list.
   */
  public static final String ELEMENT_NAME = "plugin-osgi";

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
  public boolean isPluginOsgi() { return true; }    

  /**
   * @return This node, typecast to an OSGi plugin node
   */
  @Override
  public PluginOsgiNode getPluginOsgi() { return this; }

  /**
   * The servicepid attribute is required by the schema, yet the getter is documented as possibly
   * returning null.
   */
  public static final XMLAttributeDeclaration<String> SERVICE_PID = new XMLNodeMetadataBuilder().attribute("servicepid", String.class).required().build();
  /**
   * The value is a comma-separated interface list, kept as one raw string.
   */
  public static final XMLAttributeDeclaration<String> ADDITIONAL_INTERFACES = new XMLNodeMetadataBuilder().attribute("additionalInterfaces", String.class).build();

  /**
   * Plugin additional interfaces, comma separated
   *
   * @return {@link #ADDITIONAL_INTERFACES}, may return {@code null}
   */
  public String getAdditionalInterfaces() { return getAttributeValue(ADDITIONAL_INTERFACES); }

  /**
   * OSGi service pid
   *
   * @return {@link #SERVICE_PID}, may return {@code null}
   */
  public String getServicePid() { return getAttributeValue(SERVICE_PID); }

}
