/*
 * Singleton builder for checks against the base tables. Table names pass through unchanged, rows
 * are identified by the internal ID column, and typekeys are rendered as SQL literals by the
 * typekey persistent data type. addCheck wraps an SQLCheck in a HandCodedNoMatchConsistencyCheck
 * and adds it to a ConsistencyCheckList.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.TypeKey;

/**
 * Provides services to create SQL queries in the "standard" environment: the public, base table set
 * that the application inserts and updates.
 */
public class StandardCheckerSQLBuilder extends CheckerSQLBuilderBase {
  public final static StandardCheckerSQLBuilder INSTANCE = new StandardCheckerSQLBuilder();

  private StandardCheckerSQLBuilder() {
  }

  @Override
  public String transformTableName( String standardTableName ) {
    // Identity mapping, so the entity-type overload below yields the plain table name.
    return standardTableName;
  }

  @Override
  public String transformTableName( IEntityType type ) {
    String standardTableName = TableMetadata.getTableName( type );
    return transformTableName( standardTableName );
  }

  @Override
  public String getIDFieldName() {
    return KeyableBean.ID_DYNPROP.getColumnName().toString();
  }

  @Override
  public String getTypeKeyValue( TypeKey typeKey ) {
    return PLDataTypes.typekey().asPersistentDataType().toSqlLiteral( typeKey );
  }

  public void addCheck( ConsistencyCheckList checkList, SQLCheck sqlCheck ) {
    // Unlike the staging path, this ignores the load error type and the includesSelectClause flag
    // and passes the count-star flag instead.
    HandCodedNoMatchConsistencyCheck cc = new HandCodedNoMatchConsistencyCheck( sqlCheck.getSql(),
        sqlCheck.getDesc(),
        sqlCheck.getEntityIntrinsicType(),
        sqlCheck.getConsistencyCheckType(),
        sqlCheck.isCountStarQuery(),
        sqlCheck.getQueryToIdentifyRows()
    );
    checkList.add( cc );
  }
}
