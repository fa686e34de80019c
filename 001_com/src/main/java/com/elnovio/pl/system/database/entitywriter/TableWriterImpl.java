/*
 * Writes entity beans and property-value maps to their tables, running each request as a statement
 * handler on the active connection from ConnectionHandlerFactory. Inserts group beans by intrinsic
 * type and send one batch per type. Bean updates turn changed database columns into a value map,
 * and every update ends in the map-based private update, which drops unwanted columns and asks
 * UpdateTableWriterPreparedStatementHandler for the SQL. Queries get their table alias overridden
 * with the physical table name before SQL is built. A failed insert or bean update probes unique
 * indexes so a clash surfaces as DBDuplicateKeyException.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.ColumnsForTypePredicate;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.metadata.predicate.VersionFieldPredicate;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.FalsePredicate;
import org.apache.commons.collections.iterators.FilterIterator;

public class TableWriterImpl implements TableWriter {

  @Override
  public void insert(Collection beans) {
    // Each intrinsic type has its own table metadata and batch; the grouping also rejects any
    // abstract-type bean before any statement runs.
    Map<IEntityType, Collection<Bean>> beansByType = createBeanTypeMap(beans);
    for (Map.Entry<IEntityType, Collection<Bean>> entry : beansByType.entrySet()) {
      IEntityType type = entry.getKey();
      if (type.isAbstract()) {
        throw new IllegalStateException("Trying to store an abstract entity type into the database!");
      }

      TableMetadata tm = TableMetadata.getTableMetadata(type);
      Collection<Bean> beanCollection = entry.getValue();

      try {
        List columns = new ArrayList();
        CollectionUtils.addAll(columns, new FilterIterator(tm.getColumns().iterator(),
          new ColumnsForTypePredicate(type)));
        InsertTableWriterPreparedStatementHandler twpsh = new InsertTableWriterPreparedStatementHandler(tm, beanCollection, type);
        ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(twpsh);
      } catch (DBException ex) {
        // This call always throws, either a DBDuplicateKeyException for a found clash or ex
        // itself, so the next line only ends the path for Java's flow analysis.
        checkForDuplicateKeyException(tm, beanCollection, ex);
        throw ex;
      }
    }
  }

  @Override
  public void insert(Map values, IEntityType type) {
    // An empty map produces no statement at all.
    if (!values.isEmpty()) {
      TableMetadata tm = TableMetadata.getTableMetadata(type);

      InsertTableWriterPreparedStatementHandler twpsh = new InsertTableWriterPreparedStatementHandler(tm, values, type);
      ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(twpsh);
    }
  }

  @Override
  public int updateWithVersion(KeyableBean bean, Integer version, boolean ignoreVersionConflicts) {
    final IEntityType type = bean.getEntityIntrinsicType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    Query q = buildPrimaryKeyQuery(tm, bean);
    // With conflict checking on, the WHERE also requires the stored version to equal the caller's
    // version, so a stale version matches no row.
    if (!ignoreVersionConflicts) {
      q.getPrimaryTableObject().getRestriction().compareEquals(
        Versionable.BEANVERSION_DYNPROP.get(bean.getEntityIntrinsicType()), version, true);
    }
    // VersionFieldPredicate keeps the version column out of SET so the automatic "+ 1" clause owns
    // it; FalsePredicate filters nothing, so a changed version field is written as given.
    Predicate versionFilter = ignoreVersionConflicts ? VersionFieldPredicate.INSTANCE : FalsePredicate.INSTANCE; // Don't set the version column if we also want to do auto version conflicts
    int updateCount = update(bean, versionFilter, tm, ignoreVersionConflicts, q, -1);
    return updateCount;
  }

  @Override
  public int update(KeyableBean bean) {
    IEntityType type = bean.getEntityIntrinsicType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);

    Query q = buildPrimaryKeyQuery(tm, bean);
    // Conflicts are ignored here, so the version column is left out of SET and bumped by one when
    // the type is versionable.
    return update(bean, VersionFieldPredicate.INSTANCE, tm, true, q, -1);
  }

  @Override
  public int update(Map values, Query q, boolean falseToNotUpdateBeanVersion) {
    TableMetadata tm = TableMetadata.getTableMetadata(q.getQueryType());
    // ignoreVersionConflicts follows the third argument, so passing false adds no version
    // increment to the SET clause.
    return update(values, VersionFieldPredicate.INSTANCE, tm, falseToNotUpdateBeanVersion, q, q, -1);
  }

  @Override
  public int update(Map values, Query q) {
    TableMetadata tm = TableMetadata.getTableMetadata(q.getQueryType());
    // Map updates use q as both the WHERE source and the unique-key query, and -1 turns chunking
    // off.
    return update(values, VersionFieldPredicate.INSTANCE, tm, true, q, q, -1);
  }

  @Override
  public int update(Map<IEntityPropertyInfo, Object> values, Query q, int chunkSize) {
    TableMetadata tm = TableMetadata.getTableMetadata(q.getQueryType());
    return update(values, VersionFieldPredicate.INSTANCE, tm, true, q, q, chunkSize);
  }

  //updates multiple columns in a collection of beans
  @Override
  public void updateMultipleColumnsForBeans(Map beansToProcess) {
    if (beansToProcess.size() > 0) {
      // Only the first key's intrinsic type is passed on, so it stands for every bean in the map;
      // an empty map does nothing.
      Bean sample = (Bean) beansToProcess.keySet().iterator().next();
      IEntityType type = sample.getEntityIntrinsicType();
      //do the update for all columns
      MultipleColumnUpdatePreparedStatementHandler stmtHandler =
          new MultipleColumnUpdatePreparedStatementHandler(type, beansToProcess);
      ConnectionHandlerFactory.getActiveConnection().executeUpdate(stmtHandler);
    }
  }

  @Override
  public int delete(Query restriction) {
    IEntityType type = restriction.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);

    ((TableObjectImpl) restriction.getPrimaryTableObject()).setTableAliasOverride(tm.getTableName());

    // The alias override above makes the restriction SQL name the physical table; the result is
    // the affected-row count.
    DeleteTableWriterPreparedStatementHandler twpsh = new DeleteTableWriterPreparedStatementHandler(tm, restriction);
    return ConnectionHandlerFactory.getActiveConnection().executeUpdate(twpsh);
  }

  @Override
  public void deleteAll(IEntityType type) {
    // Unrestricted DELETE on the type's table, with no retired or branch filtering and no
    // duplicate-key probing.
    ConnectionHandlerFactory.getActiveConnection().executeUpdate("DELETE FROM " + TableMetadata.getTableMetadata(type).getTableName());
  }

  /**
   * HashMap grouping leaves type order unspecified, while beans within a type keep their input
   * order.
   */
  private Map<IEntityType, Collection<Bean>> createBeanTypeMap(Collection<Bean> beans) {
    Map<IEntityType, Collection<Bean>> beansByType = new HashMap<IEntityType, Collection<Bean>>();
    for (Bean bean : beans) {

      if (bean.getEntityIntrinsicType().isAbstract()) {
        throw new IllegalStateException("Trying to store an abstract entity type into the database!");
      }

      Collection<Bean> beanByTypeList = beansByType.get(bean.getEntityIntrinsicType());
      if (beanByTypeList == null) {
        beanByTypeList = new ArrayList<Bean>();
        beansByType.put(bean.getEntityIntrinsicType(), beanByTypeList);
      }
      beanByTypeList.add(bean);
    }
    return beansByType;
  }

  /**
   * Table comes from the caller, while tm is recomputed from the bean for the unique-key query and
   * the duplicate probe.
   */
  private int update(Bean bean, Predicate filter, TableMetadata table,
             boolean ignoreVersionConflicts, Query updateRestriction, int chunkSize) {
    TableMetadata tm = TableMetadata.getTableMetadata(bean.getEntityIntrinsicType());

    try {
      Map<IEntityPropertyInfo, Object> values = new HashMap<IEntityPropertyInfo, Object>();

      Set changedFields = bean.getChangedFieldsForRow();
      for (Iterator iterator = changedFields.iterator(); iterator.hasNext();) {
        IEntityPropInfoInternal info = (IEntityPropInfoInternal) iterator.next();

        if (info.isColumnInDb()) {
          Object value = bean.getFieldValue(info);

          IDataType dataType = DataTypes.get(info);
          // Types that do not validate on set are validated here, so each written value has passed
          // its constraint check.
          if (dataType != null && !dataType.asConstrainedDataType().isValidateOnSet()) {
            dataType.asConstrainedDataType().validateValue(bean, info, value);
          }

          values.put(info, value);
        }
      }

      // A VersionableBean goes on even with nothing written so its version can still be bumped,
      // e.g. only non-column changes give an empty map and SET holds just the version increment; a
      // plain bean with no changes returns 0.
      if (bean instanceof VersionableBean || !changedFields.isEmpty()) {
        return update(values, filter, table, ignoreVersionConflicts, updateRestriction, buildUniqueKeyQuery(tm, Collections.singleton(bean)), chunkSize);
      }
      return 0;
    } catch (DBException ex) {
      checkForDuplicateKeyException(tm, Collections.singletonList(bean), ex);
      throw ex;
    }
  }

  /**
   * Returns the affected-row count, or 1 when create returns null because nothing is set and no
   * version bump is due.
   */
  private int update(Map<IEntityPropertyInfo, Object> values, Predicate filter, TableMetadata table, boolean ignoreVersionConflicts,
             Query updateRestriction, Query uniqueKeyQuery, int chunkSize) {
    // TreeMap fixes column order; the handler walks this one map for both placeholders and
    // parameters, so the two stay aligned.
    Map<IEntityPropertyInfo, Object> setValues = new TreeMap<IEntityPropertyInfo, Object>();
    for (Map.Entry<IEntityPropertyInfo, Object> entry : values.entrySet()) {
      IEntityPropertyInfo info = entry.getKey();

      DBColumnMetadata column = DBColumnMetadata.getColumn(info);
      // Drops sequence columns, columns matched by filter, and columns of any other table,
      // compared by identity.
      if (!SequencePredicate.INSTANCE.evaluate(column) &&
          !filter.evaluate(column) && column.getTable() == table) {
        setValues.put(info, entry.getValue());
      }
    }
    UpdateTableWriterPreparedStatementHandler twpsh = UpdateTableWriterPreparedStatementHandler.create(table, setValues, updateRestriction, uniqueKeyQuery, ignoreVersionConflicts, chunkSize);
    return twpsh != null ? ConnectionHandlerFactory.getActiveConnection().executeUpdate(twpsh) : 1;
  }

  /**
   * Matches one row by id, and includes retired rows and temporary branches so those filters
   * cannot hide it.
   */
  private Query buildPrimaryKeyQuery(TableMetadata type, KeyableBean bean) {
    Query q = new QueryImpl(type.getType().getRootType());
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(type.getTableName());
    q.getPrimaryTableObject().getRestriction().compareEquals(type.getType().getIDProperty(), bean.getId(), true);
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);

    return q;
  }

  /**
   * Keyable types get an IN list of ids; others get one OR restriction per bean with an equality
   * for each unique column.
   */
  private Query buildUniqueKeyQuery(TableMetadata type, Collection beans) {
    Query q = new QueryImpl(type.getType().getRootType());
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(type.getTableName());
    if (type.getType().isKeyable()) {
      Key[] keys = new Key[beans.size()];
      int i = 0;
      for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
        KeyableBean bean = (KeyableBean) iterator.next();
        keys[i++] = bean.getId();
      }
      q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(type.getType().getIDProperty(), keys);
    } else {
      List uniqueColumns = type.getUniqueColumns();
      for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
        Bean bean = (Bean) iterator.next();
        Restriction orRestriction = q.getPrimaryTableObject().getRestriction().createOrRestriction();
        for (Iterator uniqueColIt = uniqueColumns.iterator(); uniqueColIt.hasNext();) {
          DBColumnMetadata columnMetadata = (DBColumnMetadata) uniqueColIt.next();
          orRestriction.compareEquals(columnMetadata.getPropertyInfo(bean.getEntityIntrinsicType()),
              bean.getFieldValue(columnMetadata.getPropertyInfo(bean.getEntityIntrinsicType())), true);
        }
      }
    }
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);

    return q;
  }

  /**
   * Never returns normally: a found duplicate is rethrown, while no clash or a failing probe
   * throws the original dbException so its cause is kept.
   */
  private void checkForDuplicateKeyException(TableMetadata tm, Collection<Bean> beans, DBException dbException) {
    try {
      for (Bean bean : beans) {
        for (Iterator indexIt = tm.getIndexes().iterator(); indexIt.hasNext();) {
          Index index = (Index) indexIt.next();
          if (index.isUnique()) {
            checkForDuplicateKeyInDatabase(bean, index);
          }
        }
      }
    } catch (DBDuplicateKeyException e) {
      throw e;
    } catch (Throwable t) {
      throw dbException;
    }
    throw dbException;
  }

  /**
   * Looks for another row with the bean's values in every index column; the id NE restriction
   * excludes the bean's own row.
   */
  private void checkForDuplicateKeyInDatabase(Bean bean, Index index) {
    Query q = new QueryImpl(bean.getEntityIntrinsicType().getRootType());
    for (Iterator indexIt = index.getColumns().iterator(); indexIt.hasNext();) {
      IndexColumn indexColumn = (IndexColumn) indexIt.next();
      IEntityPropertyInfo property = indexColumn.getDBColumn().getPropertyInfo(bean.getEntityIntrinsicType());
      q.getPrimaryTableObject().getRestriction().compareEquals(property, bean.getFieldValue(property), true);
    }

    if (bean instanceof KeyableBean) {
      q.getPrimaryTableObject().getRestriction().compare(
          bean.getEntityIntrinsicType().getIDProperty(), Relop.NE_RELOP, ((KeyableBean) bean).getId(), true);
    }

    // The exception carries the bean and type display names, the index, and the bean's values in
    // index column order.
    if (!q.getProcessor().isEmpty()) {
      List fieldValueList = new ArrayList();
      for (Iterator columnIt = index.getColumns().iterator(); columnIt.hasNext();) {
        IndexColumn indexColumn = (IndexColumn) columnIt.next();
        IEntityPropertyInfo property = indexColumn.getDBColumn().getPropertyInfo(bean.getEntityIntrinsicType());
        fieldValueList.add(bean.getFieldValue(property));
      }
      throw new DBDuplicateKeyException(PLDisplayKeys.Java_DBDuplicateKeyException_DuplicateKeys,
          new Object[]{bean.getDisplayName(), bean.getEntityIntrinsicType().getTypeInfo().getDisplayName()},
          bean.getEntityIntrinsicType(), index, fieldValueList.toArray());
    }
  }
}
