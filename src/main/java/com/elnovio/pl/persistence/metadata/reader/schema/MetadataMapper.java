/*
 * Translates a metadata XML tag name into the prefix of the Java class that stands for it. A
 * static immutable table, built once at class initialization, keys each ElementNames constant to a
 * prefix, and getClassNamePrefix does a single exact lookup in it. ElementToClassNameMapperImpl
 * adds "Node" to the result, so "typekey-override" becomes "TypekeyOverride" and then
 * "TypekeyOverrideNode". The class holds no other state, and the table cannot change after it is
 * built, so every lookup sees the same entries.
 */
package com.elnovio.pl.persistence.metadata.reader.schema;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.elnovio.pl.persistence.metadata.reader.schema.ElementNames.*;

/**
 * Mapping between metadata XML elements and their corresponding Java element prefixes
 */
public class MetadataMapper {

  /**
   * Prefixes are listed here rather than computed because several differ from the tag text, for
   * example "extension" to "ExternalExtension", "column" to "ScalarColumn" and "columnParam" to
   * "ColumnParameter". Guava's builder throws IllegalArgumentException from build() when two
   * entries share a key, so a new tag whose string repeats an existing one would make class
   * initialization fail with ExceptionInInitializerError on first use of MetadataMapper. Each new
   * ElementNames constant also needs its own put here, or lookups for it return null.
   */
  private static final Map<String, String> ELEMENT_TO_CLASS_NAME_MAP = new ImmutableMap.Builder<String, String>()
    .put(ARRAY_ASSOCIATION_ELEMENT_NAME, "ArrayAssociation")
    .put(ARRAY_ELEMENT_NAME, "Array")
    .put(ARRAY_OVERRIDE_ELEMENT_NAME, "ArrayOverride")
    .put(CATEGORY_ELEMENT_NAME, "Category")
    .put(CATEGORY_LIST_ELEMENT_NAME, "CategoryList")
    .put(CHECK_CONSTRAINT_ELEMENT_NAME, "CheckConstraint")
    .put(COLUMN_PARAMETER_ELEMENT_NAME, "ColumnParameter")
    .put(COMPUTED_COLUMN_ELEMENT_NAME, "ComputedColumn")
    .put(COMPUTED_TYPEKEY_ELEMENT_NAME, "ComputedTypekey")
    .put(CONSTANT_MAP_ELEMENT_NAME, "ConstantMap")
    .put(CUSTOM_CONSISTENCY_CHECK_ELEMENT_NAME, "CustomConsistencyCheck")
    .put(DATE_TIME_ORDERING_ELEMENT_NAME, "DateTimeOrdering")
    .put(DB_CHECK_BUILDER_ELEMENT_NAME, "DBCheckBuilder")
    .put(DELEGATE_ELEMENT_NAME, "Delegate")
    .put(DELETE_ENTITY_ELEMENT_NAME, "DeleteEntity")
    .put(DESCRIPTION_ELEMENT_NAME, "Description")
    .put(EDGE_FK_ELEMENT_NAME, "EdgeForeignKey")
    .put(EDGE_FK_OVERRIDE_ELEMENT_NAME, "EdgeForeignKeyOverride")
    .put(ENTITY_ELEMENT_NAME, "Entity")
    .put(EVENT_ELEMENT_NAME, "Event")
    .put(EVENTS_ELEMENT_NAME, "Events")
    .put(EXCLUDE_ELEMENT_NAME, "Exclude")
    .put(EXTERNAL_EXTENSION_ELEMENT_NAME, "ExternalExtension")
    .put(FORCE_INDEX_ELEMENT_NAME, "ForceIndex")
    .put(FOREIGN_KEY_ELEMENT_NAME, "ForeignKey")
    .put(FOREIGN_KEY_OVERRIDE_ELEMENT_NAME, "ForeignKeyOverride")
    .put(FULL_DESCRIPTION_ELEMENT_NAME, "FullDescription")
    .put(IMPLEMENTS_ENTITY_ELEMENT_NAME, "ImplementsEntity")
    .put(IMPLEMENTS_INTERFACE_ELEMENT_NAME, "ImplementsInterface")
    .put(INCLUDE_ELEMENT_NAME, "Include")
    .put(INDEX_COL_ELEMENT_NAME, "IndexCol")
    .put(INDEX_ELEMENT_NAME, "Index")
    .put(INTERNAL_EXTENSION_ELEMENT_NAME, "InternalExtension")
    .put(INTERNAL_FIELD_ELEMENT_NAME, "InternalField")
    .put(INTERNAL_ONLY_FIELDS_ELEMENT_NAME, "InternalOnlyFields")
    .put(INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME, "InternalTypelistExtension")
    .put(JOIN_TABLE_CONSISTENCY_CHECK_ELEMENT_NAME, "JoinTableConsistencyCheck")
    .put(KEYFILTER_ELEMENT_NAME, "Keyfilter")
    .put(KEYFILTERS_ELEMENT_NAME, "Keyfilters")
    .put(KEYFILTERS_OVERRIDE_ELEMENT_NAME, "KeyfiltersOverride")
    .put(LINK_ASSOCIATION_ELEMENT_NAME, "LinkAssociation")
    .put(LOCALIZATION_ELEMENT_NAME, "Localization")
    .put(MATCHING_COLUMN_ELEMENT_NAME, "MatchingColumn")
    .put(MONETARY_AMOUNT_ELEMENT_NAME, "MonetaryAmount")
    .put(NON_PERSISTENT_ENTITY_ELEMENT_NAME, "NonPersistentEntity")
    .put(ONE_TO_ONE_ELEMENT_NAME, "OneToOne")
    .put(ONE_TO_ONE_OVERRIDE_ELEMENT_NAME, "OneToOneOverride")
    .put(PROPERTY_ELEMENT_NAME, "Property")
    .put(REMOVE_INDEX_ELEMENT_NAME, "RemoveIndex")
    .put(SCALAR_COLUMN_ELEMENT_NAME, "ScalarColumn")
    .put(SCALAR_COLUMN_OVERRIDE_ELEMENT_NAME, "ScalarColumnOverride")
    .put(SEARCH_COLUMN_ELEMENT_NAME, "SearchColumn")
    .put(SEARCH_TYPEKEY_ELEMENT_NAME, "SearchTypekey")
    .put(SUBTYPE_ELEMENT_NAME, "Subtype")
    .put(SUBTYPE_MAP_ELEMENT_NAME, "SubtypeMap")
    .put(TABLE_AUGMENTER_ELEMENT_NAME, "TableAugmenter")
    .put(TAG_ELEMENT_NAME, "Tag")
    .put(TYPECODE_ELEMENT_NAME, "Typecode")
    .put(TYPECODES_ELEMENT_NAME, "Typecodes")
    .put(TYPEFILTER_ELEMENT_NAME, "Typefilter")
    .put(TYPEKEY_ELEMENT_NAME, "Typekey")
    .put(TYPEKEY_OVERRIDE_ELEMENT_NAME, "TypekeyOverride")
    .put(TYPELIST_ELEMENT_NAME, "Typelist")
    .put(TYPELIST_EXTENSION_ELEMENT_NAME, "ExternalTypelistExtension")
    .put(TYPELIST_MAP_ELEMENT_NAME, "TypelistMap")
    .put(VALIDATE_TYPEKEY_IN_SET_ELEMENT_NAME, "ValidateTypekeyInSet")
    .put(VALIDATE_TYPEKEY_NOT_IN_SET_ELEMENT_NAME, "ValidateTypekeyNotInSet")
    .put(VIEW_ENTITY_COLUMN_ELEMENT_NAME, "ViewEntityColumn")
    .put(VIEW_ENTITY_ELEMENT_NAME, "ViewEntity")
    .put(VIEW_ENTITY_EXTENSION_ELEMENT_NAME, "ViewEntityExtension")
    .put(VIEW_ENTITY_LINK_ELEMENT_NAME, "ViewEntityLink")
    .put(VIEW_ENTITY_NAME_ELEMENT_NAME, "ViewEntityName")
    .put(VIEW_ENTITY_TYPEKEY_ELEMENT_NAME, "ViewEntityTypekey")
    .build();

  /**
   * Returns the name of the java element class prefix for the given XSD element name.
   * @param elementName the name of the XSD element to be mapped
   * @return prefix of corresponding Java element class, or null if element has no mapping
   */
  @Nullable
  public static String getClassNamePrefix(@NotNull String elementName) {
    // Map.get matches with String.equals, so the comparison is case-sensitive and covers the whole
    // string: "viewEntity" yields "ViewEntity", while "ViewEntity", " viewEntity" or any tag not
    // in the table yields null, which callers must handle.
    return ELEMENT_TO_CLASS_NAME_MAP.get(elementName);
  }
}
