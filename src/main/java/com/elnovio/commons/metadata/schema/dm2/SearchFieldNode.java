package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import gw.lang.reflect.IType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Shared by searchColumn and searchTypekey: a search copy of a field on the entity a foreign key
 * of this entity refers to (or on a subtype of it). Each subclass names its own source field.
 */
public abstract class SearchFieldNode extends FieldNodeBase {
  public static final XMLAttributeDeclaration<String> SOURCE_FOREIGN_KEY = new XMLNodeMetadataBuilder().attribute("sourceForeignKey", String.class)
      .required()
      .withDescription("Name of a foreignkey field on this entity, which refers to the source entity for this search denorm column")
      .build();

  public static final XMLAttributeDeclaration<String> SOURCE_SUBTYPE = new XMLNodeMetadataBuilder().attribute("sourceSubtype", String.class)
      .withDescription("Optional name of the particular subtype on which the source column is defined. If not specified, then the source column is assumed to exist on the entity referred to by sourceObject")
      .build();

  public static final XMLAttributeDeclaration<String> COLUMN_NAME = new XMLNodeMetadataBuilder().attribute("columnName", String.class)
      .withDescription("Name to use for the database column corresponding to this property. If unspecified, the property's name will be used.")
      .build();

  /**
   * The name of the field on the source entity whose value this field copies.
   */
  public abstract String getSourceFieldName();

  public String getSourceForeignKey() {
    return getAttributeValue(SOURCE_FOREIGN_KEY);
  }

  public String getSourceSubtype() {
    return getAttributeValue(SOURCE_SUBTYPE);
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return COLUMN_NAME;
  }

  @Override
  public DenormColumnType getDenormColumnType() {
    return DenormColumnType.SEARCH;
  }

  /**
   * A search copy is never required, so it may always be null.
   */
  @Override
  public boolean isNullok() {
    return true;
  }

  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  /**
   * Search copies are filled from their source, never by the loader.
   */
  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  /**
   * The type of the source field; null until the source field resolves.
   */
  @Override
  public IType getFieldType() {
    IFieldNode sourceField = getSourceField();
    return sourceField == null ? null : sourceField.getFieldType();
  }

  /**
   * The foreign key on this entity that refers to the source entity; null while it does not
   * resolve.
   */
  @Override
  public IFieldNode getSourceObjectField() {
    String sourceForeignKey = getSourceForeignKey();
    return sourceForeignKey == null ? null : getOwner().getField(sourceForeignKey);
  }

  /**
   * The source subtype when one is given, else the entity the source foreign key refers to.
   */
  @Override
  public String getSourceEntityName() {
    if (getSourceSubtype() != null) {
      return getSourceSubtype();
    }
    IFieldNode sourceObjectField = getSourceObjectField();
    return sourceObjectField instanceof LinkNodeBase ? ((LinkNodeBase) sourceObjectField).getFKEntity() : null;
  }

  /**
   * The copied field on the source entity; null while the source entity or field does not
   * resolve.
   */
  @Override
  public IFieldNode getSourceField() {
    String sourceEntityName = getSourceEntityName();
    EntityNodeBase sourceEntity = sourceEntityName == null ? null : MetadataLoader.getInstance().getEntity(sourceEntityName);
    String sourceFieldName = getSourceFieldName();
    return sourceEntity == null || sourceFieldName == null ? null : sourceEntity.getField(sourceFieldName);
  }
}
