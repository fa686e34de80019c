package com.elnovio.pl.system.database.datamodel;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents a column that needs to be mapped against
 *  a TypeKey table in order to detect invalid typecodes.
 */
public class TypeKeyStagingColumn extends AbstractStagingColumn {

  /**
   * Precomputed sql string used to build the insert select for this column
   * when no table alias is given.
   */
  private String _insertSelectString;

  TypeKeyStagingColumn(DBStagingTable stagingTable, SourceColumn dbColumn) {
    super(stagingTable, dbColumn, true);
    // The staging column holds typecode strings, not IDs, so it is typed as varchar(50).
    setDataType(PLDataTypes.varchar(50));
    // The no-alias form is computed once here and reused by getInsertSelectString.
    _insertSelectString = buildInsertSelectString(null);
  }

  @Override
  public Object getDefaultValue() {
    // The source default is a TypeKey. The staging default is its code.
    TypeKey typeKey = (TypeKey) _sourceColumn.getDefaultValue();
    return typeKey == null ? null : typeKey.getCode();
  }

  /**
   * @return true, we allow multiple uses
   */
  @Override
  boolean multipleInstancesAllowedPerTable() {
    return true;
  }
  
  @Override
  public boolean isTypeKey() {
    return true;
  }
  public ITypeList getTypeList() {
    return _sourceColumn.getAssociatedTypeList(); 
  }

  public String getTypeListTableName() {
    return SchemaConstants.getConstants().getTypeListTableName(getTypeList());
  }
  
  /**
   * Returns an SQL clause that computes the value of this column
   *
   * This implementation maps our page value from a typecode into an ID
   *
   * @param lvcc the parent's supplementary context
   * @param tableAlias alias of the staging table, or null to use its name
   * @return a sql string
   */
  @Override
  public String getInsertSelectString(LoaderIntegrityCheckContainerContext lvcc, final String tableAlias) {
    // An empty alias counts as no alias and gets the cached string.
    if (tableAlias != null && tableAlias.length() > 0) {
      return buildInsertSelectString(tableAlias);
    } else {
      return _insertSelectString;
    }
  }

  @Override
  public String getInsertSelectStringForUnload(String exposedTableName, final String tableAlias) {
    String tkTable = getTypeListTableName();
    StringBuffer sb = new StringBuffer();
    // Unload runs the mapping in reverse, turning the stored ID back into its Typecode.
    sb.append("(SELECT Typecode FROM ").append(tkTable).append(" WHERE ID = ").append(getQualifiedName(null!=tableAlias?tableAlias:exposedTableName));
    sb.append(") as ").append(getName());
    return sb.toString();
  }


  String buildInsertSelectString(String tableAlias) {
    // Builds (SELECT ID FROM tktable WHERE tktable.typecode = staging.column), wrapped in
    // CASE WHEN column IS NULL [AND subtype restriction] THEN default ELSE ... END
    // when the column has a default value that may apply.

    String stagingTableName = tableAlias != null && tableAlias.length() > 0 ? tableAlias : _stagingTable.getName();
    String tkTable = getTypeListTableName();

    StringBuffer subquerySB = new StringBuffer();

    subquerySB.append("(SELECT ID FROM ");
    subquerySB.append(tkTable).append(" WHERE ");
    subquerySB.append(tkTable).append(".").append("typecode").append(" = ");
    // An unknown typecode makes the subquery return no row, so the selected value is NULL.
    subquerySB.append(stagingTableName).append(".").append(getName()).append(")");

    Object defaultValue = _sourceColumn.getDefaultValue();

    // A default is substituted only when a NULL can mean "use the default": the column is nullable
    // or sits on a subtype.
    if (defaultValue != null &&
        (_sourceColumn.isOnSubtype() || isNullableInDatabase())) {
      // Restrict the default to rows of the column's owning subtype.
      String subTypePred = "";
      if (_sourceColumn.isOnSubtype()) {
        // This limits the default to rows whose SubType belongs to the column's owning subtype.
        // Rows of other subtypes keep the subquery result.
        subTypePred = " AND " + _sourceColumn.getInOwnersSubtypeRestrictionByCode("SubType");
      }

      // The default is written as a SQL literal of the source column's persistent data type.
      String defaultString = _sourceColumn.getDataType().asPersistentDataType().toSqlLiteral(defaultValue);
      List<Pair> searchThenPairs = new ArrayList<Pair>();
      searchThenPairs.add(new Pair(getName() + " IS NULL " + subTypePred, defaultString));
      return getDb().getDBSupport().buildSearchedCaseExpression(searchThenPairs, subquerySB.toString());
    } else {
      return subquerySB.toString();
    }
  }

  @Override
  public Object translateSourceObjectToStagingTableObject(Bundle bundle, EntityRow def, Object sourceObject) {
    // Null passes through unchanged. Any other value is reduced to its typecode string for
    // staging.
    if (sourceObject == null) {
      return null;
    } else {
      return ((TypeKey) sourceObject).getCode();
    }
  }
}
