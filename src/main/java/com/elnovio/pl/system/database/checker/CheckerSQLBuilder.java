package com.elnovio.pl.system.database.checker;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;

/**
 * Builds the SQL of consistency checks, either against the live tables or against the staging
 * tables of the loader, which differ in table names, in the column identifying a row and in how
 * typekeys are written.
 */
public interface CheckerSQLBuilder
{
  public String transformTableName( String standardTableName );

  public String transformTableName( IEntityType type );

  /**
   * The column that identifies a row in the checked tables.
   */
  public String getIDFieldName();

  /**
   * The value a typekey column holds for the given typekey, as SQL text.
   */
  public String getTypeKeyValue( TypeKey typeKey );

  public String getColumnName( IEntityPropertyInfo prop );

  public String buildColumnNameIsNotNull( IEntityPropertyInfo prop );

  public String buildOr( String string1, String string2 );

  public String buildQualifiedName( String exposedName, IEntityPropertyInfo columnName );

  public String buildFromList( TableName[] tableNames );

  public String getTableName( IEntityType beanClass );

  public String buildSubtypeRestriction( IEntityType rootType, IEntityType subType,
                                         String tablePrefix, boolean positive );
}
