/*
 * Wraps a StringBuilder to assemble SQL text through chainable appends. These turn column
 * metadata, entity types, type lists and properties into table or column names. Each append
 * returns this, and toString yields the text built so far.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;

public class SqlStringBuilder {
  private StringBuilder _buffer = new StringBuilder();


  public SqlStringBuilder() {
  }


  public SqlStringBuilder(String value) {
    this();
    // The initial text goes through append, so a null value writes null.
    append(value);
  }

  public SqlStringBuilder append(DBColumnMetadata column) {
    return append(column.getColumnName());
  }


  public SqlStringBuilder append(QueryTableColumn column) {
    // Appends the bare column name, not the table-qualified reference name or the select alias.
    return append(column.getName());
  }


  public SqlStringBuilder append(IEntityPropertyInfo column) {
    return append(columnName(column));
  }


  /**
   * The table name comes from TableMetadata and is written straight to the buffer.
   */
  public SqlStringBuilder append(IEntityType type) {
    _buffer.append(tableName(type));
    return this;
  }


  public String tableName(IEntityType type) {
    return TableMetadata.getTableName(type);
  }


  public SqlStringBuilder append(ITypeList type) {
    _buffer.append(DBTypeListTable.getTableName(type));
    return this;
  }

  public SqlStringBuilder append(String value) {
    // A null string is written as the SQL keyword null rather than skipped.
    if (value == null) {
      _buffer.append("null");
    } else {
      _buffer.append(value);
    }
    return this;
  }


  public SqlStringBuilder append(Integer value) {
    if (value == null) {
      _buffer.append("null");
    } else {
      _buffer.append(value);
    }
    return this;
  }


  /**
   * For example, a type list whose table name is T, with column ID, gives T.ID.
   */
  public SqlStringBuilder appendReference(ITypeList typeList, String column) {
    return append(typeList).append(".").append(column);
  }

  public SqlStringBuilder appendReference(IColumnPropertyInfo columnPropertyInfo) {
    return append(columnReference(columnPropertyInfo));
  }


  private String columnReference(IEntityPropertyInfo property) {
    IEntityType type = property.getOwnersType();
    // The qualifier is the table of the property's owning entity type, not a query table alias.
    return tableName(type) + "." + columnName(property);
  }


  public String toString() {
    return _buffer.toString();
  }

  private String columnName(IEntityPropertyInfo column) {
    return columnName(TableMetadata.getColumnMetadata(column));
  }

  private String columnName(DBColumnMetadata columnMetadata) {
    return columnMetadata.getColumnName();
  }


  public SqlStringBuilder appendStringLiteral(String value) {
    // Wraps the value in single quotes as given; a null value gives 'null'.
    return append("'").append(value).append("'");
  }


  public SqlStringBuilder append(TypeListColumnMetadata column) {
    return append(column.getName());
  }
}
