package com.elnovio.pl.metadata.codegen.model.impl;

/**
 * Names of platform types, methods, fields and name fragments that generated code refers to. They
 * are plain strings, so renaming a referenced type or method elsewhere is not caught when this
 * class compiles; only the generated code then fails. Type names are fully qualified because
 * CodeModelImpl writes with imports turned off.
 */
class CodeConstants {
  // Class implementing the EntityTypeReference interface. Used to reference entity types.
  public static final String ENTITY_TYPE_REFERENCE_CLASS_NAME = "gw.pl.persistence.type.EntityTypeReference";
  /**
   * Intrinsic counterpart of ENTITY_TYPE_REFERENCE_CLASS_NAME; the two EFFDATED names below form
   * the same pair.
   */
  public static final String ENTITY_INTRINSIC_TYPE_REFERENCE_CLASS_NAME = "com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference";
  public static final String EFFDATED_ENTITY_TYPE_REFERENCE_CLASS_NAME = "gw.pl.persistence.type.EffDatedEntityTypeReference";
  public static final String EFFDATED_ENTITY_INTRINSIC_TYPE_REFERENCE_CLASS_NAME = "com.elnovio.commons.metadata.types.EffDatedEntityIntrinsicTypeReference";
  // The generated field on every persistent datatype containing an EntityTypeReference
  public static final String TYPE_FIELD_NAME = "TYPE";
  // The InstanceProperty on an entity for a dynamic entity type, which itself is an EntityPropertyInfoReference.
  public static final String DYNAMIC_ENTITY_PROPERTY_INFO_REFERENCE_CLASS_NAME = "gw.pl.persistence.type.DynamicEntityPropertyInfoReference";
  /**
   * Non-dynamic counterpart of DYNAMIC_ENTITY_PROPERTY_INFO_REFERENCE_CLASS_NAME above.
   */
  public static final String ENTITY_PROPERTY_INFO_REFERENCE_CLASS_NAME = "gw.pl.persistence.type.EntityPropertyInfoReference";

