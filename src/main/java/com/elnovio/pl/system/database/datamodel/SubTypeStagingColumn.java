/*
 * Describes the staging column that holds a subtype as a typecode string of up to 50 characters.
 * Nulls are not allowed, and a table can have only one such column. On load, each source TypeKey
 * is stored by its code, and the insert-select expression turns that code back into the typelist
 * row's ID. The default value is taken from the source column when there is one.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;

public class SubTypeStagingColumn extends TypeKeyStagingColumn {

  SubTypeStagingColumn( DBStagingTable stagingTable, SourceColumn dbColumn ) {
    super( stagingTable, dbColumn );
    setDataType( PLDataTypes.varchar( 50 ) );
  }

  public Object getDefaultValue() {
    // With no source column there is no default.
    return _sourceColumn == null ?
            null :
            _sourceColumn.getDefaultValue();
  }

  public boolean isSubtypeColumn() {
    return true;
  }

  public boolean areNullValuesAllowed() {
    return false;
  }

  boolean multipleInstancesAllowedPerTable() {
    return false;
  }
  public String buildInsertSelectString( String tableAlias ) {
    // Builds a correlated subquery. For typelist table T, staging table S and column Subtype it
    // gives "(SELECT ID FROM T WHERE T.typecode = S.Subtype)". The tableAlias argument is ignored,
    // and the staging table's name is used instead.
    String tkTable = getTypeListTableName();
    StringBuffer sb = new StringBuffer();
    // looks up the typelist ID whose typecode matches the staged value
    sb.append( "(SELECT ID FROM " )
      .append( tkTable )
      .append( " WHERE " )
      .append( tkTable )
      .append( "." )
      .append( "typecode" )
      .append( " = " )
      .append( _stagingTable.getName() )
      .append( "." )
      .append( getName() )
      .append( ")" );
    return sb.toString();
  }
  boolean buildColumnIndexes() {
    return true;
  }

  String getColumnIndexPrefix() {
    return "st";
  }

  public Object translateSourceObjectToStagingTableObject( Bundle bundle, EntityRow def, Object sourceObject ) {
    if ( sourceObject == null ) {
      return null;
    } else {
      // Stores only the typecode string; buildInsertSelectString maps it back to the ID.
      return ((TypeKey) sourceObject).getCode();
    }
  }
}
