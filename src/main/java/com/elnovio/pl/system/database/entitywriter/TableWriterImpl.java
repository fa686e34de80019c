/*
 * Writes entity beans to database tables. Inserts group beans by concrete type and run one batch
 * per type. Updates gather a bean's changed column values plus derived denormalized columns, keep
 * only the writable columns of the target table, and run them under a primary-key or
 * caller-supplied query. Deletes run under a query or clear a whole table. Every statement goes
 * through the active connection from ConnectionHandlerFactory by way of a prepared-statement
 * handler object. When a bean insert or update fails with DBException, each unique index is
 * re-queried with the bean's values; a match becomes a localized DBDuplicateKeyException, and
 * otherwise the original exception is rethrown.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinguisticDenormColumnPropertyInfoInternal;
import com.elnovio.commons.entity.type2.ISearchDenormPropertyInfoInternal;
import com.elnovio.commons.entity.type2.SearchDenormPropertyInfos;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.metadata.predicate.VersionFieldPredicate;
import com.elnovio.pl.system.database.query.ADTValuePair;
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
import gw.pl.persistence.core.Key;
import gw.util.Pair;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import typekey.LanguageType;

/**
 * All insert/update/delete operations on the entity layer bottleneck through
 * this class.
 */
public class TableWriterImpl implements TableWriter {

  /*
  * Stores entries that need to be inserted in the database. The beans are
  * grouped by type and each group is sent to the database as a batch update.
  */
  @Override
  public void insert(Collection beans) {
  //First maps the beans to extract their unique bean types and associate each with a collection of beans based on their insert order.
    Map<IEntityType, Collection<Bean>> beansByType = createBeanTypeMap(beans);
    // Each type gets its own batch, and HashMap iteration order decides which type's batch runs
    // first. Within one type, beans keep the order in which they were passed in.
    for (Map.Entry<IEntityType, Collection<Bean>> entry : beansByType.entrySet()) {
      IEntityType type = entry.getKey();
      if (type.isAbstract()) {
        throw new IllegalStateException("Trying to store an abstract entity type into the database!");
      }
    //metadata gives the table information for each bean type.
      TableMetadata tm = TableMetadata.getTableMetadata(type);
      Collection<Bean> beanCollection = entry.getValue();
      try {
    //batch collective group insert of the mapped bean collection statements.
        InsertTableWriterPreparedStatementHandler twpsh = new InsertTableWriterPreparedStatementHandler(tm, beanCollection, type);
        ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(twpsh);
      } catch (DBException ex) {
        // checkForDuplicateKeyException never returns normally. It throws either a
        // DBDuplicateKeyException describing the clashing bean and index, or ex itself.
        checkForDuplicateKeyException(tm, beanCollection, ex);
        throw ex;
      }
    }
  }

  //Inserts the given column values as a batch for the given type
  @Override
  public void insert(Map values, IEntityType type) {
    // An empty map sends no statement to the database.
    if (!values.isEmpty()) {
      TableMetadata tm = TableMetadata.getTableMetadata(type);
      InsertTableWriterPreparedStatementHandler twpsh =
          new InsertTableWriterPreparedStatementHandler(tm, values, type);
      ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(twpsh);
    }
  }

  /**
   * When conflicts matter, the extra predicate requires the stored bean version to equal version.
   * A row changed concurrently then matches nothing and the returned count is 0.
   */
  @Override
  public int updateWithVersion(KeyableBean bean, Integer version, boolean ignoreVersionConflicts) {
    IEntityType type = bean.getIntrinsicType();
    // build query
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    Query q = buildPrimaryKeyQuery(tm, bean);
    if (!ignoreVersionConflicts) {
      // add an extra predicate to the where clause to check explicitly for version conflicts
      q.getPrimaryTableObject().getRestriction().compareEquals(Versionable.BEANVERSION_DYNPROP.get(bean.getIntrinsicType()), version, true);
    }
    // The filter removes every column it accepts from the SET values. FalsePredicate accepts none,
    // so no column is dropped when conflicts are checked, whereas VersionFieldPredicate drops the
    // columns it matches.
    Predicate versionFilter = ignoreVersionConflicts ? VersionFieldPredicate.INSTANCE : FalsePredicate.INSTANCE;
    // -1 is the chunk size. Only the chunked Map overload passes a caller-supplied chunk size on
    // to the statement handler.
    return update(bean, versionFilter, tm, ignoreVersionConflicts, q, -1);
  }
  