  // The IArrayPropertyInfo interface. Used to represent information about object arrays.
  public static final String ARRAY_PROPERTY_INFO_CLASS_NAME = "gw.entity.IArrayPropertyInfo";
  // Class implementing the IArrayPropertyInfo interface. Used to represent information about object arrays.
  public static final String ARRAY_PROPERTY_INFO_CACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.ArrayPropertyInfoCache";
  // Class implementing the IArrayPropertyInfo interface. Used to represent information about object arrays.
  public static final String ARRAY_PROPERTY_INFO_DYNCACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.ArrayDynPropertyInfo";
  // The ITypekeyPropertyInfo interface. Used to represent information about typekeys.
  public static final String TYPEKEY_PROPERTY_INFO_CLASS_NAME = "gw.entity.ITypekeyPropertyInfo";
  // Class implementing the ITypekeyPropertyInfo interface. Used to represent information about typekeys.
  public static final String TYPEKEY_PROPERTY_INFO_CACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache";
  // Class implementing the ITypekeyPropertyInfo interface. Used to represent information about typekeys.
  public static final String TYPEKEY_PROPERTY_INFO_DYNCACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo";
  // The IColumnPropertyInfo interface. Used to represent information for a property backed by a single database column.
  public static final String COLUMN_PROPERTY_INFO_CLASS_NAME = "gw.entity.IColumnPropertyInfo";
  // Class implementing the IColumnPropertyInfo interface. Used to represent information for a property backed by a single database column.
  public static final String COLUMN_PROPERTY_INFO_CACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.ColumnPropertyInfoCache";
  // Class implementing the IColumnPropertyInfo interface. Used to represent information for a property backed by a single database column.
  public static final String COLUMN_PROPERTY_INFO_DYNCACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.ColumnDynPropertyInfo";
  // The ILinkPropertyInfo interface. Used to represent information for a property backed by a single database link.
  public static final String LINK_PROPERTY_INFO_CLASS_NAME = "gw.entity.ILinkPropertyInfo";
  // Class implementing the ILinkPropertyInfo interface. Used to represent information for a property backed by a single database link.
  public static final String LINK_PROPERTY_INFO_CACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.LinkPropertyInfoCache";
  // Class implementing the ILinkPropertyInfo interface. Used to represent information for a property backed by a single database link.
  public static final String LINK_PROPERTY_INFO_DYNCACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.LinkDynPropertyInfo";
  // The IMonetaryAmountPropertyInfo interface. Used to represent information for a property backed by a 'turtle' of database columns
  // for storing amount and currency-type separately.
  public static final String MONETARY_AMOUNT_PROPERTY_INFO_CLASS_NAME = "gw.entity.IMonetaryAmountPropertyInfo";
  // Class implementing the IMonetaryAmountPropertyInfo interface. Used to represent information for a property backed by a 'turtle' of database columns
  // for storing amount and currency-type separately.
  public static final String MONETARY_AMOUNT_PROPERTY_INFO_CACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.MonetaryAmountPropertyInfoCache";
  // Class implementing the IMonetaryAmountPropertyInfo interface. Used to represent information for a property backed by a 'turtle' of database columns
  // for storing amount and currency-type separately.
  public static final String MONETARY_AMOUNT_PROPERTY_INFO_DYNCACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.MonetaryAmountDynPropertyInfo";
  // Suffix for generated fields holding the metadata (IArrayPropertyInfo, etc.) about properties 
  public static final String PROPERTY_INFO_CACHE_FIELD_NAME_SUFFIX = "_PROP";
  // Suffix for generated fields holding the dynamic metadata (IArrayPropertyInfo, etc.) about properties 
  public static final String DYN_PROPERTY_INFO_CACHE_FIELD_NAME_SUFFIX = "_DYNPROP";
  /**
   * Prefixes are joined to a property name, e.g. "get" + "Name" gives "getName" and "is" +
   * "Active" gives "isActive". The *_SUFFIX constants above work at the other end, so "Name" +
   * "_PROP" gives "Name_PROP" and "Name" + "_DYNPROP" gives "Name_DYNPROP".
   */
  public static final String GETTER_METHOD_NAME_PREFIX = "get";
  public static final String BOOLEAN_GETTER_METHOD_NAME_PREFIX = "is";
  public static final String SETTER_METHOD_NAME_PREFIX = "set";

  /**
   * For example, "addTo" + "Contacts" gives "addToContacts" and "removeFrom" + "Contacts" gives
   * "removeFromContacts".
   */
  public static final String ARRAY_ADD_METHOD_NAME_PREFIX = "addTo";
  public static final String ARRAY_REMOVE_METHOD_NAME_PREFIX = "removeFrom";
  /**
   * Appended like "_PROP", so "Name" + "_EVENT" gives "Name_EVENT". The suffixes must stay
   * distinct so that fields derived from the same name don't collide.
   */
  public static final String EVENT_FIELD_NAME_SUFFIX = "_EVENT";
  /**
   * Methods called from generated code; each string must match the target method's name exactly,
   * including case.
   */
  public static final String GET_FIELD_VALUE_METHOD_NAME = "getFieldValue";
  public static final String GET_PROPERTY_METHOD_NAME = "getProperty";
  public static final String GET_RAW_FIELD_VALUE_METHOD_NAME = "getRawFieldValue";
  public static final String GET_TYPEINFO_METHOD_NAME = "getTypeInfo";
  public static final String GET_METHOD_NAME = "get";
  public static final String ADD_ARRAY_ELEMENT_METHOD_NAME = "addArrayElement";
  public static final String REMOVE_ARRAY_ELEMENT_METHOD_NAME = "removeArrayElement";
  public static final String SET_FIELD_VALUE_METHOD_NAME = "setFieldValue";
  public static final String GET_FIELD_VALUE_FOR_CODEGEN_METHOD_NAME = "getFieldValueForCodegen";
  public static final String SET_FIELD_VALUE_FOR_CODEGEN_METHOD_NAME = "setFieldValueForCodegen";
  /**
   * A single package segment, with no dots.
   */
  public static final String ENTITY_SUB_PACKAGE = "entity";
  public static final String BEAN_INTERFACE_NAME = "gw.pl.persistence.core.Bean";
  public static final String BEAN_PROXY_CLASS_NAME = "com.elnovio.pl.system.entity.proxy.BeanProxy";
  public static final String KEY_CLASS_NAME = "gw.pl.persistence.core.Key";

