package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;
import gw.entity.ITypeList;

/**
 * A column Oracle keeps statistics for that is not in the data model, such as the hidden SYS_NC
 * columns Oracle adds itself. It only carries the table and the name, so the statistics report can
 * show it like a model column.
 */
public class OraNonGWSchemaStatsColumn implements DBColumn {

  private final AbstractTable _table;
  private final String _name;

  public OraNonGWSchemaStatsColumn(AbstractTable table, String name) {
    _table = table;
    _name = name;
  }

  @Override
  public IDataType getDataType() {
    return null;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public boolean isNullableInDatabase() {
    return true;
  }

  @Override
  public boolean isIdentity() {
    return false;
  }

  @Override
  public boolean isPhysicalColumn() {
    return true;
  }

  @Override
  public boolean isPersistentForeignKey() {
    return false;
  }

  @Override
  public boolean isConstraintBackedForeignKey() {
    return false;
  }

  @Override
  public boolean isEncrypted() {
    return false;
  }

  /**
   * Oracle manages the statistics of its own columns, so none is created for them.
   */
  @Override
  public boolean createHistogram() {
    return false;
  }

  @Override
  public boolean isTypeKey() {
    return false;
  }

  @Override
  public ITypeList getAssociatedTypeList() {
    return null;
  }

  @Override
  public Object getDefaultValue() {
    return null;
  }

  @Override
  public AbstractTable getReferencedTable() {
    return null;
  }

  @Override
  public AbstractTable getTable() {
    return _table;
  }
}
