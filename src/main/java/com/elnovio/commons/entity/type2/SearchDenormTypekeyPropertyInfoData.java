/*
 * The typekey form of a search denorm property. The source-object field is resolved on the owning
 * entity. The source entity, named in the typekey node, is looked up by full type name through
 * TypeSystem, and the source field's property is returned from it.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

class SearchDenormTypekeyPropertyInfoData extends TypekeyPropertyInfoData implements
  ISearchDenormPropertyInfoDataInternal {

  SearchDenormTypekeyPropertyInfoData(IEntityTypeInternal ownerType, ITypekeyNode typekey) {
    super(ownerType, typekey);
  }

  @Override
  public IEntityPropertyInfo getSourceObjectProperty() {
    return (IEntityPropertyInfo)getOwnersType_Entity().getTypeInfo_Entity().getProperty(getFieldNode().getSourceObjectField().getName());
  }

  @Override
  public IEntityPropertyInfo getSourceProperty() {
    // EntityUtil turns the node's source entity name into the full type name that
    // TypeSystem.getByFullName expects.
    IEntityType sourceType = (IEntityType)TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getFieldNode().getSourceEntityName()));
    return (IEntityPropertyInfo)sourceType.getTypeInfo_Entity().getProperty(getFieldNode().getSourceField().getName());
  }

}
