/*
 * Names the XML attributes read from field elements as exact, case-sensitive strings; the private
 * constructor keeps the class a pure constant holder.
 */
package com.elnovio.pl.persistence.metadata.reader.schema;

/**
 * Contains the names of the attributes of Field Elements, as specified in the xsd file.
 */
public final class FieldAttributeNames
{
  private FieldAttributeNames() {}

  public static final String CREATE_HISTOGRAM_ATTRIBUTE_NAME = "createhistogram";
  public static final String DATA_TYPE_NAME_ATTRIBUTE_NAME = "type";
  public static final String DEFAULT_VALUE_ATTRIBUTE_NAME = "default";
  public static final String EXTRACTABLE_ATTRIBUTE_NAME = "extractable";
  public static final String IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE_NAME = "importableagainstexistingobject";
  /**
   * The Java name says nullable but the attribute is spelled "nullok", and
   * DATA_TYPE_NAME_ATTRIBUTE_NAME above is just "type", so match on the string values and not on
   * the constant names.
   */
  public static final String NULLABLE_ATTRIBUTE_NAME = "nullok";
  public static final String OVERLAP_TABLE_ATTRIBUTE_NAME = "overlapTable";
  public static final String SUPPORTS_LINGUISTIC_SEARCH_ATTRIBUTE_NAME = "supportsLinguisticSearch";
  public static final String TRIGGERS_VALIDATION_ATTRIBUTE_NAME = "triggersValidation";
  public static final String TYPEFILTER_ATTRIBUTE_NAME = "typefilter";
  public static final String TYPELIST_ATTRIBUTE_NAME = "typelist";

}
