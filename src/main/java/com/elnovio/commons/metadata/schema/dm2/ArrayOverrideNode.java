package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Node for an "array-override" element. triggersValidation has no default, so an unset attribute
 * stays distinguishable from false.
 */
public class ArrayOverrideNode extends FieldOverrideNodeBase {
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION =
    XMLNodeMetadataBuilder.attribute( "triggersValidation", Boolean.class ).
      withDescription( "Whether or not to changes to the object pointed to by this array should trigger validation" ).
      build();

  public String getDefaultElementName() {
    return "array-override";
  }

  /**
   * <em>OPTIONAL</em> When true, changes to the objects in this array should generate validation triggers.
   * Returns null when the attribute is not set.
   */
  public Boolean getTriggersValidation() {
    final String value = getAttributeValue( TRIGGERS_VALIDATION );
    // Null lets callers tell "not set" apart from an explicit false.
    return value == null ? null : Boolean.valueOf( value );
  }
}
