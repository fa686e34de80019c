package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinguisticDenormColumnPropertyInfoInternal;
import com.elnovio.commons.entity.type2.ISearchDenormPropertyInfoInternal;
import com.elnovio.commons.entity.type2.SearchDenormPropertyInfos;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.metadata.predicate.VersionFieldPredicate;
import com.elnovio.pl.system.database.support.PostgreSQLUniqueExpressionIndexGenerator;
import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.LocaleUtil;
import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.FalsePredicate;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ExceptionUtil;
import gw.util.Pair;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.postgresql.util.PSQLException;

import typekey.LanguageType;

public class TableWriterImpl implements TableWriter
{

  @Override
  public void insert( final Collection beans )
  {

    Map<IEntityType, Collection<Bean>> beansByType = createBeanTypeMap( beans );

    for( Map.Entry<IEntityType, Collection<Bean>> entry : beansByType.entrySet() )
    {
      IEntityType type = entry.getKey();

      if( type.isAbstract() )
      {
        throw new IllegalStateException( "Trying to store an abstract entity type into the database!" );
      }

      TableMetadata tm = TableMetadata.getTableMetadata( type );

      Collection<Bean> beanCollection = entry.getValue();
      try
      {
        InsertTableWriterPreparedStatementHandler twpsh = new InsertTableWriterPreparedStatementHandler( tm, beanCollection, type );
        ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate( twpsh );
      }
      catch( DBException ex )
      {
        checkForDuplicateKeyException( tm, beanCollection, ex );
        throw ex; //should have been thrown from checkForDuplicateKeyException, but just in case not, (re-)throw
      }
    }
  }

  @Override
  public void insert( Map values, IEntityType type )
  {
    if( !values.isEmpty() )
    {
      TableMetadata tm = TableMetadata.getTableMetadata( type );
      InsertTableWriterPreparedStatementHandler twpsh = new InsertTableWriterPreparedStatementHandler( tm, values, type );
      ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate( twpsh );
    }
  }

  @Override
  public int updateWithVersion( final KeyableBean bean, final Integer version, final boolean ignoreVersionConflicts )
  {
    // The restriction uses the root type's ID, so the row is found by ID whichever subtype the
    // bean is.
    IEntityType type = bean.getIntrinsicType();
    TableMetadata tm = TableMetadata.getTableMetadata( type );
    Query q = buildPrimaryKeyQuery( tm, bean );
    // When conflicts are not ignored, the WHERE clause also requires the stored bean version to
    // equal the given version. A row changed in the meantime no longer matches, so the call
    // returns 0 and nothing is written.
    if( !ignoreVersionConflicts )
    {
      q.getPrimaryTableObject().getRestriction().compareEquals( Versionable.BEANVERSION_DYNPROP.get( bean.getIntrinsicType() ), version, true );
    }
    // The version column is only excluded from the update when version conflicts are ignored
    Predicate versionFilter = ignoreVersionConflicts ? VersionFieldPredicate.INSTANCE : FalsePredicate.INSTANCE;
    // FalsePredicate excludes no column, so in the checked case the version column stays in the
    // SET list along with the other changed fields.
    return update( bean, versionFilter, tm, ignoreVersionConflicts, q, -1 );
  }

  @Override
  public int update( KeyableBean bean )
  {
    IEntityType type = bean.getIntrinsicType();
    TableMetadata tm = TableMetadata.getTableMetadata( type );
    Query q = buildPrimaryKeyQuery( tm, bean );
    // A plain update never checks the version and never writes the version column.
    return update( bean, VersionFieldPredicate.INSTANCE, tm, true, q, -1 );
  }

  @Override
  public int update( Map values, Query q, boolean falseToNotUpdateBeanVersion )
  {
    TableMetadata tm = TableMetadata.getTableMetadata( q.getQueryType() );
    return update( values, VersionFieldPredicate.INSTANCE, tm, falseToNotUpdateBeanVersion, q, -1 );
  }

  @Override
  public int update( Map values, Query q )
  {
    TableMetadata tm = TableMetadata.getTableMetadata( q.getQueryType() );
    return update( values, VersionFieldPredicate.INSTANCE, tm, true, q, -1 );
  }

  @Override
  public int update( Map<IEntityPropertyInfo, Object> values, Query q, int chunkSize )
  {
    TableMetadata tm = TableMetadata.getTableMetadata( q.getQueryType() );
    return update( values, VersionFieldPredicate.INSTANCE, tm, true, q, chunkSize );
  }

