/*
 * Builds one batched JDBC INSERT for a single physical table. A constructor first picks the
 * columns to write and one property-to-value map per row, then sorts LOB columns last and builds
 * the SQL text once. prepare() then binds each value map as one batch entry, and
 * getSqlParameterValues() reports the same values as ADTValuePair rows. All three walk _columns in
 * the same order and skip sequence columns the same way, so placeholders, bound parameters and
 * reported values stay aligned. Changing the column order or the skip rule in only one place would
 * shift every later parameter.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.ILinguisticDenormColumnPropertyInfoInternal;
import com.elnovio.commons.entity.type2.ISearchDenormPropertyInfoInternal;
import com.elnovio.commons.entity.type2.SearchDenormPropertyInfos;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.ColumnsForTypePredicate;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.iterators.FilterIterator;
import gw.pl.persistence.core.Bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class InsertTableWriterPreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedStatementHandler
{
  /**
   * One map per row, keyed by entity property. A property whose value is null is still present as
   * a key.
   */
  private Collection<Map<IEntityPropertyInfo, Object>> _beanValueMaps;
  /**
   * Holds the shared column order. It fixes both the SQL column list and the order in which
   * parameters are bound.
   */
  private List<DBColumnMetadata> _columns;
  private TableMetadata _physicalTable;
  private IEntityType _type;

  /**
   * Bean constructor: the columns come from the table filtered by ColumnsForTypePredicate for the
   * type, and one value map is extracted per bean.
   */
  public InsertTableWriterPreparedStatementHandler( final TableMetadata physicalTable,
                                                    final Collection<Bean> beans, final IEntityType type )
  {
    _type = type;
    _physicalTable = physicalTable;
    // There could be transient fields that would not be in the final sql.
    // Therefore searching for relevant columns is necessary
    _beanValueMaps = buildBeanValueMaps( beans );
    _columns = new ArrayList<DBColumnMetadata>();
    CollectionUtils.addAll( _columns, new FilterIterator( physicalTable.getColumns().iterator(), new ColumnsForTypePredicate( type ) ) );

    // Sorting must happen before getInsertSql, because both the SQL text and the later binding
    // follow _columns.
    sortLobColumnsLast();
    setSqlStatementText( getInsertSql() );
  }

  /**
   * Single-row constructor. A column is kept only when the map has its property as a key, so a key
   * mapped to null still yields a column bound to NULL.
   */
  public InsertTableWriterPreparedStatementHandler( final TableMetadata physicalTable,
                                                    final Map<IEntityPropertyInfo, Object> valueMap,
                                                    final IEntityType type )

  {
    _type = type;
    _beanValueMaps = Collections.singleton( valueMap );
    _physicalTable = physicalTable;
    // There could be transient fields that would not be in the final sql.
    // Therefore checking the value map for actual source properties is necessary
    _columns = new ArrayList<DBColumnMetadata>();
    for ( DBColumnMetadata columnMetadata : physicalTable.getColumns() )
    {
      if ( valueMap.containsKey( columnMetadata.getPropertyInfo( type ) ) )
      {
        _columns.add( columnMetadata );
      }
    }
    sortLobColumnsLast();
    setSqlStatementText( getInsertSql() );
  }

  /**
   * The comparator only ranks LOB against non-LOB columns and returns 0 otherwise.
   * Collections.sort is stable, so each group keeps its relative order: [CLOB a, INT b, VARCHAR c]
   * becomes [b, c, a].
   */
  private void sortLobColumnsLast()
  {
    // Sort so that lobs come last
    Collections.sort( _columns, new Comparator<DBColumnMetadata>()
    {
      @Override
      public int compare( final DBColumnMetadata o1, final DBColumnMetadata o2 )
      {
        GWJdbcType gwJdbcType1 = o1.getDataType().asPersistentDataType().getJdbcType();
        GWJdbcType gwJdbcType2 = o2.getDataType().asPersistentDataType().getJdbcType();
        return (!gwJdbcType1.isLob() && gwJdbcType2.isLob()) ? -1 :
               (gwJdbcType1.isLob() && !gwJdbcType2.isLob()) ? 1 :
               0;
      }
    } );
  }

  /**
   * Each bean gets a value for every database property of its intrinsic type. A linguistic denorm
   * property takes its source property's value, and a search denorm property takes its computed
   * source value. Anything else takes the raw field value, which is optionally validated. A
   * non-null value may make throwIfCannotWrite throw, which aborts the constructor.
   */
  private Collection<Map<IEntityPropertyInfo, Object>> buildBeanValueMaps( final Collection<Bean> beans )
  {
    Collection<Map<IEntityPropertyInfo, Object>> retCollection = new ArrayList<Map<IEntityPropertyInfo, Object>>();
    for ( Bean bean : beans )
    {
      Map<IEntityPropertyInfo, Object> beanMap = new HashMap<IEntityPropertyInfo, Object>();
      for ( IEntityPropertyInfo info : EntityUtil.getAllDatabaseProperties( bean.getIntrinsicType() ) )
      {
        Object value;
        // The untransformed source value is stored here. getInsertSql wraps the placeholder of a
        // column that requires the linguistic transform, so the database applies it.
        if ( info instanceof ILinguisticDenormColumnPropertyInfoInternal )
        {
          ILinguisticDenormColumnPropertyInfoInternal linguisticDenormProperty;
          linguisticDenormProperty = (ILinguisticDenormColumnPropertyInfoInternal) info;
          IEntityPropertyInfo sourceProperty = linguisticDenormProperty.getSourceProperty();
          value = bean.getFieldValue( sourceProperty );
        }
        else if ( info instanceof ISearchDenormPropertyInfoInternal )
        {
          value = SearchDenormPropertyInfos.getSourceValue( bean, (ISearchDenormPropertyInfoInternal) info );
        }
        else if ( !(bean instanceof DoesNotValidateOnCommit) )
        {
          // use the raw value here so it is not validated when the field value is read.
          value = InternalMethods.asBeanInternal( bean ).getRawFieldValue( info );

          // validate values whose data type is not validated on set,
          // unless the bean was restored.
          IDataType dataType = DataTypes.get( info );
          // Validation runs only when a data type exists, when that type did not already validate
          // on set, and when the bean was not restored.
          if ( dataType != null &&
               !dataType.asConstrainedDataType().isValidateOnSet() &&
               !InternalMethods.asBeanInternal( bean ).isRestored() )
          {
            dataType.asConstrainedDataType().validateValue( bean, info, value );
          }
        }
        else
        {
          //we know that it does not validate on commit
          //so just pass in all values as they are
          value = InternalMethods.asBeanInternal( bean ).getRawFieldValue( info );
        }

        // Null values skip the rolling-upgrade write check, but they are still put into the map
        // below.
        if ( value != null )
        {
          DatabaseDependencies.getRollingUpgradeDatamodelChangesCache().throwIfCannotWrite( info );
        }
        beanMap.put( info, value );
      }
      retCollection.add( beanMap );
    }

    return retCollection;
  }

  /**
   * Builds the INSERT statement text for the selected columns. Sequence columns are
   * left out when the database uses identity columns for auto increment.
   */
  protected String getInsertSql()
  {
    // Makes two passes over _columns, one for the column list and one for the VALUES list. Both
    // passes must skip exactly the same columns. For [ID (sequence), Name] without identity
    // support the result is "INSERT INTO t (ID, Name) VALUES (<next sequence value>, ?)". With
    // identity support it is "INSERT INTO t (Name) VALUES (?)".
    StringBuilder sb = new StringBuilder();

    sb.append( "INSERT INTO " ).append( _physicalTable.getTableName() ).append( " (" );
    final boolean dbmsUsesIdentityColumnsForAutoIncrement = DatabaseDependencies.getDatabase().getDBSupport().usesIdentityForAutoIncrement();
    // A flag is used instead of the loop position, because a skipped column can be the first one.
    boolean firstColumn = true;
    for ( Iterator<DBColumnMetadata> iterator = _columns.iterator(); iterator.hasNext(); )
    {
      DBColumnMetadata column = iterator.next();
      if ( SequencePredicate.INSTANCE.evaluate( column ) && dbmsUsesIdentityColumnsForAutoIncrement )
      {
        //skip this column
        continue;
      }
      if ( !firstColumn )
      {
        sb.append( ", " );
      }
      firstColumn = false;
      sb.append( column.getColumnName() );
    }

    sb.append( ") VALUES (" );
    firstColumn = true;

    for ( Iterator<DBColumnMetadata> iterator = _columns.iterator(); iterator.hasNext(); )
    {
      DBColumnMetadata column = iterator.next();
      final String paramStr;
      if ( SequencePredicate.INSTANCE.evaluate( column ) )
      {
        if ( dbmsUsesIdentityColumnsForAutoIncrement )
        {
          //skip this column
          continue;
        }
        // The sequence value is produced inside the SQL itself, so this column has no "?" and
        // binds no parameter.
        paramStr = DatabaseDependencies.getDatabase().getDBSupport().getNextSequenceValue( column.asScalar().getSequenceName() );
      }
      else if ( column.isScalar() && column.asScalar().requiresLinguisticTransform() )
      {
        paramStr = getDBSupport().wrapWithSearchDenormFunction( "?" );
      }
      else
      {
        paramStr = "?";
      }
      if ( !firstColumn )
      {
        sb.append( ", " );
      }
      firstColumn = false;
      sb.append( paramStr );
    }

    // close our parens.
    sb.append( ")" );

    // return the sql string that we produced.
    return sb.toString();
  }

  /**
   * Constructs a prepared statement using the Connection provided and adds
   * one batch entry per bean value map, skipping sequence columns.
   *
   * @param conn The database connection to use to create the prepared
   *             statement.
   * @return the prepared statement with its batch of parameters set
   */
  @Override
  public PreparedStatement prepare( Connection conn )
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = conn.prepareStatement( getSqlStatementText() );
      for ( Map<IEntityPropertyInfo, Object> valueMap : _beanValueMaps )
      {
        // paramIndex advances only for non-sequence columns, which matches the "?" placeholders,
        // since sequence columns never get one.
        int paramIndex = 1;
        for ( DBColumnMetadata info : _columns )
        {
          IEntityPropertyInfo property = info.getPropertyInfo( _type );
          Object fieldValue = valueMap.get( property );
          if ( !SequencePredicate.INSTANCE.evaluate( info ) )
          {
            IPersistentDataType dataType = info.getDataType().asPersistentDataType();
            // The stored value is converted from application form to bean form and then to its
            // JDBC form before binding.
            Object jdbcValue = dataType.beanToJdbc( property, dataType.applicationToBean( null, property, fieldValue ) );
            setValue( stmt, paramIndex, dataType.getJdbcType(), jdbcValue );
            paramIndex++;
          }
        }
        // Each value map becomes one batch entry. The statement is returned unexecuted, and the
        // caller owns and closes it.
        stmt.addBatch();
      }
      return stmt;
    }
    catch ( SQLException sqle )
    {
      // On failure the statement is closed quietly, and the SQLException is wrapped in a
      // DBException that carries the SQL text.
      if ( stmt != null )
      {
        // Try to close the prepared statement so we don't leak JDBC cursors
        try
        {
          stmt.close();
        }
        catch ( Throwable e )
        {
          // ignore
        }
      }

      // wrap and rethrow the exception.
      throw new DBException( new DisplayKey( "Java.Database.Query.ErrorPreparingStatement" ), new Object[] {getSqlStatementText()}, sqle );
    }
  }

  @Override
  @NotNull
  public List<?> getSqlParameterValues()
  {
    // Returns one list per row, skipping sequence columns as prepare() does. The raw map value is
    // paired with the column's data type rather than the converted JDBC value.
    List<List<ADTValuePair>> sqlParameterValues = new ArrayList<List<ADTValuePair>>();
    for ( final Map<IEntityPropertyInfo, Object> beanValueMap : _beanValueMaps )
    {
      List<ADTValuePair> rowValues = new ArrayList<ADTValuePair>();
      for ( final DBColumnMetadata columnMetadata : _columns )
      {
        Object fieldValue = beanValueMap.get( columnMetadata.getPropertyInfo( _type ) );
        if ( !SequencePredicate.INSTANCE.evaluate( columnMetadata ) )
        {
          rowValues.add( new ADTValuePair(columnMetadata.getDataType(), fieldValue) );
        }
      }
      sqlParameterValues.add( rowValues );
    }

    return sqlParameterValues;
  }
}