  /**
   * Appended to an accessor name, so "Owner" + "ID" gives "OwnerID".
   */
  public static final String ID_ACCESSOR_METHOD_SUFFIX = "ID";

  public static final String ASSOCIATIVE_ARRAY_PROPERTY_INFO_INTERFACE_NAME = "com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo";
  /**
   * The link suffix is the empty string, so appending it leaves a link name unchanged, while an
   * array name gains "s". "By" joins the two parts of an associative array method name.
   */
  public static final String ARRAY_ASSOCIATION_METHOD_NAME_SUFFIX = "s";
  public static final String LINK_ASSOCIATION_METHOD_NAME_SUFFIX = "";
  public static final String ASSOCIATIVE_ARRAY_METHOD_CONNECTOR = "By";
  public static final String GET_ASSOCIATIVE_ARRAY_VALUE_METHOD_NAME = "getAssociativeArrayValue";
  public static final String GET_LOCALIZED_FIELD_VALUE_METHOD_NAME = "getLocalizedFieldValueForCodeGen";
  public static final String SET_ASSOCIATIVE_LINK_VALUE_METHOD_NAME = "setAssociativeLinkValue";
  public static final String SET_LOCALIZED_FIELD_VALUE_METHOD_NAME = "setLocalizedFieldValueForCodeGen";

  public static final String TYPELIST_TYPE_CACHE_CLASS_NAME = "com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache";
  public static final String TYPELIST_TYPE_REFERENCE_CLASS_NAME = "gw.pl.persistence.type.TypeListTypeReference";

  /**
   * Typecodes and filters get different prefixes, so "open" yields "TC_open" and "TF_open". A
   * typecode and a filter with the same name therefore become distinct fields.
   */
  public static final String TYPECODE_FIELD_NAME_PREFIX = "TC_";
  public static final String FILTER_FIELD_NAME_PREFIX = "TF_";

  public static final String ITYPEFILTER_CLASS_NAME = "gw.entity.ITypeFilter";
  public static final String TYPEFILTERIMPL_CLASS_NAME = "com.elnovio.commons.entity.type2.TypeFilterImpl";
  public static final String GET_TYPE_KEY_METHOD_NAME = "getTypeKey";
  public static final String GET_ALL_TYPE_KEYS_METHOD_NAME = "getAllTypeKeys";
  public static final String GET_TYPE_KEYS_METHOD_NAME = "getTypeKeys";

  public static final String MONETARY_AMOUNT_CLASS_NAME = "gw.pl.currency.MonetaryAmount";

  // BEANS
  public static final String GET_SLICE_METHOD_NAME = "getSlice";
  /**
   * Every *_UNTYPED name is its typed partner plus "Untyped", e.g. "getSlice" and
   * "getSliceUntyped". Keep each pair in step when renaming either one.
   */
  public static final String GET_SLICE_UNTYPED_METHOD_NAME = "getSliceUntyped";
  public static final String GET_BASED_ON_METHOD_NAME = "getBasedOn";
  public static final String GET_BASED_ON_UNTYPED_METHOD_NAME = "getBasedOnUntyped";
  public static final String GET_UNSLICED_METHOD_NAME = "getUnsliced";
  public static final String GET_BRANCH_METHOD_NAME = "getBranch";
  public static final String SPLIT_METHOD_NAME = "split";
  public static final String SPLIT_UNTYPED_METHOD_NAME = "splitUntyped";
  public static final String CLONE_UNTYPED_METHOD_NAME = "cloneUntyped";
  public static final String GET_UNSLICED_UNTYPED_METHOD_NAME = "getUnslicedUntyped";
  public static final String GET_BRANCH_UNTYPED_METHOD_NAME = "getBranchUntyped";
  public static final String GET_VERSION_LIST_METHOD_NAME = "getVersionList";
  public static final String GET_VERSION_LIST_UNTYPED_METHOD_NAME = "getVersionListUntyped";
  public static final String CLONE_METHOD_NAME = "clone";

