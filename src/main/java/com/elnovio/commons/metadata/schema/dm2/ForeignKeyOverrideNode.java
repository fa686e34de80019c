package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * FOREIGNKEY-OVERRIDE Specifies overidden properties for a foreign key column.
 */
public class ForeignKeyOverrideNode extends FieldOverrideNodeBase {

  // TRIGGERSVALIDATION Whether or not to changes to the object pointed to by this foreign
  // key should trigger validation
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION;

  // NULLOK (overridden from LINK) Whether or not the link FK column should be nullable in the db
  public static final XMLAttributeDeclaration<Boolean> NULLOK;

  // IMPORTABLEAGAINSTEXISTINGOBJECT (overridden from LINK) If true (default) and loadable, then the value in the
  // staging table can be a reference to an existing object. (The publicid of a row in the
  // source table for the referenced object.)
  public static final XMLAttributeDeclaration<Boolean> IMPORTABLEAGAINSTEXISTINGOBJECT;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    TRIGGERS_VALIDATION = b.attribute("triggersValidation", Boolean.class)
      .withDescription("Whether or not to changes to the object pointed to by this foreign " +
        "key should trigger validation").build();
    // None of these attributes declares a default, so an absent attribute reads as null rather
    // than as the value the foreign key itself would default to.
    NULLOK = b.attribute("nullok", Boolean.class).build();
    IMPORTABLEAGAINSTEXISTINGOBJECT = b.attribute("importableagainstexistingobject", Boolean.class).build();
  }

  public String getDefaultElementName() {
    return "foreignkey-override";
  }

  /**
   * Returns null when the attribute is absent, so callers can tell "not overridden" apart from an
   * explicit false. Otherwise the value is parsed with Boolean.valueOf.
   */
  public Boolean getTriggersValidation() {
    final String value = getAttributeValue(TRIGGERS_VALIDATION);
    return value == null ? null : Boolean.valueOf(value);
  }

  public Boolean getNullok() {
    final String value = getAttributeValue(NULLOK);
    return value == null ? null : Boolean.valueOf(value);
  }

  public Boolean getImportableagainstexistingobject() {
    final String value = getAttributeValue(IMPORTABLEAGAINSTEXISTINGOBJECT);
    return value == null ? null : Boolean.valueOf(value);
  }
}
