package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.datatype.IDataType;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;

import java.util.Map;

/**
 * Comparable against IEntityPropInfoInternal; the sort order is left to each implementation.
 */
public interface IEntityPropertyInfoDataInternal extends IQueryablePropertyInfoDataInternal, Comparable<IEntityPropInfoInternal>,
  IEntityPropertyInfoData
{
  boolean isViewEntityColumn();

  boolean isViewEntityTypekey();

  boolean isViewEntityLink();

  boolean isViewEntityComputedColumn();

  IViewEntityColumnPropInfoInternal asViewEntityColumn();

  IViewEntityLinkPropInfoInternal asViewEntityLink();

  IViewEntityTypekeyPropInfoInternal asViewEntityTypekey();

  /**
   * Also declared in ILinkPropertyInfoDataInternal; the signatures match, so one implementation
   * satisfies both.
   */
  IEdgeLinkPropertyInfo asEdgeLink();

  IForeignKeyPropertyInfo asForeignKey();

  ITypekeyPropInfoInternal asTypekey();

  ILinkPropInfoInternal asLink();

  boolean isGWDefinedField();

  Object getDefaultValue();

  boolean isInternalOnlyField();

  boolean isExtension();

  boolean isEditableOrRetireableField();

  boolean isExportable();

  boolean isImportable();

  boolean isLoadable();

  boolean allowNullSOAPValue();

  int getPropertyIndex();

  /**
   * The index can be set after construction, so it is not fixed when the object is built.
   */
  void setPropertyIndex( int index );

  void unloadIntrinsicType();

  String getFullyQualifiedName();

  boolean isCoreRevisioningProperty();

  boolean requiresUserSuppliedValue();

  IEntityType getDelegateType();

  boolean isEncrypted();

  /**
   * Also declared in ITypekeyPropertyInfoDataInternal with the same signature.
   */
  boolean allowNullValue();

  boolean isSortableInDB();

  boolean isSearchable();

  boolean isID();

  boolean isCustomerExtension();

  String getEntityName();

  IDataType getDataType();

  ScriptabilityType getGetterScriptability();

  ScriptabilityType getSetterScriptability();

  IColumnPropInfoInternal asColumn();

  IArrayPropInfoInternal asArray();

  boolean isDenorm();

  boolean isColumnInDb();

  Iterable<? extends ISearchDenormPropertyInfoInternal> getSearchDenormProperties();

  /**
   * Implementations may narrow this return type, as ForeignKeyPropertyInfoData does to
   * ForeignKeyNode.
   */
  IFieldNode getFieldNode();

  Map<String, String> getDatamodelTags();

  /**
   * ForeignKeyPropertyInfoData answers this straight from its ForeignKeyNode.
   */
  boolean isRequired();

  boolean allowInitialValueForUpgrade();
  
}