  /**
   * Parameter names that generated signatures declare and refer to by these exact strings.
   */
  public static final String SLICE_DATE_PARAMETER_NAME = "sliceDate";
  public static final String SPLIT_DATE_PARAMETER_NAME = "splitDate";

  public static final String EFFDATED_VERSION_LIST_CLASS_NAME = "gw.pl.persistence.core.effdate.EffDatedVersionList";
  public static final String EFFDATED_VERSION_LIST_IMPL_CLASS_NAME = "com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl";
  public static final String COM_ELNOVIO_COMMONS_ENTITY_EFFDATE_EFF_DATED_KEY = "gw.pl.persistence.core.effdate.EffDatedKey";

  // EFF DATED BEANS
  public static final String AS_OF_METHOD_NAME = "AsOf";
  public static final String GET_VERSION_AS_OF_METHOD_NAME = "getVersionAsOf";
  public static final String GET_ALL_VERSIONS_METHOD_NAME = "getAllVersions";
  public static final String GET_ALL_VERSIONS_UNTYPED_METHOD_NAME = "getAllVersionsUntyped";

  public static final String GET_ARRAY_METHOD_NAME = "getArray";
  /**
   * "getArray" + "AsOf" gives "getArrayAsOf", the value of GET_ARRAY_AS_OF_METHOD_NAME, so
   * changing one without the other makes the two spellings disagree.
   */
  public static final String GET_ARRAY_AS_OF_METHOD_NAME_SUFFIX = "AsOf";
  public static final String GET_ARRAY_AS_OF_METHOD_NAME = "getArrayAsOf";
  public static final String ADD_TO_ARRAY_METHOD_NAME = "addToArray";

  /**
   * Annotation names are fully qualified, like the type names.
   */
  public static final String SIMPLE_PROPERTY_PROCESSING_ANNOTATION_NAME = "gw.lang.SimplePropertyProcessing";
  public static final String ENTITY_NAME_ANNOTATION_NAME = "gw.entity.EntityName";

  public static final String NEW_INSTANCE_METHOD_NAME = "newInstance";
  public static final String TRANSACTION_CLASS_NAME = "gw.transaction.Transaction";
  public static final String GET_CURRENT_METHOD_NAME = "getCurrent";

  public static final String BUNDLE_PROVIDER_CLASS_NAME = "gw.pl.persistence.core.BundleProvider";
  public static final String GET_BUNDLE_METHOD_NAME = "getBundle";

  public static final String DELEGATE_LOADER_TYPE_NAME = "com.elnovio.pl.persistence.code.DelegateLoader";
  
  public static final String BEAN_INTERNAL_INTERFACE_NAME = "com.elnovio.pl.domain.persistence.core.impl.BeanInternal";
  
  public static final String OVERRIDES_ACCESSOR_TYPE_NAME = "com.elnovio.pl.persistence.code.OverridesAccessor";
  
  public static final String TO_STRING_METHOD_NAME = "toString";
  public static final String GET_IMPLEMENTATION_METHOD_NAME = "getImplementation";
  public static final String VALUE_METHOD_NAME = "value";
  public static final String DATE_METHOD_NAME = "date";
  
  public static final String FRIEND_ACCESSOR_TYPE_NAME = "com.elnovio.pl.system.internal.FriendAccessor";
  
  public static final String INIT_METHOD_NAME = "init";
  
