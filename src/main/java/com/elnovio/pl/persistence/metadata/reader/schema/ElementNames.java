/*
 * Holds the exact, case-sensitive tag names of the metadata XML elements as string constants.
 * MetadataMapper imports them statically and uses each one as a key in its table of Java
 * class-name prefixes, so a tag read from XML gets a class name only when it equals one of these
 * strings character for character. The values mix styles, such as lowercase "typecodes",
 * hyphenated "array-override" and camel case "viewEntityLink", so each must be written exactly as
 * it is spelled in the XML. Every constant here has an entry in that table.
 */
package com.elnovio.pl.persistence.metadata.reader.schema;

/**
 * Contains the names of the elements/tags in the metadata xml files.
 */
public final class ElementNames
{
  /**
   * The constructor is private so the class serves only as a holder of constants and is never
   * instantiated.
   */
  private ElementNames() {}

  public static final String ARRAY_ASSOCIATION_ELEMENT_NAME = "array-association";
  public static final String ARRAY_ELEMENT_NAME = "array";
  public static final String ARRAY_OVERRIDE_ELEMENT_NAME = "array-override";
  public static final String CATEGORY_ELEMENT_NAME = "category";
  public static final String CATEGORY_LIST_ELEMENT_NAME = "categorylist";
  public static final String CHECK_CONSTRAINT_ELEMENT_NAME = "checkconstraint";
  /**
   * The tag is "columnParam" but its mapped prefix is "ColumnParameter", so prefixes cannot be
   * derived from the tag text.
   */
  public static final String COLUMN_PARAMETER_ELEMENT_NAME = "columnParam";
  public static final String COMPUTED_COLUMN_ELEMENT_NAME = "computedcolumn";
  public static final String COMPUTED_TYPEKEY_ELEMENT_NAME = "computedtypekey";
  public static final String CONSTANT_MAP_ELEMENT_NAME = "constant-map";
  public static final String CUSTOM_CONSISTENCY_CHECK_ELEMENT_NAME = "customconsistencycheck";
  public static final String DATE_TIME_ORDERING_ELEMENT_NAME = "datetimeordering";
  /**
   * "dbcheckbuilder" maps to "DBCheckBuilder", with an all-caps start that simple capitalization
   * would not produce.
   */
  public static final String DB_CHECK_BUILDER_ELEMENT_NAME = "dbcheckbuilder";
  public static final String DELEGATE_ELEMENT_NAME = "delegate";
  /**
   * "deleteEntity" is camel case while neighbours such as "datetimeordering" are all lowercase;
   * matching is exact, so "deleteentity" would find no mapping.
   */
  public static final String DELETE_ENTITY_ELEMENT_NAME = "deleteEntity";
  public static final String DESCRIPTION_ELEMENT_NAME = "description";
  public static final String EDGE_FK_ELEMENT_NAME = "edgeForeignKey";
  public static final String EDGE_FK_OVERRIDE_ELEMENT_NAME = "edgeForeignKey-override";
  public static final String ENTITY_ELEMENT_NAME = "entity";
  public static final String EVENT_ELEMENT_NAME = "event";
  public static final String EVENTS_ELEMENT_NAME = "events";
  public static final String EXCLUDE_ELEMENT_NAME = "exclude";
  /**
   * The tag "extension" maps to the prefix "ExternalExtension", which sets it apart from
   * INTERNAL_EXTENSION_ELEMENT_NAME below.
   */
  public static final String EXTERNAL_EXTENSION_ELEMENT_NAME = "extension";
  public static final String FORCE_INDEX_ELEMENT_NAME = "forceindex";
  public static final String FOREIGN_KEY_ELEMENT_NAME = "foreignkey";
  public static final String FOREIGN_KEY_OVERRIDE_ELEMENT_NAME = "foreignkey-override";
  public static final String FULL_DESCRIPTION_ELEMENT_NAME = "fulldescription";
  public static final String IMPLEMENTS_ENTITY_ELEMENT_NAME = "implementsEntity";
  public static final String IMPLEMENTS_INTERFACE_ELEMENT_NAME = "implementsInterface";
  public static final String INCLUDE_ELEMENT_NAME = "include";
  public static final String INDEX_COL_ELEMENT_NAME = "indexcol";
  public static final String INDEX_ELEMENT_NAME = "index";
  /**
   * This maps to "InternalExtension"; together with EXTERNAL_EXTENSION_ELEMENT_NAME it splits
   * extension elements by kind.
   */
  public static final String INTERNAL_EXTENSION_ELEMENT_NAME = "internalExtension";
  public static final String INTERNAL_FIELD_ELEMENT_NAME = "internalfield";
  public static final String INTERNAL_ONLY_FIELDS_ELEMENT_NAME = "internalonlyfields";
  /**
   * Its prefix is "InternalTypelistExtension", while the plain "typelistextension" tag maps to
   * "ExternalTypelistExtension".
   */
  public static final String INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME = "internaltypelistextension";
  public static final String JOIN_TABLE_CONSISTENCY_CHECK_ELEMENT_NAME = "jointableconsistencycheck";
  public static final String KEYFILTER_ELEMENT_NAME = "keyfilter";
  public static final String KEYFILTERS_ELEMENT_NAME = "keyfilters";
  public static final String KEYFILTERS_OVERRIDE_ELEMENT_NAME = "keyfilters-override";
  public static final String LINK_ASSOCIATION_ELEMENT_NAME = "link-association";
  public static final String LOCALIZATION_ELEMENT_NAME = "localization";
  public static final String MATCHING_COLUMN_ELEMENT_NAME = "matchingcolumn";
  public static final String MONETARY_AMOUNT_ELEMENT_NAME = "monetaryamount";
  public static final String NON_PERSISTENT_ENTITY_ELEMENT_NAME = "nonPersistentEntity";
  public static final String ONE_TO_ONE_ELEMENT_NAME = "onetoone";
  public static final String ONE_TO_ONE_OVERRIDE_ELEMENT_NAME = "onetoone-override";
  public static final String PROPERTY_ELEMENT_NAME = "property";
  public static final String REMOVE_INDEX_ELEMENT_NAME = "remove-index";
  /**
   * The bare tag "column" maps to "ScalarColumn", and "column-override" below maps to
   * "ScalarColumnOverride".
   */
  public static final String SCALAR_COLUMN_ELEMENT_NAME = "column";
  public static final String SCALAR_COLUMN_OVERRIDE_ELEMENT_NAME = "column-override";
  public static final String SEARCH_COLUMN_ELEMENT_NAME = "searchColumn";
  public static final String SEARCH_TYPEKEY_ELEMENT_NAME = "searchTypekey";
  public static final String SUBTYPE_ELEMENT_NAME = "subtype";
  public static final String SUBTYPE_MAP_ELEMENT_NAME = "subtype-map";
  public static final String TABLE_AUGMENTER_ELEMENT_NAME = "tableAugmenter";
  public static final String TAG_ELEMENT_NAME = "tag";
  public static final String TYPECODE_ELEMENT_NAME = "typecode";
  public static final String TYPECODES_ELEMENT_NAME = "typecodes";
  /**
   * The same text "typefilter", like "typelist" below, is also an attribute name in
   * FieldAttributeNames; XML keeps element and attribute names apart, so the match causes no
   * clash.
   */
  public static final String TYPEFILTER_ELEMENT_NAME = "typefilter";
  public static final String TYPEKEY_ELEMENT_NAME = "typekey";
  public static final String TYPEKEY_OVERRIDE_ELEMENT_NAME = "typekey-override";
  public static final String TYPELIST_ELEMENT_NAME = "typelist";
  public static final String TYPELIST_EXTENSION_ELEMENT_NAME = "typelistextension";
  public static final String TYPELIST_MAP_ELEMENT_NAME = "typelist-map";
  public static final String VALIDATE_TYPEKEY_IN_SET_ELEMENT_NAME = "validatetypekeyinset";
  public static final String VALIDATE_TYPEKEY_NOT_IN_SET_ELEMENT_NAME = "validatetypekeynotinset";
  public static final String VIEW_ENTITY_COLUMN_ELEMENT_NAME = "viewEntityColumn";
  /**
   * For example, "viewEntityLink" maps to "ViewEntityLink", and ElementToClassNameMapperImpl
   * appends "Node" to give "ViewEntityLinkNode".
   */
  public static final String VIEW_ENTITY_ELEMENT_NAME = "viewEntity";
  public static final String VIEW_ENTITY_EXTENSION_ELEMENT_NAME = "viewEntityExtension";
  public static final String VIEW_ENTITY_LINK_ELEMENT_NAME = "viewEntityLink";
  public static final String VIEW_ENTITY_NAME_ELEMENT_NAME = "viewEntityName";
  public static final String VIEW_ENTITY_TYPEKEY_ELEMENT_NAME = "viewEntityTypekey";
}
