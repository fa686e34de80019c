/*
 * Declares the localization element, which ties a column to a separate localized data table named
 * by a required tableName token. Besides a required nullok flag, it has three optional booleans,
 * each defaulting to false: one for a uniqueness index and two archiving markers.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "localization" )
public class LocalizationNode extends XmlElementSchema {
  /**
   * Required, so no default applies. Its description ties it to startup reporting of missing
   * (language, value) pairs rather than to column nullability.
   */
  public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("nullok", Boolean.class).required().withDescription("Report null values at startup; for example, missing (language, value) pairs").build();
  public static final XmlAttributeDeclaration<String> TABLE_NAME = XmlNodeMetadataBuilder.attribute("tableName", String.class).required().asSubType("nmtoken").withDescription("tableName - required table name of the localized data table for this column.").build();
  public static final XmlAttributeDeclaration<Boolean> UNIQUE = XmlNodeMetadataBuilder.attribute("unique", Boolean.class).withDefault("false").withDescription("unique - enforce uniqueness with (language, value) index.").build();
  /**
   * Both archiving flags default to false, so the localized entity gets neither marker unless one
   * is set.
   */
  public static final XmlAttributeDeclaration<Boolean> EXTRACTABLE = XmlNodeMetadataBuilder.attribute("extractable", Boolean.class).withDefault("false").withDescription("Indicates whether the localized data entity should be marked 'Extractable' for archiving").build();
  public static final XmlAttributeDeclaration<Boolean> OVERLAP_TABLE_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("overlapTable", Boolean.class).withDefault("false").withDescription("Whether the localized data entity should be marked 'OverlapTable' for archiving").build();
}