  @Override
  public void updateMultipleColumnsForBeans( final Map beansToProcess )
  {
    if( beansToProcess.size() > 0 )
    {
      // All beans are treated as one type, taken from the first key. An empty map does nothing.
      IEntityType type = ( (Bean) beansToProcess.keySet().iterator().next() ).getIntrinsicType();

      // Constraint checks are deferred so that rows exchanging unique values within the one
      // statement do not fail while the statement is half applied.
      if( DatabaseDependencies.getDatabase().getDBSupport().supportsDeferrableUniqueConstraints() )
      {
        ConnectionHandlerFactory.getActiveConnection().executeUpdate( DatabaseDependencies.getDatabase().getDBDdlSupport().getSetDeferValidateAllConstraintsSQL() );
      }

      MultipleColumnUpdatePreparedStatementHandler stmtHandler = new MultipleColumnUpdatePreparedStatementHandler( type, beansToProcess );
      ConnectionHandlerFactory.getActiveConnection().executeUpdate( stmtHandler );

      // check the constraints
      if( DatabaseDependencies.getDatabase().getDBSupport().supportsDeferrableUniqueConstraints() )
      {
        // Switching back to immediate validation checks the deferred constraints now, so a real
        // duplicate is reported here rather than at commit.
        ConnectionHandlerFactory.getActiveConnection().executeUpdate( DatabaseDependencies.getDatabase().getDBDdlSupport().getSetValidateImmediateAllConstraintsSQL() );
      }
    }
  }

  @Override
  public int delete( Query restriction )
  {
    IEntityType type = restriction.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata( type );
    ( (TableObjectImpl) restriction.getPrimaryTableObject() ).setTableAliasOverride( tm.getTableName() );
    DeleteTableWriterPreparedStatementHandler twpsh = new DeleteTableWriterPreparedStatementHandler( tm, restriction );
    return ConnectionHandlerFactory.getActiveConnection().executeUpdate( twpsh );
  }

  @Override
  public void deleteAll( IEntityType type )
  {
    // Removes every row of the type's table, with no restriction.
    ConnectionHandlerFactory.getActiveConnection().executeUpdate( "DELETE FROM " + TableMetadata.getTableMetadata( type ).getTableName() );
  }

  private Map<IEntityType, Collection<Bean>> createBeanTypeMap( Collection<Bean> beans )
  {
    // One list per concrete type, so each type gets its own batch statement. Beans keep their
    // collection order within a list, and the order of the types is not defined.
    Map<IEntityType, Collection<Bean>> beansByType = new HashMap<>();

    for( Bean bean : beans )
    {
      if( bean.getIntrinsicType().isAbstract() )
      {
        throw new IllegalStateException( "Trying to store an abstract entity type into the database!" );
      }

      Collection<Bean> beanByTypeList = beansByType.get( bean.getIntrinsicType() );
      if( beanByTypeList == null )
      {
        beanByTypeList = new ArrayList<>();
        beansByType.put( bean.getIntrinsicType(), beanByTypeList );
      }
      beanByTypeList.add( bean );
    }
    return beansByType;
  }

  /*
  Collects the changed column values of the bean (plus the denormalized values that depend on them),
  validates them where needed and writes them with the given restriction. Duplicate key failures are
  translated into a DBDuplicateKeyException when possible.
  */
  private int update( final Bean bean, final Predicate filter, final TableMetadata table, final boolean ignoreVersionConflicts, final Query updateRestriction, final int chunkSize )
  {
    // This metadata is used only to translate a duplicate key failure. The rows to write are
    // chosen by table and updateRestriction.
    TableMetadata tm = TableMetadata.getTableMetadata( bean.getIntrinsicType() );
    try
    {
      Map<IEntityPropertyInfo, Object> values = new HashMap<>();
      Set<? extends IEntityPropertyInfo> changedFields = InternalMethods.asBeanInternal( bean ).getChangedFieldsForRow();
      // if the bean implements this interface its values are not validated here
      boolean doNotValidateOnCommit = bean instanceof DoesNotValidateOnCommit ? true : false;
      for( Object changedField : changedFields )
      {
        IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo)changedField );
        if( info.isColumnInDb() )
        {
          Object value = InternalMethods.asBeanInternal( bean ).getRawFieldValue( info );
          IDataType dataType = DataTypes.get( info );
          // Data types that validate on set have already checked the value. Beans marked
          // DoesNotValidateOnCommit are never validated here.
          if( dataType != null && !dataType.asConstrainedDataType().isValidateOnSet() && !doNotValidateOnCommit )
          {
            dataType.asConstrainedDataType().validateValue( bean, (IEntityPropertyInfo)info, value );
          }
          // Fields that are not columns in the database are left out of the update.
          values.put( info, value );
        }
      }