  public static final String ENTITY_INTERNAL_ACCESS_TYPE_NAME = "com.elnovio.pl.persistence.code.EntityInternalAccess";

  public static final String ACCESS_METHOD_NAME = "access";
  
  public static final String INIT_NEW_BEAN_INSTANCE_METHOD_NAME = "initNewBeanInstance";
  
  public static final String AS_LIST_METHOD_NAME = "asList";
  
  public static final String INIT_UNSLICED_BEAN_INSTANCE_METHOD_NAME = "initUnslicedBeanInstance";
  
  public static final String DELEGATE_MAP_TYPE_NAME = "com.elnovio.pl.persistence.code.DelegateMap";
  
  public static final String VALIDATE_IMPLEMENTATIONS_METHOD_NAME = "validateImplementations";
  
  public static final String EXTENDED_TYPE_TYPE_NAME = "gw.internal.gosu.parser.ExtendedType";
  
  public static final String EXTENDED_PROPERTY_TYPE_NAME = "gw.internal.gosu.parser.ExtendedProperty";
  
  public static final String ENTITY_FRIEND_ACCESS_TYPE_NAME = "com.elnovio.pl.persistence.code.EntityFriendAccess";
  
  public static final String TYPE_KEY_FRIEND_ACCESS_TYPE_NAME = "com.elnovio.pl.persistence.code.TypeKeyFriendAccess";
  
  public static final String INSTANTIABLE_ENTITY_FRIEND_ACCESS_TYPE_NAME = "com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess";
  
  public static final String TYPEKEY_TYPE_NAME = "gw.entity.TypeKey";
  
  public static final String TYPE_KEY_IMPL_MANAGER_TYPE_NAME = "com.elnovio.commons.typelist.TypeKeyImplManager";
  public static final String GET_TYPE_KEY_IMPL_METHOD_NAME = "getTypeKeyImpl";
  public static final String RESET_TYPE_KEY_IMPL_METHOD_NAME = "resetTypeKeyImpl";
  
  public static final String I_ENTITY_TYPE_TYPE_NAME = "gw.entity.IEntityType";
  public static final String GET_ENTITY_TYPE_METHOD_NAME = "getEntityType";
  public static final String GET_ENTITY_INTRINSIC_TYPE_METHOD_NAME = "getEntityIntrinsicType";
  
  public static final String TYPE_KEY_INTERNAL_TYPE_NAME = "com.elnovio.commons.entity.type2.TypeKeyInternal";
  
  public static final String CLEAR_CACHE_METHOD_NAME = "clearCache";
  
  public static final String TO_ARRAY_METHOD_NAME = "toArray";
  
  /**
   * Java serialization finds writeReplace and readObject by exact name and signature, so these two
   * strings cannot take any other value.
   */
  public static final String WRITE_REPLACE_METHOD_NAME = "writeReplace";
  public static final String TYPE_KEY_SERIALIZATION_PROXY_CLASS_NAME = "com.elnovio.commons.typelist.TypeKeySerializationProxy";
  
  public static final String READ_OBJECT_METHOD_NAME = "readObject";
  public static final String GET_VALUE_METHOD_NAME = "getValue";
  
  public static final String ADDITIONAL_CONSTANTS_INNER_TYPE_NAME_PREFIX = "AdditionalConstants";
  
  public static final String DATATYPES_TYPE_NAME = "gw.datatype.DataTypes";
  public static final String DATATYPE_TYPE_NAME = "gw.datatype.IDataType";
  
  public static final String BEAN_BASE_CLASS_NAME = "com.elnovio.pl.persistence.code.BeanBase";
  public static final String BEAN_INTERNAL_BASE_CLASS_NAME = "com.elnovio.pl.persistence.code.BeanInternalBase";
  
  public static final String GET_DISPLAY_NAME_METHOD_NAME = "getDisplayName";
  public static final String GET_CODE_METHOD_NAME = "getCode";

  /**
   * Private so the class is never instantiated; it only holds constants.
   */
  private CodeConstants() {
    super();
  }
}
