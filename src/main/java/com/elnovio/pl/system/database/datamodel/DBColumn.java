package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;

import gw.api.database.WebDBColumn;
import gw.datatype.IDataType;
import gw.entity.ITypeList;

/**
 * Database-level view of a column: data type, nullability, identity, key and typekey roles, and
 * physical presence.
 */
public interface DBColumn extends Nameable,WebDBColumn {
  public IDataType getDataType();
  String getName();
  public boolean isNullableInDatabase();

  /**
   * Whether the column is the id column of the table it is in.
   */
  public boolean isIdentity();

  /**
   * Whether the table this column is in is not virtual and the column also has a physical
   * column associated with it.
   */
  public boolean isPhysicalColumn();

  public boolean isPersistentForeignKey();

  boolean isConstraintBackedForeignKey();

  public boolean isEncrypted();

  boolean createHistogram();

  public boolean isTypeKey();

  public ITypeList getAssociatedTypeList();

  public Object getDefaultValue();

  public AbstractTable getReferencedTable();

  /**
   * The table the column belongs to.
   */
  public AbstractTable getTable();
}
