/*
 * A column property whose value is denormalized from another entity. getSourceObjectProperty
 * names, on the owning entity, the field that reaches the source object. getSourceProperty
 * resolves the source entity by name through TypeSystem and returns the source field's property
 * there.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

class SearchDenormColumnPropertyInfoData extends ColumnPropertyInfoData implements
  ISearchDenormPropertyInfoDataInternal {

  SearchDenormColumnPropertyInfoData(IEntityTypeInternal ownerType, IColumnNode column) {
    super(ownerType, column);
  }

  @Override
  public IEntityPropertyInfo getSourceObjectProperty() {
    return (IEntityPropertyInfo)getOwnersType_Entity().getTypeInfo_Entity().getProperty(getFieldNode().getSourceObjectField().getName());
  }

  @Override
  public IEntityPropertyInfo getSourceProperty() {
    // The source entity name is first turned into a full type name by EntityUtil, because
    // TypeSystem.getByFullName needs the full name.
    IEntityType sourceType = (IEntityType)TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getFieldNode().getSourceEntityName()));
    return (IEntityPropertyInfo)sourceType.getTypeInfo_Entity().getProperty(getFieldNode().getSourceField().getName());
  }

}
