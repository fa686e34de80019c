/*
 * Describes the "foreignkey-override" element, which can set triggersValidation and nullok for a
 * foreign key. Neither attribute declares a default, so the getters return a Boolean that is null
 * when the attribute is absent. This lets callers tell "not overridden" apart from an explicit
 * false.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ForeignKeyOverrideNode extends FieldOverrideNodeBase
{
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION = XMLNodeMetadataBuilder
    .attribute( "triggersValidation", Boolean.class )
    .withDescription( "Whether or not to changes to the object pointed to by this foreign key should trigger validation" )
    .build();

  public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder
    .attribute( "nullok", Boolean.class )
    .build();

  @Override
  public String getDefaultElementName()
  {
    return "foreignkey-override";
  }

  public Boolean getTriggersValidation()
  {
    String value = getAttributeValue( TRIGGERS_VALIDATION );
    // A tri-state result: null leaves the overridden field's own setting in force, while a set
    // value parses as true only for "true", ignoring case.
    return value == null ? null : Boolean.valueOf( value );
  }

  public Boolean getNullok()
  {
    String value = getAttributeValue( NULLOK );
    return value == null ? null : Boolean.valueOf( value );
  }

}
