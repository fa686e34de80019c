/*
 * Holds the description of one database column: its name, nullability, data type and whether it
 * could be populated, plus optional kind flags. All fields except couldBePopulated are set only by
 * the constructors.
 */
package com.elnovio.pl.system.database.datamodel.pagesize;

import com.elnovio.commons.metadata.DenormColumnType;

import gw.datatype.IDataType;

public class DatabaseColumn {
  private String   _name;
  private boolean  _nullable;
  private IDataType _adt;
  private boolean _couldBePopulated;
  private boolean _extension;
  private DenormColumnType _denormColumnType;
  private boolean _foreignKey;
  private boolean _typeKey;
  private boolean _effDatedForeignKey;

  /**
   * Leaves the kind flags false and the denorm column type null, which are Java's field defaults.
   */
  public DatabaseColumn(String name, boolean nullable, IDataType adt, boolean couldBePopulated) {
    _name      = name;
    _nullable  = nullable;
    _adt  = adt;
    _couldBePopulated = couldBePopulated;
  }

  /**
   * Also records what kind of column this is: extension, denorm copy (null if not a denorm),
   * foreign key, typekey and effective-dated foreign key.
   */
  public DatabaseColumn(String name, boolean nullable, IDataType adt, boolean couldBePopulated, boolean extension,
                        DenormColumnType denormColumnType, boolean foreignKey, boolean typeKey, boolean effDatedForeignKey) {
    this(name, nullable, adt, couldBePopulated);
    _extension = extension;
    _denormColumnType = denormColumnType;
    _foreignKey = foreignKey;
    _typeKey = typeKey;
    _effDatedForeignKey = effDatedForeignKey;
  }

  public String getName() {
    return _name;
  }

  public boolean isNullable() {
    return _nullable;
  }

  public IDataType getADT() {
    return _adt;
  }

  public boolean isExtension() {
    return _extension;
  }

  public DenormColumnType getDenormColumnType() {
    return _denormColumnType;
  }

  public boolean isForeignKey() {
    return _foreignKey;
  }

  public boolean isTypeKey() {
    return _typeKey;
  }

  public boolean isEffDatedForeignKey() {
    return _effDatedForeignKey;
  }

  public boolean couldBePopulated() {
    return _couldBePopulated;
  }

  /**
   * This is the only setter, so couldBePopulated is the one property that can change after
   * construction.
   */
  public void setCouldBePopulated(boolean couldBePopulated) {
    _couldBePopulated = couldBePopulated;
  }

}