  @Override
  public int update(KeyableBean bean) {
    IEntityType type = bean.getIntrinsicType();
    // build query
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    Query q = buildPrimaryKeyQuery(tm, bean);
    // A plain bean update always uses VersionFieldPredicate and passes true in the
    // ignoreVersionConflicts position, so the WHERE clause has no version check.
    return update(bean, VersionFieldPredicate.INSTANCE, tm, true, q, -1);
  }

  @Override
  public int update(Map values, Query q, boolean falseToNotUpdateBeanVersion) {
    TableMetadata tm = TableMetadata.getTableMetadata(q.getQueryType());
    // falseToNotUpdateBeanVersion is passed in the same position as ignoreVersionConflicts and
    // reaches the statement handler's create call unchanged.
    return update(values, VersionFieldPredicate.INSTANCE, tm, falseToNotUpdateBeanVersion, q, -1);
  }

  @Override
  public int update(Map values, Query q) {
    TableMetadata tm = TableMetadata.getTableMetadata(q.getQueryType());
    return update(values, VersionFieldPredicate.INSTANCE, tm, true, q, -1);
  }

  @Override
  public int update(Map<IEntityPropertyInfo, Object> values, Query q, int chunkSize) {
    TableMetadata tm = TableMetadata.getTableMetadata(q.getQueryType());
    return update(values, VersionFieldPredicate.INSTANCE, tm, true, q, chunkSize);
  }

  @Override
  public void updateMultipleColumnsForBeans(final Map beansToProcess) {
    // An empty map runs nothing, not even the constraint-mode statements.
    if (beansToProcess.size() > 0) {
      // The entity type is read from the first key only and is used for every bean in the map.
      IEntityType type = ((Bean) beansToProcess.keySet().iterator().next()).getIntrinsicType();

      // On databases with deferrable unique constraints, all constraints are set to deferred
      // validation before the multi-column update, so uniqueness is checked later rather than row
      // by row during the statement.
      if (DatabaseDependencies.getDatabase().getDBSupport().supportsDeferrableUniqueConstraints()) {
        ConnectionHandlerFactory.getActiveConnection()
                            .executeUpdate(DatabaseDependencies.getDatabase().getDBDdlSupport().getSetDeferValidateAllConstraintsSQL());
      }

      MultipleColumnUpdatePreparedStatementHandler stmtHandler =
                     new MultipleColumnUpdatePreparedStatementHandler(type, beansToProcess);
      ConnectionHandlerFactory.getActiveConnection().executeUpdate(stmtHandler);

      // This switches constraint validation back to immediate once the update has run, so later
      // statements on the connection are checked per statement again.
      if (DatabaseDependencies.getDatabase().getDBSupport().supportsDeferrableUniqueConstraints()) {
        ConnectionHandlerFactory.getActiveConnection()
                            .executeUpdate(DatabaseDependencies.getDatabase().getDBDdlSupport().getSetValidateImmediateAllConstraintsSQL());
      }

    }
  }

  @Override
  public int delete(Query restriction) {
    IEntityType type = restriction.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    // Override the alias for the primary table object to be the table name.
    ((TableObjectImpl) restriction.getPrimaryTableObject()).setTableAliasOverride(tm.getTableName());
    DeleteTableWriterPreparedStatementHandler twpsh = new DeleteTableWriterPreparedStatementHandler(tm, restriction);
    // Returns the row count reported by the connection for the DELETE.
    return ConnectionHandlerFactory.getActiveConnection().executeUpdate(twpsh);
  }

