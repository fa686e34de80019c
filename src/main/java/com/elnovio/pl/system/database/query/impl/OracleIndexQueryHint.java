package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Query;
import gw.api.database.Table;
import gw.api.database.TableQueryHint;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Query hint for Oracle that appends the Index hint with the index corresponding to the specified properties and the primary table object of the specified table, or if no table is specified, the table corresponding to the specified properties.
 * If the specified table and/or properties do not have a corresponding index then this hint appends a comment instead
 * and logs a warning.
 */
public class OracleIndexQueryHint extends OracleQueryHintBase implements TableQueryHint
{
  /**
   * Kept in the order of the index columns, since findIndex matches them by position.
   */
  private final IEntityPropertyInfo[] _properties;
  private IEntityType _entityType;
  protected TableObject _tableObject;

  /**
   * Constructor for the IndexQueryHint
   * @param table the table this query hint applies to.
   * @param properties one or more Properties whose oracle database index (or indexes) the query hint appends.
   * This parameter may not be null. If the index is a multiple-column index or multiple indexes are needed to
   * access all of the columns pass them to the constructor in the same order they appear in the index.
   */
  public <T extends Bean> OracleIndexQueryHint(Table<T> table, IEntityPropertyInfo... properties)
  {
    ArgCheck.nonNull(properties, "properties");
    _properties = properties;
    // Binding the table now makes any later setQuery call a no-op.
    setTable(table);
  }

  /**
   * Constructor for the IndexQueryHint
   * @param properties one or more Properties whose oracle database index (or indexes) the query hint appends.
   * This parameter may not be null. If the index is a multiple-column index or multiple indexes are needed to
   * access all of the columns pass them to the constructor in the same order they appear in the index.
   */
  public OracleIndexQueryHint(IEntityPropertyInfo... properties)
  {
    ArgCheck.nonNull(properties, "properties");
    _properties = properties;
  }

  /**
   * {@inheritDoc}
   */
  public <T extends Bean> void setQuery(Query<T> query)
  {
    setQuery(query.getRawQuery());
  }

  /**
   * {@inheritDoc}
   */
  public <T extends Bean> void setQuery(QueryImpl<T> query)
  {
    ArgCheck.nonNull(query, "query");
    // First binding wins. Later queries or tables are ignored.
    if( _entityType == null)
    {
      _entityType = query.getPrimaryTableObject().getPrimaryObjectType();
      _tableObject = query.getPrimaryTableObject();
    }
  }

  /**
   * {@inheritDoc}
   */
  public <T extends Bean> void setTable( Table<T> table )
  {
    ArgCheck.nonNull(table, "table");
    if( _entityType == null )
    {
      _entityType = table.getEntityType();
      _tableObject = InternalMethods.asTableInternal(table).getInternalTableObject();
    }
  }

  /**
   * Looks for an index on the root table of the supplied type whose leading columns are the columns of the
   * supplied properties, in the same order. Monetary amount properties count as their amount and currency columns.
   *
   * @param entityType the owning entity of the properties
   * @param properties the properties to search for an index on
   *
   * @return a DBColumnBasedIndex if a suitable index is found, otherwise null.
   */
  static DBColumnBasedIndex findIndex(IEntityType entityType, IEntityPropertyInfo... properties)
  {
    // Indexes are searched on the root type's table. Every property's owner must be assignable to
    // the root type, or IllegalArgumentException is thrown before any lookup.
    IEntityType rootType = entityType.getRootType();

    // if the supplied properties are not on the root type then fail
    for( IEntityPropertyInfo property : properties )
    {
      if (!TypeUtil.isNominallyOrStructurallyAssignable(rootType, property.getOwnersType_Entity()))
      {
        throw new IllegalArgumentException("Property " + property.getName() + " is not on type " + rootType.getRelativeName());
      }
    }

    // For all supplied Properties that are MonetaryAmountProperty get the amount and currency Properties
    // find the column names for each of the now fixed properties supplied
    List<String> propertyColumnNames = new ArrayList<>();
    // A monetary amount property expands to two column names, amount then currency. So (amount,
    // other) yields three names.
    for( int cntr = 0; cntr < properties.length; cntr++ )
      if( properties[cntr] instanceof IMonetaryAmountPropertyInfo )
      {
        IMonetaryAmountPropertyInfoInternal maProp = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo)properties[cntr]);
        IEntityPropertyInfo amtProp = (IEntityPropertyInfo)((IQueryablePropertyInfoDataInternal)maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
        propertyColumnNames.add( InternalMethods.asIEntityPropInfoInternal(amtProp).getColumnName() );
        IEntityPropertyInfo currProp = (IEntityPropertyInfo)((IQueryablePropertyInfoDataInternal)maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getCurrencyPropertyName());
        propertyColumnNames.add( InternalMethods.asIEntityPropInfoInternal( currProp ).getColumnName() );
      }
      else
        propertyColumnNames.add( InternalMethods.asIEntityPropInfoInternal( properties[cntr] ).getColumnName() );

    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(rootType);