      //Add denormalized property values
      for( IEntityPropertyInfo property : EntityUtil.getEntityProperties( bean.getIntrinsicType() ) )
      {
        if( property instanceof ILinguisticDenormColumnPropertyInfoInternal )
        {
          IEntityPropertyInfo sourceProperty = ((ILinguisticDenormColumnPropertyInfoInternal)property).getSourceProperty();
          if( bean.isFieldChanged( sourceProperty ) )
          {
            // A linguistic denorm column is rewritten only when its source field changed, and it
            // takes that field's current value.
            values.put( property, bean.getFieldValue( sourceProperty ) );
          }
        }
        else if( property instanceof ISearchDenormPropertyInfoInternal )
        {
          ISearchDenormPropertyInfoInternal searchDenormProperty = (ISearchDenormPropertyInfoInternal)property;
          IEntityPropertyInfo sourceObjectProperty = searchDenormProperty.getSourceObjectProperty();
          boolean addUpdateValue = false;
          // A search denorm column is refreshed when the reference itself changed, or when the
          // referenced bean changed the source field.
          if( bean.isFieldChanged( sourceObjectProperty ) )
          {
            addUpdateValue = true;
          }
          else
          {
            KeyableBean sourceObject = (KeyableBean)bean.getFieldValue( sourceObjectProperty );
            IEntityPropertyInfo sourceProperty = searchDenormProperty.getSourceProperty();
            if( sourceProperty instanceof ILinguisticDenormColumnPropertyInfoInternal )
            {
              // A linguistic denorm source is followed to its own source, because that field is
              // the one marked as changed on the referenced bean.
              sourceProperty = ((ILinguisticDenormColumnPropertyInfoInternal)sourceProperty).getSourceProperty();
            }
            // A source field the referenced bean does not have cannot have changed, so no refresh
            // is made for it.
            if( sourceObject != null &&
                TypeUtil.isNominallyOrStructurallyAssignable( sourceProperty.getOwnersType_Entity(), sourceObject.getIntrinsicType() ) )
            {
              addUpdateValue = sourceObject.isFieldChanged( sourceProperty );
            }
          }
          if( addUpdateValue )
          {
            values.put( property, SearchDenormPropertyInfos.getSourceValue( bean, searchDenormProperty ) );
          }
        }
      }

