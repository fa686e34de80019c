/*
 * Holds the field data for a column that carries linguistic-denorm information, extending ordinary
 * column data. It resolves its source property by name through the owner entity's type info.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;

import gw.entity.IEntityPropertyInfo;

/**
 * The underlying data for a column w/ LinguisticDenorm
 */
class LinguisticDenormColumnPropertyInfoData extends ColumnPropertyInfoData implements ILinguisticDenormColumnPropertyInfoDataInternal
{
  LinguisticDenormColumnPropertyInfoData(IEntityTypeInternal ownerType, IColumnNode column)
  {
    super(ownerType, column);
    Preconditions.checkArgument(!column.isExportable(), "linguistic denorm column %s must be exportable", column.getName());
  }

  @Override
  public IEntityPropertyInfo getSourceProperty() {
    // The source field is looked up again on each call, by name, in the owner's type info; the
    // cast fails if the resolved property is not an IEntityPropertyInfo.
    return (IEntityPropertyInfo)getOwnersType_Entity().getTypeInfo_Entity().getProperty(getFieldNode().getSourceField().getName());
  }
}
