package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import entity.Retireable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;

/**
 * Caches needed references to table names that are used for performing SQL tasks.  This is primarily to make
 * the code a bit more legible; the alternative would be passing around a bunch of strings.
 */
public class TableName {
  private CheckerSQLBuilder _builder;
  private String _exposedName;
  private String _tableName;


  /**
   * Create a new TableName instance with the specified table name (and optional exposed name).
   *
   * @param builder     the CheckerSQLBuilder instance that created this.
   * @param eit         the Entity Intrinsic type for which this TableName is being created.
   * @param exposedName the exposed name that is to be used to refer to the table elsewhere in the query.
   */
  protected TableName( CheckerSQLBuilder builder, IEntityType eit, String exposedName ) {
    _builder = builder;
    // The entity type must have a DBTable; otherwise table.getName() throws a
    // NullPointerException.
    DBTable table = DatabaseDependencies.getDatabase().getDataModel().getDBTable( eit );
    // The builder decides the physical name, so under the staging builder the same entity maps to
    // its staging table.
    _tableName = builder.transformTableName( table.getName() );
    // With no alias given, columns are qualified by the transformed table name itself.
    _exposedName = (exposedName != null) ? exposedName : _tableName;
  }

  protected String getTableName() {
    return _tableName;
  }

  protected String getExposedName() {
    return _exposedName;
  }

  /**
   * Builds the appropriate qualified name from the underlying exposed name and the intrinsic type column
   * that is referenced.
   *
   * @param columnName the column property that is being referenced.
   *
   * @return the exposed name column reference.
   */
  protected String buildQualifiedName( IEntityPropertyInfo columnName ) {
    return buildQualifiedName( DBColumnMetadata.getColumn( columnName ).getColumnName() );
  }

  /**
   * Builds a SQL column reference from the underlying exposed name and the passed column name.
   *
   * @param columnName the column name being referenced.
   *
   * @return the exposed name column reference.
   */
  protected String buildQualifiedName( CharSequence columnName ) {
    // Produces "alias.column". For example, exposed name "c" and column "Name" give "c.Name".
    return _exposedName + '.' + columnName;
  }

  /**
   * Generate a predicate that asserts the supplied column has the same value as the supplied typekey.
   *
   * @param columnName the intrinsic type column name we expect to equal the typekey.
   * @param typeKey    the value for the column we check for.
   *
   * @return the predicate SQL.
   */
  protected String buildColumnEqualsTypeKeyPredicate( IEntityPropertyInfo columnName, TypeKey typeKey ) {
    return buildQualifiedName( columnName ) + " = " + _builder.getTypeKeyValue( typeKey );
  }

  /**
   * Generate a predicate that asserts the supplied column does not have the same value as the supplied typekey.
   *
   * @param columnName the intrinsic type column name we expect not to equal the typekey.
   * @param typeKey    the value for the column we don't check for.
   *
   * @return the SQL predicate generated for the "column must not equal this typekey" check.
   */
  protected String buildColumnNotEqualsTypeKeyPredicate( IEntityPropertyInfo columnName, TypeKey typeKey ) {
    return buildQualifiedName( columnName ) + "<> " + _builder.getTypeKeyValue( typeKey );
  }

  /**
   * Generate a statement that appends to the exposed name the "not retired" predicate appropriate for its table.
   *
   * @return the SQL for the "IS NOT RETIRED" predicate.
   */
  protected String buildIsNotRetired() {
    // Compares against a literal 0, so it applies only to tables that carry the retired column.
    return buildQualifiedName( Retireable.RETIRED_DYNPROP.getColumnName() ) + " = 0";
  }

  /**
   * Generate a "column is true" statement for the supplied column (which must be a PLBit column).
   *
   * @param columnName the intrinsic type column name
   *
   * @return the predicate SQL.
   */
  protected String buildBitColumnIsTrue( IEntityPropertyInfo columnName ) {
    return buildQualifiedName( columnName ) + " = " + PLDataTypes.bit().asPersistentDataType().toSqlLiteral( true );
  }

  /**
   * Generate a "column = someIntValue" expression.  The columnName must be an IntegerProperty type.
   */
  protected String buildColumnEqualsPredicate( IEntityPropertyInfo columnName, Object value ) {
    // The assert runs only when assertions are enabled; otherwise any value is appended through
    // its toString.
    assert value instanceof Integer;
    return buildQualifiedName( columnName ) + " = " + value;
  }