      //only attempt to update if this is a versionable bean or if an actual change has been made
      if( bean instanceof Versionable || !changedFields.isEmpty() )
      {
        // A Versionable bean is always updated, even with no changed fields, so the version
        // restriction and version handling still apply to it.
        return update( values, filter, table, ignoreVersionConflicts, updateRestriction, chunkSize );
      }
      else
      {
        return 0;
      }
    }
    catch( DBException ex )
    {
      checkForDuplicateKeyException( tm, Collections.singletonList( bean ), ex );
      throw ex; //should have been thrown from checkForDuplicateKeyException, but just in case not, (re-)throw
    }
  }

  /**
   * Updates the columns for the given values.
   *
   * @param values         the values for the updates
   * @param filter         the constraints defining which fields can be updated
   * @param table          the table to update, used in conjunction with the filter to ensure fields for the given
   *                       table only are updated
   * @param updateRestriction the query restricting the rows to update
   * @see #update(Map, Query) update(Map, Query) for descriptions of other parameters
   */
  private int update( final Map<IEntityPropertyInfo, Object> values, final Predicate filter,
                      final TableMetadata table, final boolean ignoreVersionConflicts,
                      final Query updateRestriction, final int chunkSize )
  {
    //-- put the values we are trying to set in a map
    Map<IEntityPropertyInfo, Object> setValues = new TreeMap<>();
    for( Map.Entry<IEntityPropertyInfo, Object> entry : values.entrySet() )
    {
      IEntityPropertyInfo info = entry.getKey();
      DBColumnMetadata column = DBColumnMetadata.getColumn( info );

      // skip the sequence column, columns matched by the filter (e.g. the version column)
      // and columns that belong to another table
      if( SequencePredicate.INSTANCE.evaluate( column ) ||
          filter.evaluate( column ) ||
          column.getTable() != table )
      {
        continue;
      }
      setValues.put( info, entry.getValue() );
    }

    UpdateTableWriterPreparedStatementHandler twpsh = UpdateTableWriterPreparedStatementHandler.create( table, setValues, updateRestriction, ignoreVersionConflicts, chunkSize );
    // When no statement handler is created, nothing is executed and 1 is reported as the row
    // count.
    return twpsh != null ? ConnectionHandlerFactory.getActiveConnection().executeUpdate( twpsh ) : 1;
  }

  /**
   * Build a query restricted to the ID of the given bean, including retired beans and temporary branches.
   */
  private Query buildPrimaryKeyQuery( final TableMetadata type, final KeyableBean bean )
  {
    // The query is built on the root type, and retired beans and temporary branches are included,
    // so the row is matched by ID alone.
    Query q = new QueryImpl( type.getType().getRootType() );
    ( (TableObjectImpl) q.getPrimaryTableObject() ).setTableAliasOverride( type.getTableName() );
    q.getPrimaryTableObject().getRestriction().compareEquals( type.getType().getIDProperty(), bean.getID(), true );
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans( true );
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches( true );
    return q;
  }

  /**
   * Checks whether the cause of the given exception is a duplicate key constraint violation; if it is, throws a
   * DBDuplicateKeyException with the appropriate details. Otherwise the given exception is thrown.
   */
  private void checkForDuplicateKeyException( final TableMetadata tm, final Collection<Bean> beans, final DBException dbException )
  {
    // On PostgreSQL the error text is parsed. Other databases are queried for an existing row with
    // the same key.
    if( DBType.getCurrentType().isPostgreSQL() )
    {
      checkForDuplicateKeyExceptionForPostgreSQL( tm, beans, dbException );
    }
    else
    {
      checkForDuplicateKeyExceptionForMostDBs( tm, beans, dbException );
    }
    // Either helper may throw DBDuplicateKeyException. If neither does, the original exception is
    // thrown, so this method never returns normally.
    throw dbException;
  }

  /**
   * Duplicate key check for PostgreSQL.
   * <p>
   * Instead of querying the database, the violated index and the duplicate key values are parsed from the
   * PostgreSQL error message and matched against the beans in memory.
   * <p>
   * When unable to determine with any certainty which bean is at fault it simply, and safely, returns to let the
   * exception thrown by checkForDuplicateKeyException() percolate to the user.
   */
  private void checkForDuplicateKeyExceptionForPostgreSQL( TableMetadata tm,
                                                           Collection<Bean> beans,
                                                           DBException dbException )
  {
    // With no cause there is no driver message to parse, and the original exception is kept.
    if( dbException.getCause() == null )
    {
      return;
    }

    PSQLException psqlException = ExceptionUtil.findExceptionOfTypeInCausalityChain( PSQLException.class, dbException );
    if( psqlException != null )
    {
      String message = psqlException.getMessage();
      if( message == null )
      {
        return;
      }

      // A deadlock raised while inserting an index tuple is also treated as a duplicate key
      // candidate.
      boolean isDeadlock = isDeadlockThatIsCausedByDuplicateKeyConstraint( message );
      //
      // Example exception message that we are trying to parse
      // -----------------------------------------------------
      //
      // org.postgresql.util.PSQLException: ERROR: duplicate key value violates unique constraint "ab_contactaddress_BCU_key"
      //  Detail: Key (addressid)=(PC:1001) already exists.
      //
      if( !message.contains( "duplicate key value violates unique constraint \"" ) &&
          !isDeadlock )
      {
        return;
      }

      // Look up the datamodel table and the violated index by name
      DBTable datamodelTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName( tm.getTableName() );
      // Takes the text between the first two double quotes. For the example above this gives
      // ab_contactaddress_BCU_key.
      String indexName = extractIndexName( message );
      DBColumnBasedIndex datamodelIndex = datamodelTable.getColumnBasedIndexByName( indexName );
      if( datamodelIndex == null )
      {
        //parsing may have failed
        return;
      }

      if( !datamodelIndex.isUnique() )
      {
        return;
      }

      final DBColumnBasedIndex actualDMIndex;
      // An expression index is replaced by the plain index on the same key columns and sort
      // directions. That plain index is what the metadata indexes and the bean columns are matched
      // against.
      if( datamodelIndex.isExpression() )
      {
        actualDMIndex = datamodelTable.getColumnBasedIndexByKeys( datamodelIndex.getKeyColumnNames(), datamodelIndex.getKeyColumnSortDirections() );
      }
      else
      {
        actualDMIndex = datamodelIndex;
      }

      // Find the Index in metadata that corresponds to the index in the datamodel.
      Optional<Index> indexOptional = tm.getIndexes().stream().filter( candidateIndex -> {
        DBKeyColumn[] datamodelColumns = actualDMIndex.getKeyColumns();
        List<IndexColumn> indexColumns = candidateIndex.getColumns();

        // Columns must agree in count, position, sort direction and name (case-insensitive) for a
        // metadata index to match.
        if( datamodelColumns.length != indexColumns.size() )
        {
          return false;
        }

        for( int i = 0; i < datamodelColumns.length; i++ )
        {
          DBKeyColumn datamodelColumn = datamodelColumns[i];
          IndexColumn candidateColumn = indexColumns.get( i );
          if( datamodelColumn.isAscending() != candidateColumn.isSortAscending() )
          {
            return false;
          }
          if( !datamodelColumn.getName().equalsIgnoreCase( candidateColumn.getName() ) )
          {
            return false;
          }
        }

        return true;
      } ).findFirst();

      if( !indexOptional.isPresent() )
      {
        //No matching index found.
        return;
      }

      Index index = indexOptional.get();
      final Pair<Bean, List<Object>> matchingInfo;
      if( isDeadlock )
      {
        // A deadlock message carries no key values. The first bean of the index's table type is
        // taken, and its own values are reported as the duplicate.
        DBTable table = (DBTable)( actualDMIndex.getTable() );
        IEntityType beanType = table.getType();
        TableMetadata tableMetadata = TableMetadata.getTableMetadata( beanType );
        Optional<Bean> beanOptional = beans.stream()
          .filter( bean -> TypeUtil.isNominallyOrStructurallyAssignable( beanType, bean.getIntrinsicType() ) )
          .filter( bean -> beanContainsAllIndexColumns( actualDMIndex, tableMetadata, beanType ) )
          .findFirst();
        if( !beanOptional.isPresent() )
        {
          //No matching bean found.
          return;
        }
        Bean bean = beanOptional.get();
        List<Object> fieldValueList = new ArrayList<>();
        for( String keyColumnName : actualDMIndex.getKeyColumnNames() )
        {
          // Values are reported as strings, in key column order.
          IEntityPropertyInfo propertyInfo = tableMetadata.getColumnByName( keyColumnName ).getPropertyInfo( beanType );
          Object beanValue = bean.getFieldValue( propertyInfo );
          fieldValueList.add( beanValue.toString() );
        }
        matchingInfo = new Pair<>( bean, fieldValueList );
      }
      else
      {
        Map<String, String> valueMap;
        if( datamodelIndex.isExpression() )
        {
          // An expression index reports its key in a different form, so a dedicated parser reads
          // everything from "Detail:" on.
          valueMap = extractValueMapFromExpressionIndex( datamodelIndex, message );
        }
        else
        {
          valueMap = extractValueMap( message );
        }
        matchingInfo = findMatchingBean( beans, valueMap );
      }

      if( matchingInfo == null )
      {
        //Error message didn't match the message we thought.  Just leave everything alone and do nothing.
        //This will result in the orignal exception percolating up to the user.
        return;
      }

      Bean bean = matchingInfo.getFirst();
      IEntityType beanEIT = bean.getIntrinsicType();
      List<Object> fieldValueList = matchingInfo.getSecond();

      // Determine the language of the duplicate: if any index column is localized and the current
      // language is not the default language, the default language is used.
      LanguageType languageOfDuplicate = LocaleUtil.getCurrentLanguageType();
      // If any column of the index is localized while the current language is not the default, the
      // duplicate is reported in the default language.
      for( IndexColumn indexColumn : index.getColumns() )
      {
        IEntityPropertyInfo property = indexColumn.getDBColumn().getPropertyInfo( beanEIT );
        if( shouldUseDefaultLanguage( property ) )
        {
          languageOfDuplicate = LocaleUtil.getDefaultLanguageType();
        }
      }

      throwDBDuplicateKeyException( bean, index, dbException, beanEIT, languageOfDuplicate, fieldValueList );
    }
  }

  private boolean beanContainsAllIndexColumns( final DBColumnBasedIndex actualDMIndex, final TableMetadata tableMetadata, final IEntityType beanType )
  {
    // A key column with no property on this type means the index cannot be checked against it.
    for( String keyColumnName : actualDMIndex.getKeyColumnNames() )
    {
      IEntityPropertyInfo propertyInfo = tableMetadata.getColumnByName( keyColumnName ).getPropertyInfo( beanType );
      if( propertyInfo == null )
      {
        return false;
      }
    }
    return true;
  }

  private boolean isDeadlockThatIsCausedByDuplicateKeyConstraint( String message )
  {
    boolean isDeadlock;
    /*
    Example:
    org.postgresql.util.PSQLException: ERROR: deadlock detected
    Detail: Process 24477 waits for ShareLock on transaction 28068; blocked by process 31114.
            Process 31114 waits for ShareLock on transaction 28067; blocked by process 24477.
    Hint: See server log for query details.
    Where: while inserting index tuple (4788,3) in relation "CTI_AB_ACSWedgeTask_F9759A7D"
     */
    isDeadlock = message.contains( "ERROR: deadlock detected" ) && message.contains( " waits for ShareLock on transaction " ) &&
      message.contains( "Where: while inserting index tuple " );
    return isDeadlock;
  }

  private Pair<Bean, List<Object>> findMatchingBean( final Collection<Bean> beans, final Map<String, String> valueMap )
  {
    // Iteration order when looking for the matching entity bean can be significant;
    // we want to choose the leaf entity.  So check beans in reverse.
    //
    ArrayList<Bean> beansInSearchOrder = new ArrayList<>( beans );
    Collections.reverse( beansInSearchOrder );

    for( Bean bean : beansInSearchOrder )
    {
      IEntityType beanType = bean.getIntrinsicType();
      boolean beanMatches = true;

      // The parsed values from the broken index as a List
      //
      List<Object> propertyValues = new ArrayList<>();

      for( Map.Entry<String, String> entry : valueMap.entrySet() )
      {
        String columnName = entry.getKey();
        // Column names come from the error text and are resolved through the bean type's own table
        // metadata.
        IEntityPropertyInfo propertyInfo = TableMetadata.getTableMetadata( beanType ).getColumnByName( columnName ).getPropertyInfo( beanType );

        //The propertyInfo may not exist on the subtype when a pure key matches on different but in-hierarchy types.
        if( propertyInfo == null )
        {
          beanMatches = false;
          break;
        }

        String value = entry.getValue();
        Object beanValue = bean.getFieldValue( propertyInfo );

        if( beanValue instanceof TypeKey )
        {
          // We get the type code ID - for now it's all we need
          beanValue = DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID( (TypeKey)beanValue );
        }
        else if( beanValue instanceof KeyableBean )
        {
          // The parsed value from the string will just be the ID so we have to compare that and not
          // the actual object!!
          beanValue = ( (KeyableBean)beanValue ).getID().getValue();
        }
        else if( beanValue instanceof Boolean )
        {
          // The database may print a boolean as a single character. With a one-character value,
          // "true" becomes "t" and "false" becomes "f". Otherwise the full word is compared.
          beanValue = beanValue.toString();
          if( value != null && value.length() == 1 )
          {
            beanValue = ( (String)beanValue ).substring( 0, 1 );
          }
        }
        else if( beanValue instanceof Date )
        {
          Date dateTime = (Date)beanValue;
          // The Date's wall-clock time in the system zone is read as if it were UTC. In a UTC+2
          // zone, 10:00 local is the instant 08:00Z, but it becomes 10:00Z here, which is
          // 7,200,000 ms later. The result is compared as a decimal string of epoch milliseconds.
          long epochMilli = dateTime.toInstant()
            .atZone( ZoneId.systemDefault() )
            .toLocalDateTime()  //forget the zone id we picked up just now!
            .atZone( ZoneId.of( "Z" ) )//Switch to UTC
            .toInstant()
            .toEpochMilli();
          beanValue = Long.toString( epochMilli );
        }

        // both null is a match
        if( ( value != null || beanValue != null ) &&
            ( value == null || beanValue == null || !value.equals( beanValue.toString() ) ) )
        {
          beanMatches = false;
          break;
        }

        // The parsed strings, not the bean values, are reported as the duplicate key, in the order
        // the message lists them.
        propertyValues.add( value );
      }

      if( beanMatches )
      {
        return new Pair<>( bean, propertyValues );
      }
    }

    return null;
  }

  private Map<String, String> extractValueMapFromExpressionIndex( final DBColumnBasedIndex index, final String message )
  {
    // Parsing starts at "Detail:", so the key expression in the constraint line is skipped.
    return PostgreSQLUniqueExpressionIndexGenerator.extractValueMapFromExpressionIndex( index, message.substring( message.indexOf( "Detail:" ) ) );
  }

  private Map<String, String> extractValueMap( final String message )
  {
    // For "Detail: Key (addressid)=(PC:1001) already exists." this yields addressid -> PC:1001.
    int indexOfDetail = message.indexOf( "Detail:" );
    int beginIndexKey = message.indexOf( '(', indexOfDetail ) + 1;
    int endIndexKey = message.indexOf( ')', indexOfDetail );

    String keySubstring = message.substring( beginIndexKey, endIndexKey );
    // Multi-column keys are listed as "a, b" in both lists. A value that itself contains ", "
    // makes the counts differ, and the message is rejected.
    String[] keys = keySubstring.split( ", " );

    int indexOfEqual = message.indexOf( '=' );
    assert endIndexKey < indexOfEqual : message;
    int beginIndexValue = message.indexOf( '(', indexOfEqual ) + 1;
    int endIndexValue = message.indexOf( ')', indexOfEqual );
    String valueSubstring = message.substring( beginIndexValue, endIndexValue );
    String[] values = valueSubstring.split( ", " );

    if( keys.length != values.length )
    {
      throw new IllegalStateException( "Do not know how to parse message for duplicates: " + message );
    }

    // LinkedHashMap keeps the column order of the message, which becomes the order of the reported
    // values.
    Map<String, String> valueMap = new LinkedHashMap<>();
    for( int i = 0; i < keys.length; i++ )
    {
      String value = values[i];
      assert value != null;
      valueMap.put( keys[i], value );
    }
    return valueMap;
  }

  private String extractIndexName( final String message )
  {
    // Extract the name of the indexed constraint
    int i = message.indexOf( '"' );
    String indexName = message.substring( i + 1, message.indexOf( '"', i + 1 ) );
    return indexName;
  }

  private void checkForDuplicateKeyExceptionForMostDBs( final TableMetadata tm, final Collection<Bean> beans, final DBException dbException )
  {
    try
    {
      for( Bean bean : beans )
      {
        // if any tableindex is unique
        for( Object o : tm.getIndexes() )
        {
          Index index = (Index)o;
          if( index.isUnique() )
          {
            // do a db call to look for this tableindex's
            // key in the database to determine if a unique key was violated
            checkForDuplicateKeyInDatabase( bean, index, dbException );
          }
        }
      }
    }
    catch( Throwable t )
    {
      // The duplicate found is passed on as is. Any other failure while checking is attached to
      // the original exception as suppressed, and the original is thrown.
      if( t instanceof DBDuplicateKeyException )
      {
        PLLoggerCategory.SERVER_DATABASE.debug( "User duplicate key exception is logged for diagnostic purposes and can be ignored.", t );
        throw (DBDuplicateKeyException) t;
      }
      dbException.addSuppressed( t );
      throw dbException;
    }
  }

  private void checkForDuplicateKeyInDatabase( Bean bean, Index index, Throwable cause )
  {
    boolean indexColumnOnSubtype = false;

    IEntityType beanEIT = bean.getIntrinsicType();
    final IEntityType rootType = beanEIT.getRootType();
    for( Object o : index.getColumns() )
    {
      IndexColumn indexColumn = (IndexColumn)o;
      IEntityPropertyInfo column = indexColumn.getDBColumn().getPropertyInfo( beanEIT );
      if( column == null )
      {
        //the index column does not exist on this bean type, so it cannot be checked
        return;
      }
      // If any key column belongs to a type that the root type is not assignable to, the search
      // runs on the bean's own type, because the root type has no such column.
      if( column.getOwnersType_Entity() != null && !TypeUtil.isNominallyOrStructurallyAssignable( column.getOwnersType_Entity(), rootType ) )
      {
        indexColumnOnSubtype = true;
      }
    }
    final IEntityType queryBeanType = indexColumnOnSubtype ? beanEIT : rootType;
    Query q = new QueryImpl( queryBeanType );

    // Try to determine the language that may have caused the problem.  When searching for a duplicate
    // of a localized column, search using the value of the default language.
    LanguageType languageOfDuplicate = LocaleUtil.getCurrentLanguageType();

    for( Object o : index.getColumns() )
    {
      IndexColumn indexColumn = (IndexColumn)o;

      IEntityPropertyInfo property = indexColumn.getDBColumn().getPropertyInfo( beanEIT );
      IQueryablePropertyInfo queryProperty = property;

      if( shouldUseDefaultLanguage( property ) )
      {
        // A localized column is searched in its default-language column, named as the property
        // name plus "_" plus the default language code.
        queryProperty = (IQueryablePropertyInfo)property.getOwnersType_Entity().getTypeInfo_Entity()
          .getProperty( property.getName() + "_" + LocaleUtil.getDefaultLanguage().getCode() );
        languageOfDuplicate = LocaleUtil.getDefaultLanguageType();
      }

      Object fieldValue = InternalMethods.asBeanInternal( bean ).getRawFieldValue( property );

      // a null value in a single-column unique constraint cannot be a duplicate (multiple nulls are allowed)
      if( fieldValue == null && index.getColumns().size() == 1 )
      {
        return;
      }

      q.getPrimaryTableObject().getRestriction().compareEquals( queryProperty, fieldValue, true );
    }

    if( bean instanceof KeyableBean )
    {
      // Do not throw a duplicate keys exception if this is the instance of the bean with the duplicate keys
      q.getPrimaryTableObject().getRestriction().compare( InternalMethods.asIEntityTypeInternal( beanEIT ).getIDProperty(), Relop.NE_RELOP, ( (KeyableBean)bean ).getID(), true );
    }

    // This runs a query. A row with the same key and a different ID counts as the duplicate.
    if( !q.getProcessor().isEmpty() )
    {
      //We have found a duplicate key.
      List<Object> fieldValueList = new ArrayList<>();

      for( Object o : index.getColumns() )
      {
        IndexColumn indexColumn = (IndexColumn)o;
        IEntityPropertyInfo property = indexColumn.getDBColumn().getPropertyInfo( beanEIT );
        // Reported values are the raw field values, in index column order.
        fieldValueList.add( InternalMethods.asBeanInternal( bean ).getRawFieldValue( property ) );
      }

      throwDBDuplicateKeyException( bean, index, cause, beanEIT, languageOfDuplicate, fieldValueList );
    }
  }

  /**
   * If a property represents a localized SimpleColumn and the current user is not in the default language, return
   * true (use the default language to determine the duplicate).
   */
  private boolean shouldUseDefaultLanguage( final IEntityPropertyInfo property )
  {
    return InternalMethods.asIQueryablePropertyInfoInternal( property ).isColumn() && InternalMethods.asIColumnPropInfoInternal( (IColumnPropertyInfo)property ).hasLocalization()
      && !LocaleUtil.getCurrentLanguage().equals( LocaleUtil.getDefaultLanguage() );
  }

  private void throwDBDuplicateKeyException( final Bean bean, final Index index, final Throwable cause,
                                             final IEntityType beanEIT, LanguageType languageOfDuplicate,
                                             final List<Object> fieldValueList )
  {
    // The entity type and bean for which to display a user-friendly type and name.  The beanEIT and bean parameters
    // will differ from these if a [localized subtype] is involved.
    IEntityType displayBeanEIT = beanEIT;
    Bean beanForDisplayName = bean;

    // If there is a localized subtype, get the user-friendly language and name from the row (and get the user-friendly
    // display name for the complete bean).  Otherwise, use the language and bean display name that was passed in.
    if( InternalMethods.asIEntityTypeInternal( beanEIT ).isLocalizationTableType() )
    {
      IEntityTypeInfo info = beanEIT.getTypeInfo_Entity();
      languageOfDuplicate = (LanguageType)bean.getFieldValue( (IEntityPropertyInfo)info.getProperty( "Language" ) );
      beanForDisplayName = (Bean)bean.getFieldValue( (IEntityPropertyInfo)info.getProperty( "Owner" ) );
      displayBeanEIT = beanForDisplayName.getIntrinsicType();
    }

    final String beanEntityDisplayName = displayBeanEIT.getTypeInfo_Entity().getDisplayName();

    DisplayKey displayKey;
    Object[] displayKeyArgs;

    // The plain message is used when the duplicate is in the current language. Otherwise the
    // message names the language, and the display name is built in that language.
    if( LocaleUtil.getCurrentLanguageType().equals( languageOfDuplicate ) )
    {
      displayKey = new DisplayKey( "Java.DBDuplicateKeyException.DuplicateKeys" );
      displayKeyArgs = new Object[]{beanForDisplayName.getDisplayName(), beanEntityDisplayName};
    }
    else
    {
      displayKey = new DisplayKey( "Java.DBDuplicateKeyException.DuplicateKeysInLanguage" );
      displayKeyArgs = new Object[]{
        getDisplayNameInLanguage( beanForDisplayName, languageOfDuplicate ),
        beanEntityDisplayName,
        languageOfDuplicate.getDisplayName()
      };
    }

    // Fields are reported for the type of the failing row, while the display name uses the owner
    // when the row is a localization row.
    throw new DBDuplicateKeyException( displayKey, displayKeyArgs, beanEIT, index, beanForDisplayName, fieldValueList.toArray( new Object[fieldValueList.size()] ), cause );
  }

  private String getDisplayNameInLanguage( final Bean bean, LanguageType languageOfDuplicate )
  {
    // The display name is being gotten inside of a catch block, so errors in getting the display name can be ignored.
    String[] displayName = new String[1];
    try
    {
      // If building the display name fails, null is returned instead, so the duplicate key
      // exception is still thrown.
      LocaleUtil.runAsCurrentLanguage( LocaleUtil.toLanguage( languageOfDuplicate ), () -> displayName[0] = bean.getDisplayName() );
    }
    catch( Exception e )
    {
      // Ignore.
    }
    return displayName[0];
  }
}