  @Override
  public void deleteAll(IEntityType type) {
    // Removes every row of the type's table. Unlike the query-based delete, no restriction is
    // applied.
    ConnectionHandlerFactory.getActiveConnection().executeUpdate("DELETE FROM " + TableMetadata.getTableMetadata(type).getTableName());
  }

  /*
   * Groups the bean collection by type into a collection of cumulative bean lists.
   */
  private Map<IEntityType, Collection<Bean>> createBeanTypeMap(Collection<Bean> beans) {
    // Insertion order is kept inside each type's ArrayList but not across types. An empty input
    // gives an empty map, so insert then runs no batch.
    Map<IEntityType, Collection<Bean>> beansByType = new HashMap<IEntityType, Collection<Bean>>(); // map from IEntityType -> List of beans
    for (Bean bean : beans) {
      if (bean.getIntrinsicType().isAbstract()) {
        throw new IllegalStateException("Trying to store an abstract entity type into the database!");
      }
      Collection<Bean> beanByTypeList = beansByType.get(bean.getIntrinsicType());
      if (beanByTypeList == null) {
        beanByTypeList = new ArrayList<Bean>();
        beansByType.put(bean.getIntrinsicType(), beanByTypeList);
      }
      beanByTypeList.add(bean);
    }
    return beansByType;
  }

  /**
   * table is the caller's target table and decides which columns are written. The local tm comes
   * from the bean's own type and is used only for the duplicate-key check on failure.
   */
  private int update(Bean bean, Predicate filter, TableMetadata table,
                     boolean ignoreVersionConflicts, Query updateRestriction, int chunkSize) {
    TableMetadata tm = TableMetadata.getTableMetadata(bean.getIntrinsicType());
    try {
      Map<IEntityPropertyInfo, Object> values = new HashMap<IEntityPropertyInfo, Object>();
      // common bean field values
      Set<? extends IEntityPropertyInfo> changedFields = InternalMethods.asBeanInternal(bean).getChangedFieldsForRow();
      // beans that do not validate on commit skip value validation
      final boolean doNotValidateOnCommit = bean instanceof DoesNotValidateOnCommit;
      // Only fields the bean reports as changed for its row are candidates. Unchanged columns
      // never appear in the SET clause.
      for (Object changedField : changedFields) {
        IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) changedField);
        // only fields backed by a database column are written
        if (info.isColumnInDb()) {
          Object value = InternalMethods.asBeanInternal(bean).getRawFieldValue(info);
          IDataType dataType = DataTypes.get(info);
          // A field with no data type is still written, just without validation.
          if (dataType != null) {
          // values already validated on set need no validation here
          if (!dataType.asConstrainedDataType().isValidateOnSet()) {
            // Validation runs only when the data type did not already validate on set and the bean
            // is not DoesNotValidateOnCommit. A failing validateValue stops the update before any
            // SQL runs.
            if (!doNotValidateOnCommit) {
            dataType.asConstrainedDataType().validateValue(bean, info, value);
            }
          }
        }
        values.put(info, value);
      }
      }

