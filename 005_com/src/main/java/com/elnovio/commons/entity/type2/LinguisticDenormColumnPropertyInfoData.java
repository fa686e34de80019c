/*
 * A column property for a linguistic denorm column. Its source property is found by looking up, on
 * the owning entity's type info, the property named by the column node's source field.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;

import gw.entity.IEntityPropertyInfo;

class LinguisticDenormColumnPropertyInfoData extends ColumnPropertyInfoData
  implements ILinguisticDenormColumnPropertyInfoDataInternal {

  LinguisticDenormColumnPropertyInfoData(IEntityTypeInternal ownerType, IColumnNode column) {
    super(ownerType, column);

    Preconditions.checkArgument(!column.isExportable(), "linguistic denorm column %s must be exportable", column.getName());
  }

  @Override
  public IEntityPropertyInfo getSourceProperty() {
    // The source field's name is looked up again on every call. The result of getProperty is cast
    // to IEntityPropertyInfo, not cached.
    return (IEntityPropertyInfo)getOwnersType_Entity().getTypeInfo_Entity().getProperty(getFieldNode().getSourceField().getName());
  }

}