    for( DBColumnBasedIndex index : dbTable.getColumnBasedIndexes() )
    {
      DBColumn[] dbColumns = index.getDBColumns();

      // An index with fewer columns than requested cannot cover them all.
      if( dbColumns.length < propertyColumnNames.size() )
        continue;

      boolean allMatch = true;
      // Prefix match: requested columns must be the index's leading columns in the same order. (A,
      // B) matches index (A, B, C) but not (B, A) or (A, C, B).
      for( int i = 0; i < propertyColumnNames.size(); i++ )
      {
        String propertyName = propertyColumnNames.get( i );
        if( !dbColumns[i].getName().equals(propertyName) )
        {
          allMatch = false;
          break;
        }
      }
      if( allMatch )
      {
        // The first matching index in getColumnBasedIndexes order wins.
        return index;
      }
    }
    // Null sends the hint down the comment path instead of the INDEX hint.
    return null;
  }

  protected DBColumnBasedIndex getIndex()
  {
    // Not cached, so each call searches the indexes again. If no table or query was bound,
    // _entityType is null and this throws NullPointerException.
    return findIndex( _entityType, _properties );
  }

  public boolean shouldAppendComment()
  {
    // Exactly one of shouldAppendComment and shouldAppendAfterSelect is true for a given data
    // model.
    return getIndex() == null; 
  }

  public void appendComment(Appendable sqlBuilder)
  {
    appendComment(sqlBuilder, "OracleIndexQueryHint");
  }

  protected void appendComment(Appendable sqlBuilder, String className)
  {
    try
    {
      // Collects the same column names written to the SQL, for the warning message.
      StringBuilder columns = new StringBuilder();
      sqlBuilder.append( className + ": No index found for (" );
      boolean first = true;
      for( IEntityPropertyInfo property : _properties )
      {
        if( first )
          first = false;
        else
        {
          columns.append(", ");
          sqlBuilder.append(", ");
        }

        // Lists amount and currency columns, matching how findIndex expands monetary properties.
        if( property instanceof IMonetaryAmountPropertyInfo )
        {
          IMonetaryAmountPropertyInfoInternal maProp = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo)property);
          IEntityPropertyInfo amtProp = (IEntityPropertyInfo)((IQueryablePropertyInfoDataInternal)maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
          columns.append(InternalMethods.asIEntityPropInfoInternal(amtProp).getColumnName());
          sqlBuilder.append(InternalMethods.asIEntityPropInfoInternal(amtProp).getColumnName());
          columns.append(", ");
          sqlBuilder.append(", ");
          IEntityPropertyInfo currProp = (IEntityPropertyInfo)((IQueryablePropertyInfoDataInternal)maProp).getOwnersType_Entity().getTypeInfo_Entity().getProperty(maProp.getCurrencyPropertyName());
          columns.append(InternalMethods.asIEntityPropInfoInternal(currProp).getColumnName());
          sqlBuilder.append(InternalMethods.asIEntityPropInfoInternal(currProp).getColumnName());
        }
        else
        {
          columns.append(InternalMethods.asIEntityPropInfoInternal(property).getColumnName());
          sqlBuilder.append(InternalMethods.asIEntityPropInfoInternal(property).getColumnName());
        }
      }
      sqlBuilder.append(")");

      final String tableName = TableMetadata.getTableName(_entityType);
      // Logged every time the comment is appended, not once per hint.
      PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.OracleIndexQueryHint.IndexNotFound", tableName, columns.toString()));

    }
    catch( IOException e )
    {
      throw new RuntimeException(e);
    }
  }

  public boolean shouldAppendAfterSelect()
  {
    return getIndex() != null;
  }

  public void appendHintAfterSelect(Appendable sqlBuilder)
  {
    appendHintAfterSelect(sqlBuilder, "INDEX");
  }

  protected void appendHintAfterSelect(Appendable sqlBuilder, String indexString)
  {
    DBColumnBasedIndex index = getIndex();
    // Callers must check shouldAppendAfterSelect first. With assertions disabled, a null index
    // fails below with NullPointerException.
    assert index!=null;

    try
    {
      // Format is INDEX(alias (k1, k2)). The columns are the index's key columns, not the
      // requested property columns.
      sqlBuilder.append(indexString + "(").append(_tableObject.getTableAliasStore().getAlias()).append(" (");
      DBKeyColumn[] keyColumns = index.getKeyColumns();
      boolean first = true;
      for (DBKeyColumn keyColumn : keyColumns)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          sqlBuilder.append(", ");
        }
        sqlBuilder.append(keyColumn.getName());
      }
      sqlBuilder.append("))");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