  /**
   * Generate a "column is not null" statement.
   */
  protected String buildColumnIsNotNullPredicate( IEntityPropertyInfo columnName ) {
    // The trailing space lets the caller append the next clause directly.
    return buildQualifiedName( columnName ) + " IS NOT NULL ";
  }

  /**
   * Generate a predicate that asserts the supplied intrinsic type column is one of the supplied typekeys.
   *
   * @param columnName the intrinsic type column name.
   * @param typeKeys   the set of metadata typekey types that are allowed for the column.
   *
   * @return the predicate SQL.
   */
  protected String buildColumnInTypeKeysPredicate( IEntityPropertyInfo columnName, TypeKey[] typeKeys ) {
    return buildColumnInTypeKeysPredicateCore( columnName, typeKeys, true );
  }

  /**
   * Generate a predicate that asserts the supplied intrinsic type column is not one of the supplied typekeys.
   *
   * @param columnName the intrinsic type column name that can't be these typekeys.
   * @param typeKeys   the set of metadata typekey types that are not allowed.
   *
   * @return the predicate SQL.
   */
  protected String buildColumnNotInTypeKeysPredicate( IEntityPropertyInfo columnName, TypeKey[] typeKeys ) {
    return buildColumnInTypeKeysPredicateCore( columnName, typeKeys, false );
  }

  private String buildColumnInTypeKeysPredicateCore( IEntityPropertyInfo columnName, TypeKey[] typeKeys, boolean in ) {
    // Use a fast path if elementCount is 1
    if ( typeKeys.length == 1 ) {
      // A single typekey becomes a plain = or <> comparison instead of a one-item IN list.
      return in ? buildColumnEqualsTypeKeyPredicate( columnName, typeKeys[ 0 ] ) : buildColumnNotEqualsTypeKeyPredicate( columnName, typeKeys[ 0 ] );
    }
    StringBuilder sb = new StringBuilder();
    sb.append( buildQualifiedName( columnName ) );
    if( !in ) {
      // For example, two keys with in set to false give "x.col  NOT  IN (v1, v2)", where v1 and v2
      // come from getTypeKeyValue. The extra spaces do not change the SQL.
      sb.append( " NOT " );
    }
    sb.append( " IN (" );
    for ( int ctr = 0; ctr < typeKeys.length; ctr++ ) {
      if ( ctr > 0 ) {
        sb.append( ", " );
      }
      sb.append( _builder.getTypeKeyValue( typeKeys[ ctr ] ) );
    }
    sb.append( ")" );
    return sb.toString();
  }

  /**
   * Generate a predicate that asserts the supplied column must have a value between the indicated bounds.
   *
   * @param columnName the intrinsic type column name.
   * @param lowerValue the lower limit range value.
   * @param upperValue the higher range value.
   *
   * @return the predicate SQL.
   */
  protected String buildColumnBetweenPredicate(IEntityPropertyInfo columnName, int lowerValue, int upperValue) {
    // SQL BETWEEN includes both bounds, so 1 and 3 match 1, 2 and 3. A lower bound above the upper
    // bound matches nothing.
    return buildQualifiedName(columnName) + " BETWEEN " + lowerValue + " AND " + upperValue;
  }

  /**
   * Generate a predicate that asserts that a joined reference exists.
   *
   * @param fkColumnName the foreign key column in the current table.
   * @param pkTableName  the table for the primary key we're pointing to.
   *
   * @return the predicate SQL that will assert the joined reference exists.
   */
  protected String buildFKPKJoinPredicate( IEntityPropertyInfo fkColumnName, TableName pkTableName ) {
    // The right-hand side uses the other table's exposed name and that table's builder's ID
    // column, so under the staging builder this joins on public IDs.
    return buildQualifiedName( fkColumnName ) + " = " + pkTableName.getIDFieldName();
  }

  /**
   * Generate the full qualified ID column reference for this table, as chosen by the builder.
   */
  public String getIDFieldName() {
    // The column comes from the builder: the ID column for standard tables, the public ID column
    // for staging tables.
    return buildQualifiedName( _builder.getIDFieldName() );
  }
}
