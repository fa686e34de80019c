/*
 * An XML param element with a required name and an optional value. Server and env come from the
 * base class, and isDuplicate compares the name with both of them.
 */
package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import org.apache.commons.lang.ObjectUtils;

/**
 * A name/value parameter handed to a plugin implementation.
 */
public class ParamNode extends EnvSpecificNodeBase {
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  public static final XMLAttributeDeclaration<String> VALUE = XMLNodeMetadataBuilder.attribute("value", String.class).build();

  /**
   * Returns null, so the node class has no description.
   */
  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "param";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getValue() {
    return getAttributeValue(VALUE);
  }

  /**
   * A duplicate names the same parameter for the same server and env.
   */
  public boolean isDuplicate(ParamNode other) {
    // ObjectUtils.equals treats two nulls as equal, so two params with the same name and no server
    // or env count as duplicates. The value is not compared.
    return ObjectUtils.equals(getName(), other.getName()) && ObjectUtils.equals(getServer(), other.getServer())
        && ObjectUtils.equals(getEnv(), other.getEnv());
  }
}
