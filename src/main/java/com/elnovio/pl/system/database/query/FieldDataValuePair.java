/*
 * Pairs a data type and value with a column name and a sequence name. It can be built from scalar
 * column metadata, a DB column, or an entity property. The property constructors find the column
 * through the data model: they look up the owner type's DBTable and fetch the column under the
 * name TableMetadata gives for the property. equals and hashCode extend the parent's with both
 * extra fields, and two nulls count as equal.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.ScalarColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class FieldDataValuePair extends ADTValuePair{
  /**
   * Null when a DBColumn or property constructor is used without a sequence argument.
   */
  private String _sequence;
  private String _columnName;

  public FieldDataValuePair(ScalarColumnMetadata column, Object value){
    this(column.getDataType(), value,  column.getSequenceName(), column.getColumnName());
  }

  public FieldDataValuePair(IDataType dataType, Object value, String sequence, String columnName){
    super(dataType, value);
    _sequence=sequence;
    _columnName=columnName;
  }

  /**
   * The column name comes from DBColumn.getName, while the metadata constructor uses
   * getColumnName.
   */
  public FieldDataValuePair(DBColumn column, Object value, String sequence){
    this(column.getDataType(), value, sequence, column.getName());
  }
  public FieldDataValuePair(DBColumn column, Object value){
    this(column, value, null);
  }
  public FieldDataValuePair(IEntityPropertyInfo propertyInfo, Object value, String sequence){
    this(getSourceColumn(propertyInfo), value, sequence);
  }
  public FieldDataValuePair(IEntityPropertyInfo propertyInfo, Object value){
    this(propertyInfo, value, null);
  }

  public String getSequence() {
    return _sequence;
  }

  public String getColumnName() {
    return _columnName;
  }

  /**
   * The instanceof check happens before super.equals, and both extra fields must match, with null
   * matching only null.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldDataValuePair)) return false;
    if (!super.equals(o)) return false;

    final FieldDataValuePair fieldDataValuePair = (FieldDataValuePair) o;

    if (_columnName != null ? !_columnName.equals(fieldDataValuePair._columnName) : fieldDataValuePair._columnName != null)
      return false;
    if (_sequence != null ? !_sequence.equals(fieldDataValuePair._sequence) : fieldDataValuePair._sequence != null) return false;

    return true;
  }

  /**
   * Uses the same fields as equals, so pairs that are equal hash alike. A null field contributes 0
   * at its step.
   */
  public int hashCode() {
    int result = super.hashCode();
    result = 29 * result + (_sequence != null ? _sequence.hashCode() : 0);
    result = 29 * result + (_columnName != null ? _columnName.hashCode() : 0);
    return result;
  }
  /**
   * The cast throws ClassCastException if the data model returns a column that is not a
   * SourceColumn.
   */
  private static SourceColumn getSourceColumn(IEntityPropertyInfo propertyInfo) {
    IEntityType type = propertyInfo.getOwnersType();
    DBTable dbTable = getDBTable((type));
    return (SourceColumn) dbTable.getDBColumn(getColumnName(propertyInfo));
  }
    private static DBTable getDBTable(IEntityType type) {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTable(type);
  }

  private static String getColumnName(IEntityPropertyInfo propertyInfo) {
    return TableMetadata.getColumnName(propertyInfo);
  }
}
