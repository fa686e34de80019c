package com.elnovio.pl.system.database.checker;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.entity.Subtype;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Iterator;
import java.util.List;

/**
 * Builds SQL fragments for checker queries. Table names pass through transformTableName and
 * typekey values through getTypeKeyValue.
 */
public abstract class CheckerSQLBuilderBase implements CheckerSQLBuilder
{

  /**
   * Return the column name for a property
   *
   * @param prop the IEntityPropertyInfo for the property to build a SQL query for
   * @return The column name for the property.
   */
  public String getColumnName( IEntityPropertyInfo prop )
  {
    return DBColumnMetadata.getColumn( prop ).getColumnName();
  }

  /**
   * Create the SQL string fragment representing "columnName IS NOT NULL"
   *
   * @param prop the property to test
   * @return The SQL string fragment.
   */
  public String buildColumnNameIsNotNull( IEntityPropertyInfo prop )
  {
    StringBuilder sb = new StringBuilder();
    sb.append( getColumnName( prop ) ).append( " IS NOT NULL " );
    return sb.toString();
  }

  public String buildOr( String string1, String string2 )
  {
    // No parentheses are added, so callers must wrap the result when it is combined with AND.
    return string1 + " OR " + string2;
  }

  /**
   * Return a qualified name for a property - this will have the form: "exposedName.columnName"
   * for example: "foo.ID". The default implementation will simply return exposedName . columnName
   *
   * @param exposedName the exposed name
   * @param columnName  the name of the column in question
   * @return The qualified name of the property within the query
   */
  public String buildQualifiedName( String exposedName, IEntityPropertyInfo columnName )
  {
    return exposedName + "." + DBColumnMetadata.getColumn( columnName ).getColumnName();
  }

  /**
   * Create the from list for a query from the given list of table names. The generated list
   * will have the form " FROM tableName1 exposedName1, tableName2 exposedName2" etc.
   *
   * @param tableNames the array of table names to place into the query
   * @return the from list for the query.
   */
  public String buildFromList( TableName[] tableNames )
  {
    StringBuilder sb = new StringBuilder();
    sb.append( " FROM " );
    // For entries (tA, a) and (tB, b) this yields " FROM tA a, tB b". An empty array yields just "
    // FROM ".
    for( int ctr = 0; ctr < tableNames.length; ctr++ )
    {
      if( ctr > 0 )
      {
        sb.append( ", " );
      }
      sb.append( tableNames[ctr].getTableName() );
      sb.append( " " ).append( tableNames[ctr].getExposedName() );
    }
    return sb.toString();
  }

  public String getTableName( IEntityType beanClass )
  {
    return transformTableName( TableMetadata.getTableName( beanClass ) );
  }


  public String buildSubtypeRestriction( IEntityType rootType, IEntityType subType,
                                          String tablePrefix, boolean positive )
  {

    // A root compared with itself would restrict nothing, so the call is rejected.
    if( rootType.equals( subType ) )
    {
      throw new IllegalArgumentException( "rootType " + rootType + " equals subType " +
                                          subType + ". No need to generate a restriction." );
    }

    if( !TypeUtil.isNominallyOrStructurallyAssignable( rootType, subType ) )
    {
      throw new IllegalArgumentException( "subType " + subType + " is not a subtype of " + rootType + "." );
    }

    // With no prefix, the root type's table name qualifies the subtype column.
    if( tablePrefix == null )
    {
      tablePrefix = getTableName( rootType );
    }

    StringBuilder buf = new StringBuilder();
    // The subtype column is taken from the root type's property, not from the subtype's.
    buf.append( " " ).append( tablePrefix ).append( "." )
      .append( DBColumnMetadata.getColumn( Subtype.SUBTYPE_DYNPROP.get( rootType ) ).getColumnName() )
      .append( " " );

    // A subtype with descendants must match its own key and every descendant key. A leaf gives "=
    // key" and a parent gives "IN ( key, child, ... )". When positive is false these become "<>"
    // and "NOT IN".
    List<IEntityType> subtypes = subType.getAllSubtypes();
    if( subtypes.isEmpty () )
    {
      String comparator = positive ? "=" : "<>";
      buf.append( " " ).append( comparator ).append( " " ).append( getTypeKeyValue( SubtypeKeyUtil.getSubtypeKeyForSubType( subType ) ) );
    }
    else
    {
      String comparator = positive ? "IN" : "NOT IN";
      buf.append( " " ).append( comparator ).append( " ( " ).append( getTypeKeyValue( SubtypeKeyUtil.getSubtypeKeyForSubType( subType ) ) );
      for( Iterator iter = subtypes.iterator(); iter.hasNext(); )
      {
        IEntityType subSubType = (IEntityType)iter.next();
        buf.append( ", " ).append( getTypeKeyValue( SubtypeKeyUtil.getSubtypeKeyForSubType( subSubType ) ) );
      }
      buf.append( " ) " );
    }
    return buf.toString();
  }

}
