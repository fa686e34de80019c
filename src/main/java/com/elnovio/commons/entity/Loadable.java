package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

import gw.entity.IColumnPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

/**
 * An entity whose rows the staging-table loader can write: each row keeps the id of the load
 * command that wrote it in the LoadCommandID column.
 */
public interface Loadable
{
  public static final DynamicEntityPropertyInfoReference<IColumnPropertyInfo> LOADCOMMANDID_DYNPROP = new ColumnDynPropertyInfo("LoadCommandID");
}