      // linguistic denorm and search denorm fields are derived from their source properties
      for (IEntityPropertyInfo property : EntityUtil.getEntityProperties(bean.getIntrinsicType())) {
        // A linguistic denorm column takes the current value of its source property, read through
        // getFieldValue rather than as a raw value. It is added only when that source changed on
        // this bean.
        if (property instanceof ILinguisticDenormColumnPropertyInfoInternal) {
          IEntityPropertyInfo sourceProperty = ((ILinguisticDenormColumnPropertyInfoInternal)property).getSourceProperty();
          if (bean.isFieldChanged(sourceProperty)) {
            values.put(property, bean.getFieldValue(sourceProperty));
          }
        }
        else if (property instanceof ISearchDenormPropertyInfoInternal) {
          // The search denorm column is updated when the source object reference has changed,
          // or when the referenced source object itself has a changed source property.
          boolean addUpdateValue = false;
          ISearchDenormPropertyInfoInternal searchDenormProperty = (ISearchDenormPropertyInfoInternal)property;
          IEntityPropertyInfo sourceObjectProperty = searchDenormProperty.getSourceObjectProperty();
          if (bean.isFieldChanged(sourceObjectProperty)) {
            // If the source object has been changed, then we need to change the search denorm field.
            addUpdateValue = true;
          }
          else {
            // The source object reference is unchanged; check whether the source property on it has changed.
            KeyableBean sourceObject = (KeyableBean)bean.getFieldValue(sourceObjectProperty);
            IEntityPropertyInfo sourceProperty = searchDenormProperty.getSourceProperty();
            // When the denormalized source is itself a linguistic denorm column, the change check
            // uses its underlying source, because that is the property actually modified on the
            // referenced bean.
            if (sourceProperty instanceof ILinguisticDenormColumnPropertyInfoInternal) {
              sourceProperty = ((ILinguisticDenormColumnPropertyInfoInternal)sourceProperty).getSourceProperty();
            }
            // A null reference, or a referenced bean whose type is not assignable to the
            // property's owner, leaves addUpdateValue false, so the denorm column is not
            // rewritten.
            if (sourceObject != null && TypeUtil.isNominallyOrStructurallyAssignable(sourceProperty.getOwnersType_Entity(), sourceObject.getIntrinsicType())) {
              addUpdateValue = sourceObject.isFieldChanged(sourceProperty);
            }
          }
          if (addUpdateValue) {
            // The stored value comes from SearchDenormPropertyInfos, based on this bean and the
            // search denorm property, not from the raw source field.
            values.put(property, SearchDenormPropertyInfos.getSourceValue(bean, searchDenormProperty));
          }
        }
      }
      // filter out empty update statements (for example when dealing with joined tables)
      // but only if the bean is not marked as Versionable
      if (!(bean instanceof Versionable) && changedFields.isEmpty()) {
        return 0;
      }

