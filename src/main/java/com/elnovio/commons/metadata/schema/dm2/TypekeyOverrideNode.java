/*
 * Describes a typekey-override XML element as attribute and child-element declarations, each
 * paired with a getter that reads the parsed value through the base node's getAttributeValue or
 * getChildElement. Callers read nullok, default, typefilter and the keyfilters-override child to
 * replace the matching settings of a typekey field, and an absent attribute reads as null.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Overrides attributes and keyfilters of a typekey field.
 */
public class TypekeyOverrideNode extends FieldOverrideNodeBase {

  public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = XMLNodeMetadataBuilder.attribute("createhistogram", Boolean.class).build();

  @Override
  public String getDefaultElementName() {
    return "typekey-override";
  }

  /**
   * Overrides whether or not the typekey may be null.
   */
  public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class).build();

  /**
   * Returns null when the attribute is absent, so callers can tell "not overridden" from false.
   * Otherwise Boolean.valueOf yields true only for "true" in any letter case, so a value such as
   * "yes" reads as false.
   */
  public Boolean getNullok() {
    String value = getAttributeValue(NULLOK);
    return value == null ? null : Boolean.valueOf(value);
  }

  /**
   * Overrides the default value of the typekey.
   */
  public static final XMLAttributeDeclaration<String> DEFAULT = XMLNodeMetadataBuilder.attribute("default", String.class).asSubType("nmtoken").build();

  public String getDefault() {
    return getAttributeValue(DEFAULT);
  }

  /**
   * Overrides the typefilter defined on the typekey.
   */
  public static final XMLAttributeDeclaration<String> TYPEFILTER = XMLNodeMetadataBuilder.attribute("typefilter", String.class)
    .withDescription( "if specified, will override the \"typefilter\" attribute defined on the typekey, if any").build();

  public String getTypefilter() {
    return getAttributeValue(TYPEFILTER);
  }

  /**
   * Replaces all keyfilters for this typekey.
   */
  public static final XMLChildElementDeclaration<KeyfiltersOverrideNode> KEYFILTERS_OVERRIDE = XMLNodeMetadataBuilder.childElement(
    "keyfilters-override",
    KeyfiltersOverrideNode.class).withDescription(" if specified, will replace all keyfilters defined on the typekey, if any.").build();

  /**
   * An absent keyfilters-override child yields an empty list, so a caller sees the same result for
   * no override as for an override that lists no keyfilters.
   */
  public List<? extends KeyfilterNode> getKeyfiltersOverride() {
    KeyfiltersOverrideNode keyfilters_override = getChildElement(KEYFILTERS_OVERRIDE);
    return keyfilters_override == null ? Collections.<KeyfilterNode>emptyList() : keyfilters_override.getKeyfilters();
  }
}
