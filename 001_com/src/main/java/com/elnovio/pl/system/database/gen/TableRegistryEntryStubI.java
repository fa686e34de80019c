/*
 * Declares the entity's type reference, one cached property handle per column, and the accessor
 * contract that the stub class fills in; the stub reads each handle with get() and passes it to
 * the base proxy's field calls.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.database.TableRegistryEntry;

import gw.entity.EntityName;

/**
 * Bean Interface for entity 'TableRegistryEntry'.
 *
 */
@SuppressWarnings("all")
@EntityName(name = "entity.TableRegistryEntry")
public interface TableRegistryEntryStubI extends Bean {

  /**
   * Must stay above the property caches, because their initializers read TYPE and Java rejects
   * that forward reference.
   */
  public static final EntityIntrinsicTypeReference<TableRegistryEntry> TYPE = new EntityIntrinsicTypeReference<TableRegistryEntry>("entity.TableRegistryEntry");
  /**
   * Built from TYPE and the column name; renaming the string without renaming the column breaks
   * every lookup through this handle.
   */
  public static final ColumnPropertyInfoCache IDNAME_PROP = new ColumnPropertyInfoCache(TYPE, "IdName");
  public static final ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");

  public String getIdName();
  public void setIdName(final String value);
  public String getTableName();
  public void setTableName(final String value);
}