      return update(values, filter, table, ignoreVersionConflicts, updateRestriction, chunkSize);
    } catch (DBException ex) {
      // The single bean is wrapped in a list so the same duplicate-key check used for batch
      // inserts can run. That check ends by throwing.
      checkForDuplicateKeyException(tm, Collections.singletonList(bean), ex);
      throw ex;
    }
  }

  private int update(Map<IEntityPropertyInfo, Object> values, Predicate filter, TableMetadata table, boolean ignoreVersionConflicts,
                     Query updateRestriction, int chunkSize) {
    // TreeMap keeps the SET columns in the sorted order of their property infos, so the same set
    // of columns produces the same order on every call. It also needs those keys to be mutually
    // comparable.
    Map<IEntityPropertyInfo, Object> setValues = new TreeMap<IEntityPropertyInfo, Object>();
    for (Map.Entry<IEntityPropertyInfo, Object> entry : values.entrySet()) {
      IEntityPropertyInfo info = entry.getKey();
      DBColumnMetadata column = DBColumnMetadata.getColumn(info);
      // A value is kept only if its column is not sequence-backed, is not accepted by the filter,
      // and belongs to this exact TableMetadata by identity. For example, a value whose column
      // lives in a subtype's own table is dropped when updating the root table.
      if (!SequencePredicate.INSTANCE.evaluate(column) && !filter.evaluate(column) && column.getTable() == table) {
        setValues.put(info, entry.getValue());
      }
    }
    final UpdateTableWriterPreparedStatementHandler twpsh = UpdateTableWriterPreparedStatementHandler.create(table, setValues, updateRestriction, ignoreVersionConflicts, chunkSize);
    // A null handler means there is nothing to run, and the caller still sees 1. This differs from
    // the bean path above, which returns 0 when it skips.
    return twpsh != null ?
        ConnectionHandlerFactory.getActiveConnection().executeUpdate(twpsh) :
        1; // even though we didn't run any sql, pretend that we did a valid update on the row
  }

  private Query buildPrimaryKeyQuery(TableMetadata type, KeyableBean bean) {
    // The query targets the root type and aliases its table by name. It restricts on the bean's ID
    // and also finds retired beans and temporary branches, so the update reaches the row whatever
    // state it is in.
    Query q = new QueryImpl(type.getType().getRootType());
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(type.getTableName());
    q.getPrimaryTableObject().getRestriction().compareEquals(type.getType().getIDProperty(), bean.getID(), true);
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);
    return q;
  }

  private void checkForDuplicateKeyException(TableMetadata tm, Collection<Bean> beans, DBException dbException) {
      // If this call finds no duplicate it returns, and the original exception is thrown on the
      // next line.
      checkForDuplicateKeyExceptionForMostDBs(tm, beans, dbException);
      throw dbException;
  }

  private boolean beanContainsAllIndexColumns(DBColumnBasedIndex actualDMIndex, TableMetadata tableMetadata, IEntityType beanType) {
    // Returns false as soon as one key column has no property on beanType, and true if every key
    // column maps to one.
    for (String keyColumnName : actualDMIndex.getKeyColumnNames()) {
      IEntityPropertyInfo propertyInfo = tableMetadata.getColumnByName(keyColumnName).getPropertyInfo(beanType);
      if (propertyInfo == null) {
        return false;
      }
    }
    return true;
  }

  private boolean isDeadlockThatIsCausedByDuplicateKeyConstraint(String message) {
    // Matches only when all three fragments appear in the message: a deadlock report where a wait
    // on a ShareLock happened while an index tuple was being inserted.
    return message.contains("ERROR: deadlock detected")
           && message.contains(" waits for ShareLock on transaction ")
           && message.contains("Where: while inserting index tuple ");
  }

  private Pair<Bean, List<ADTValuePair>> findMatchingBean(Collection<Bean> beans, Map<String, String> valueMap) {
    // The search runs over a reversed copy, so when several beans match, the one passed in last is
    // returned. The caller's collection is not reordered.
    ArrayList<Bean> beansInSearchOrder = new ArrayList<Bean>(beans);
    Collections.reverse(beansInSearchOrder);

    for (Bean bean : beansInSearchOrder) {
      IEntityType beanType = bean.getIntrinsicType();
      boolean beanMatches = true;
      List<ADTValuePair> indexColumnValues = new ArrayList<ADTValuePair>();
      // valueMap maps column names to the string values shown in the database message. A bean
      // fails as soon as one column is not mapped on its type or its value text differs.
      for (Map.Entry<String, String> mapEntry : valueMap.entrySet()) {
        DBColumnMetadata column = TableMetadata.getTableMetadata(beanType).getColumnByName(mapEntry.getKey());
        IEntityPropertyInfo propertyInfo = column != null ? column.getPropertyInfo(beanType) : null;
        if (propertyInfo == null) {
          beanMatches = false;
          break;
        }

        String valueStringToMatch = mapEntry.getValue();
        Object fieldValue = bean.getFieldValue(propertyInfo);
        String fieldValueString;
        Object indexColumnValue = fieldValue;
        if (fieldValue == null) {
          fieldValueString = null;
        } else if (fieldValue instanceof TypeKey) {
          // Typekeys are compared by the database ID that the type-key resolver gives them, not by
          // their code.
          fieldValueString = DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID((TypeKey) fieldValue).toString();
        } else if (fieldValue instanceof KeyableBean) {
          Key id = ((KeyableBean) fieldValue).getID();
          // For a bean reference, the Key is reported as the index value, and its numeric value is
          // used for matching.
          indexColumnValue = id;
          fieldValueString = Long.toString(id.getValue());
        } else if (fieldValue instanceof java.lang.Boolean) {
          // Boolean fields are written as t or f only when the message itself uses that form.
          // Otherwise the Boolean's toString is compared, for example true.
          if ("t".equals(valueStringToMatch) || "f".equals(valueStringToMatch)) {
            // t means true, f means false
            fieldValueString = ((java.lang.Boolean) fieldValue).booleanValue() ? "t" : "f";
          } else {
            fieldValueString = fieldValue.toString();
          }
        } else if (fieldValue instanceof Date) {
          // compare as epoch millis of the local date-time interpreted in UTC
          Date dateTime = (Date) fieldValue;
          // The local wall-clock time is read as if it were UTC. With a default zone of UTC+2, a
          // Date at 10:00 UTC is local 12:00, which becomes 12:00 UTC, so this value is 7,200,000
          // ms above getTime().
          long epochMilli = dateTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().atZone(ZoneOffset.UTC).toInstant().toEpochMilli();
          fieldValueString = Long.toString(epochMilli);
        } else {
          fieldValueString = fieldValue.toString();
        }

        // Objects.equals lets a null field match only a null map value.
        if (!Objects.equals(valueStringToMatch, fieldValueString)) {
          beanMatches = false;
          break;
        }

        IDataType indexColumnDataType = DataTypes.get(propertyInfo);
        // Pairs are collected in valueMap order and returned with the matching bean.
        indexColumnValues.add(new ADTValuePair(indexColumnDataType, indexColumnValue));
      }

      if (beanMatches) {
        return new Pair<Bean, List<ADTValuePair>>(bean, indexColumnValues);
      }
    }
    return null;
  }

  /**
   * Column names are taken from the first parenthesised group after "Detail:", and values from the
   * first group after the first equals sign. For example, "Detail: Key (name, code)=(abc, 7)
   * already exists." gives {name=abc, code=7}.
   */
  private Map<String, String> extractValueMap(String message) {
    int indexOfDetail = message.indexOf("Detail:");
    int beginIndexKey = message.indexOf('(', indexOfDetail) + 1;
    int endIndexKey = message.indexOf(')', indexOfDetail);
    String keySubstring = message.substring(beginIndexKey, endIndexKey);
    // Splitting on a comma followed by a space means a value that itself contains ", " splits into
    // extra parts. That gives a count mismatch, which throws below.
    final String[] keys = keySubstring.split(", ");

    int indexOfEqual = message.indexOf('=');
    assert endIndexKey < indexOfEqual : message;
    int beginIndexValue = message.indexOf('(', indexOfEqual) + 1;
    int endIndexValue = message.indexOf(')', indexOfEqual);
    final String valueSubstring = message.substring(beginIndexValue, endIndexValue);
    final String[] values = valueSubstring.split(", ");
    if (keys.length != values.length) {
      throw new IllegalStateException("Do not know how to parse message for duplicates: " + message);
    }

    // LinkedHashMap keeps the columns in the order the message lists them, and findMatchingBean
    // builds its value pairs in that order.
    Map<String, String> valueMap = new LinkedHashMap<String, String>();

    for (int i = 0; i < keys.length; i++) {
      String value = values[i];
      assert value != null;
      valueMap.put(keys[i], value);
    }
    return valueMap;
  }

  private String extractIndexName(String message) {
    int i = message.indexOf('"');
    // Returns the text between the first two double quotes. A message with no double quote makes
    // substring throw StringIndexOutOfBoundsException.
    return message.substring(i + 1, message.indexOf('"', i + 1));
  }

  private void checkForDuplicateKeyExceptionForMostDBs(TableMetadata tm, Collection<Bean> beans,
                                                       DBException dbException) {
    try {
      // Every unique index is checked for every bean in order. The first duplicate found ends the
      // whole check by throwing.
      for (Bean bean : beans) {
        for (Object o : tm.getIndexes()) {
          Index index = (Index)o;
          if (index.isUnique()) {
            checkForDuplicateKeyInDatabase(bean, index, dbException);
          }
        }
      }
    } catch (Throwable throwable) {
      // A found duplicate is logged at debug level and rethrown in place of the original error.
      if (throwable instanceof DBDuplicateKeyException) {
        PLLoggerCategory.SERVER_DATABASE.debug("User duplicate key exception is logged for diagnostic purposes and can be ignored.", throwable);
        throw (DBDuplicateKeyException)throwable;
      }
      // Any other failure during the check, such as a failing query, is attached to the original
      // DBException, which is then thrown.
      dbException.addSuppressed(throwable);
      throw dbException;
    }
  }

  private void checkForDuplicateKeyInDatabase(Bean bean, Index index, Throwable cause) {
    boolean indexColumnOnSubtype = false;
    IEntityType beanIntrinsicType = bean.getIntrinsicType();
    for (Object o : index.getColumns()) {
      IndexColumn indexColumn = (IndexColumn)o;
      IEntityPropertyInfo column = indexColumn.getDBColumn().getPropertyInfo(beanIntrinsicType);
      // If any index column has no property on the bean's type, this index is skipped without a
      // query.
      if (column == null) {
        return;
      }

      // If an index column is declared on a type that the root type is not assignable to, the
      // query must use the bean's concrete type. Otherwise the root type is used, so rows of every
      // subtype are searched.
      if (column.getOwnersType_Entity() != null &&
          !TypeUtil.isNominallyOrStructurallyAssignable(column.getOwnersType_Entity(), beanIntrinsicType.getRootType())) {
        indexColumnOnSubtype = true;
      }
    }

    IEntityType queryBeanType = indexColumnOnSubtype ? beanIntrinsicType : beanIntrinsicType.getRootType();
    Query<Bean> q = new QueryImpl<Bean>(queryBeanType);

    // By default the duplicate is reported in the current language. This changes below only when a
    // localized column is compared in the default language.
    LanguageType languageOfDuplicate = LocaleUtil.getCurrentLanguageType(); 

    for (IndexColumn indexColumn : index.getColumns()) {
      IEntityPropertyInfo property = indexColumn.getDBColumn().getPropertyInfo(beanIntrinsicType);

      IQueryablePropertyInfo queryProperty = (IQueryablePropertyInfo)property;
      if (shouldUseDefaultLanguage(property)) {
        // For a localized column while a non-default language is active, the comparison uses the
        // property named with the default language code appended after an underscore.
        queryProperty = property.getOwnersType_Entity().getTypeInfo_Entity().getProperty(property.getName() + "_" + LocaleUtil.getDefaultLanguage().getCode());
        languageOfDuplicate = LocaleUtil.getDefaultLanguageType();
      }


      Object fieldValue = InternalMethods.asBeanInternal(bean).getRawFieldValue(property);
      // A null value in a single-column index skips the check entirely. In a multi-column index, a
      // null is compared like any other value.
      if (fieldValue == null && index.getColumns().size() == 1) {
        // no duplicate key check for a null value in a single-column index
        return;
      }
      q.getPrimaryTableObject().getRestriction().compareEquals(queryProperty, fieldValue, true);
    }
    // Excluding the bean's own ID stops the bean's existing row from counting as its own
    // duplicate.
    if (bean instanceof KeyableBean) {
      q.getPrimaryTableObject().getRestriction()
          .compare(InternalMethods.asIEntityTypeInternal(beanIntrinsicType).getIDProperty(), Relop.NE_RELOP, ((KeyableBean)bean).getID(), true);
    }
    // Any other row with the same index values confirms a duplicate. The values are then collected
    // again in index-column order for the exception.
    if (!q.getProcessor().isEmpty()) {
      List<ADTValuePair> indexColumnValues = new ArrayList<ADTValuePair>();
      for (IndexColumn indexColumn : index.getColumns()) {
        IEntityPropertyInfo propertyInfo = indexColumn.getDBColumn().getPropertyInfo(beanIntrinsicType);
        IDataType indexColumnDataType = DataTypes.get(propertyInfo);
        Object indexColumnValue = InternalMethods.asBeanInternal(bean).getRawFieldValue(propertyInfo);
        indexColumnValues.add(new ADTValuePair(indexColumnDataType, indexColumnValue));
      }
      throwDBDuplicateKeyException(cause, beanIntrinsicType, index, indexColumnValues, bean, languageOfDuplicate );
    }
  }

  private boolean shouldUseDefaultLanguage(IEntityPropertyInfo property) {
    // True only for a localized database column while the current language differs from the
    // default one.
    return InternalMethods.asIQueryablePropertyInfoInternal(property).isColumn()
            && InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) property).hasLocalization()
            && !LocaleUtil.getCurrentLanguage().equals(LocaleUtil.getDefaultLanguage());
  }

  private void throwDBDuplicateKeyException(@NotNull Throwable cause,
                                            @NotNull IEntityType beanIntrinsicType,
                                            @NotNull Index index,
                                            @NotNull List<ADTValuePair> indexColumnValues,
                                            @NotNull Bean bean,
                                            @Nullable LanguageType languageOfDuplicate
  )
  {
    Bean beanForDisplayName = bean;
    IEntityType displayBeanIntrinsicType = beanIntrinsicType;

    // For a localization table row, the language is read from its Language field and the message
    // names the bean in its Owner field and that bean's type, not the localization row.
    if (InternalMethods.asIEntityTypeInternal(beanIntrinsicType).isLocalizationTableType()) {
      IEntityTypeInfo info = beanIntrinsicType.getTypeInfo_Entity();
      languageOfDuplicate = (LanguageType)bean.getFieldValue((IEntityPropertyInfo)info.getProperty("Language"));
      beanForDisplayName = (Bean)bean.getFieldValue((IEntityPropertyInfo)info.getProperty("Owner"));
      displayBeanIntrinsicType = beanForDisplayName.getIntrinsicType();
    }
    String beanEntityDisplayName = displayBeanIntrinsicType.getTypeInfo_Entity().getDisplayName();
    DisplayKey displayKey;
    Object [] displayKeyArgs;
    // The current language is cast to Object before equals is called. When it equals the
    // duplicate's language, the two-argument message is used; otherwise the three-argument message
    // also names the duplicate's language.
    if (((Object) LocaleUtil.getCurrentLanguageType()).equals(languageOfDuplicate)) {
      displayKey = new DisplayKey("Java.DBDuplicateKeyException.DuplicateKeys");
      displayKeyArgs = new Object[]{beanForDisplayName.getDisplayName(), beanEntityDisplayName};
    } else {
      displayKey = new DisplayKey("Java.DBDuplicateKeyException.DuplicateKeysInLanguage");
      displayKeyArgs = new Object[]{getDisplayNameInLanguage(beanForDisplayName, languageOfDuplicate), beanEntityDisplayName, languageOfDuplicate.getDisplayName()};
    }
    // The exception carries the bean's actual type, even when the message names the owning entity.
    throw new DBDuplicateKeyException(displayKey, displayKeyArgs, cause, beanIntrinsicType, index, indexColumnValues);
  }

  private String getDisplayNameInLanguage(final Bean bean, LanguageType languageOfDuplicate) {
    final String[] displayName = new String[1];
    try {
      // The display name is computed with the duplicate's language as the current language. The
      // one-element array lets the lambda hand the result back.
      LocaleUtil.runAsCurrentLanguage(LocaleUtil.toLanguage(languageOfDuplicate), () -> displayName[0] = bean.getDisplayName());
    }
    catch (Exception ignore) {}
    // If computing the name throws, the exception is swallowed and null is returned.
    return displayName[0];
  }
}
