/*
 * Writes beans to the database by sending each operation to the table writer that TableMetadata
 * holds for the bean's root type. Inserts and list deletes group their input by root type, keeping
 * the order in which root types first appear. List deletes are issued as one unique-key query per
 * root type. Updates go bean by bean against the version read earlier. When no row matches, the
 * bean may be merged with the current database copy and retried, but only under a narrow user and
 * version rule. Null-constraint checks run before any insert and before each update.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.SystemUserType;
import com.elnovio.pl.system.bundle.diff.ThreeWayDiff;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.DBNullConstraintException;
import com.elnovio.pl.system.exception.DBVersionConflictException;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for inserting and updating records in the core database.
 */
public class DatabaseEntityWriterImpl implements DatabaseEntityWriter {

  /**
   * Initialize
   */
  public static void init() {
    // Registers one instance with DatabaseDependencies.
    DatabaseDependencies.setDatabaseEntityWriter(new DatabaseEntityWriterImpl());
  }

  DatabaseEntityWriterImpl() {
  }

  /**
   * Insert all of the entity beans into the database
   */
  public void insert(List orderedInsertList) {
    // Every bean is checked and counted before any table writer runs, so one null violation stops
    // the whole insert, though counts for beans checked earlier are already incremented.
    if (orderedInsertList.size() > 0) {
      for (Iterator iterator = orderedInsertList.iterator(); iterator.hasNext();) {
        Bean bean = (Bean) iterator.next();
        checkForNullConstraintViolation(bean);
        DatabaseDependencies.getDatabaseStatistics().incNumInserts(bean.getEntityIntrinsicType());
      }
      HashMap beansByRootType = getBeansByTypeMap(orderedInsertList);

      for (Iterator iterator = beansByRootType.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        IEntityType rootType = (IEntityType)entry.getKey();
        List list = (List) entry.getValue();
        TableMetadata tableMetadata = TableMetadata.getTableMetadata(rootType);
        tableMetadata.getWriter().insert(list);
      }
    }
  }

  /**
   * Insert a single Bean
   */
  public void insert(Map values, IEntityType type) {
    // An empty map writes nothing.
    if (!values.isEmpty()) {
      TableMetadata tm = TableMetadata.getTableMetadata(type);
      tm.getWriter().insert(values, type);
    }
  }

  private HashMap getBeansByTypeMap(List orderedList) {
    // LinkedHashMap keeps root types in first-seen order. For example, [X1, Y1, X2], where X and Y
    // are root types, gives X:[X1, X2] then Y:[Y1], so X's writer runs first and order within each
    // type is kept.
    HashMap beansByRootType = new LinkedHashMap();
    for (Iterator iterator = orderedList.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      // Keys are grouped by their own type's root. Any other element is cast to Bean.
      if (o instanceof Key) {
        Key key = (Key) o;
        IEntityType localRootType = key.getType().getRootType();
        List beansByType = (List) beansByRootType.get(localRootType);
        if (beansByType == null) {
          beansByType = new ArrayList();
          beansByRootType.put(localRootType, beansByType);
        }
        beansByType.add(key);
      } else {
        Bean bean = (Bean) o;
        IEntityType localRootType = bean.getEntityIntrinsicType().getRootType();
        List beansByType = (List) beansByRootType.get(localRootType);
        if (beansByType == null) {
          beansByType = new ArrayList();
          beansByRootType.put(localRootType, beansByType);
        }
        beansByType.add(bean);
      }
    }
    return beansByRootType;
  }

  /**
   * Update all of the entity beans in the database, where the database version is unchanged from during the read
   */
  public void update(List orderedUpdateList, List allInsertedBeans, boolean ignoreVersionConflicts) throws DBVersionConflictException {
    // Unique-column handling across updated and inserted beans runs before any single-bean update.
    ProcessBeansWithMultipleUpdatesOnSameUniqueIndex.checkAndHandleUpdatesToUniqueColumns(orderedUpdateList, allInsertedBeans,
        ignoreVersionConflicts);
    for (Object anOrderedUpdateList : orderedUpdateList) {
      KeyableBean bean = (KeyableBean) anOrderedUpdateList;
      checkForNullConstraintViolation(bean);
      DatabaseDependencies.getDatabaseStatistics().incNumUpdates(bean.getEntityIntrinsicType());
      writeSingleBeanUpdate(bean, ignoreVersionConflicts);
    }
  }

  public int update(Map values, Query query, boolean falseToNotUpdateBeanVersion) {
    IEntityType type = query.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);
   // The version flag is passed unchanged to the table writer.
   int numUpdates = tm.getWriter().update(values, query, falseToNotUpdateBeanVersion);
    return numUpdates;
  }

  /**
   * Updates without a chunk size
   *
   * @param query     returns beans of the specified type, only primary table columns are used
   * @param values    columns mapped to new values
   * @return the number of rows updated
   */

  public int update(Map values, Query query) {
    // Delegates with chunk size -1 and leaves what that value means to the table writer.
    return update(values, query, -1);
  }

  public int update(Map<IEntityPropertyInfo, Object> values, Query query, int chunkSize) {
    IEntityType type = query.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    int numUpdates = tm.getWriter().update(values, query, chunkSize);
    return numUpdates;
  }

  /**
   * Deletes the given beans or keys, grouped by root type
   */
  public void delete(List orderedRemoveList) {
    if (orderedRemoveList.size() > 0) {
      HashMap beansByRootType = getBeansByTypeMap(orderedRemoveList);
      for (Iterator iterator = beansByRootType.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        IEntityType rootType = (IEntityType) entry.getKey();
        List list = (List) entry.getValue();
        TableMetadata tableMetadata = TableMetadata.getTableMetadata(rootType);
        // One delete is issued per root type, with every bean or key of that type matched by a
        // single query.
        Query q = buildUniqueKeyQuery(tableMetadata, list);
        tableMetadata.getWriter().delete(q);
      }
    }
  }

  /**
   * Delete the beans returned by the provided query
   *
   * @param q returns beans of the specified type, only primary table columns are used
   * @return the number of rows (roots) affected
   */
  public int delete(Query q) {
    IEntityType rootType = q.getQueryType();
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(rootType);
    return tableMetadata.getWriter().delete(q);
  }

  /**
   * Does nothing.
   */
  public void deleteAll(List types) {
  }

  /**
   * Keyable types match by a single IN list of IDs, taken from Keys directly or from
   * KeyableBean.getId. Other types add, per bean, one restriction from createOrRestriction that
   * holds an equality per unique column. For example, two beans and unique columns A and B give
   * two groups of two comparisons. That branch casts each element to Bean.
   */
  protected Query buildUniqueKeyQuery(TableMetadata type, Collection beans) {
    Query q = new QueryImpl(type.getType().getRootType());

    if (type.getType().isKeyable()) {
      Key[] keys = new Key[beans.size()];
      int i = 0;
      for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
        Object o = iterator.next();
        Key k;
        if (o instanceof Key) {
          k = (Key) o;
        } else {
          k = ((KeyableBean) o).getId();
        }
        keys[i++] = k;
      }
      q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(type.getType().getIDProperty(), keys);
    } else {
      List uniqueColumns = type.getUniqueColumns();
      for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
        Bean bean = (Bean) iterator.next();
        Restriction orRestriction = q.getPrimaryTableObject().getRestriction().createOrRestriction();
        for (Iterator uniqueColIt = uniqueColumns.iterator(); uniqueColIt.hasNext(); ) {
            DBColumnMetadata columnMetadata = (DBColumnMetadata) uniqueColIt.next();
          orRestriction.compareEquals(columnMetadata.getPropertyInfo(bean.getEntityIntrinsicType()), bean.getFieldValue(columnMetadata.getPropertyInfo(bean.getEntityIntrinsicType())), true);
        }
      }
    }
    // Retired beans and temporary branches are included so the query also reaches those rows.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);
    return q;
  }

  public void acquireLock(KeyableBean bean) {
      // Delegates to the lock manager's concurrent read lock.
      ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(bean);
  }

  private void checkForNullConstraintViolation(Bean bean) {
    List nullFieldViolations = new ArrayList();
    IEntityType entityIntrinsicType = bean.getEntityIntrinsicType();
    // Collects the name of every non-sequence, non-nullable column whose value is null. Properties
    // without column metadata are skipped.
    for (IEntityPropertyInfo info : EntityUtil.getAllDatabaseProperties(entityIntrinsicType)) {
      DBColumnMetadata dbMD = DBColumnMetadata.getColumn(info);
      if (dbMD != null) {
        if (!dbMD.isSequence() && !dbMD.isNullOK()) {
          if (bean.getFieldValue(info) == null) {
            nullFieldViolations.add(info.getName());
          }
        }
      }
    }
    if (nullFieldViolations.size() > 0) {
      String idString = "";
      // KeyableBeans add their ID and PublicID to the message. All violating field names go into
      // one exception.
      if (bean instanceof KeyableBean) {
        idString = ", ID = " + ((KeyableBean) bean).getId().getValue() + ", PublicID = " + ((KeyableBean) bean).getPublicID();
      }
      throw new DBNullConstraintException("One or more null constraint violations detected for " + entityIntrinsicType.getRelativeName() + idString + ", fields = " + nullFieldViolations,
          entityIntrinsicType.getRelativeName(), (String[]) nullFieldViolations.toArray(new String[nullFieldViolations.size()]));
    }
  }

  private void writeSingleBeanUpdate(KeyableBean bean, boolean ignoreVersionConflicts) throws DBVersionConflictException {
    boolean isVersionable = bean instanceof VersionableBean;
    Key id = bean.getId();
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(id.getRootType());

    // version at the time we first fetched the bean from the database
    Integer versionAtRead = isVersionable ? (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getEntityIntrinsicType())) : null;
    // Non-versionable beans always skip the version check.
    int returnVal = tableMetadata.getWriter().updateWithVersion(bean, versionAtRead, !isVersionable ? true : ignoreVersionConflicts);

    // If nothing was updated (e.g. version didn't match because another user updated bean at same time as ours),
    // then fetch the latest version of the bean and see
    // if our changes can be merged with the latest changes.
    if (returnVal == 0 && isVersionable && !ignoreVersionConflicts) {
      VersionableBean versionableBean = (VersionableBean) bean;
      // On lockable tables the row is locked before the current copy is reloaded.
      if (tableMetadata.isLockable()) {
        acquireLock(bean);
      }
      VersionableBean versionableBeanFromDB = (VersionableBean) DatabaseDependencies.getEntitySource().loadBean(id);

      // Merging is attempted only when isVersionAndUserOk allows it. Otherwise the zero result
      // stands.
      if (isVersionAndUserOk(versionableBean, versionableBeanFromDB, versionAtRead)) {
        ThreeWayDiff threeWayDiff = new ThreeWayDiff(versionableBean, versionableBeanFromDB);
        Set CONFLICTING_FIELDS;
        CONFLICTING_FIELDS = new HashSet();
        // ID, update time, update user and bean version form the field set given to the three-way
        // diff for its conflict check and merge.
        CONFLICTING_FIELDS.add(KeyableBean.ID_DYNPROP.get(versionableBean.getEntityIntrinsicType()));
        CONFLICTING_FIELDS.add(EditableBean.UPDATETIME_DYNPROP.get(versionableBean.getEntityIntrinsicType()));
        CONFLICTING_FIELDS.add(EditableBean.UPDATEUSER_DYNPROP.get(versionableBean.getEntityIntrinsicType()));
        CONFLICTING_FIELDS.add(EditableBean.BEANVERSION_DYNPROP.get(versionableBean.getEntityIntrinsicType()));

        if (!threeWayDiff.hasMergeConflicts(CONFLICTING_FIELDS)) {
          // For example, database version 6 sets the bean to 7 and makes 6 the expected version,
          // so the retry matches the row still at 6.
          Integer newVersion = new Integer(versionableBeanFromDB.getBeanVersion().intValue() + 1);
          ((VersionableBean) bean).setBeanVersion(newVersion);
          versionAtRead = versionableBeanFromDB.getBeanVersion();

          // try updating again (with the incremented version) against the version now in the database
          returnVal = tableMetadata.getWriter().updateWithVersion(bean, versionAtRead, false);
          // The merge runs after the retry whatever row count the retry returned.
          threeWayDiff.mergeCurrentBeanIntoChangedBean(CONFLICTING_FIELDS);

        }
      }
    }

    // a remaining version conflict or more than one updated row is an error
    if (returnVal != 1) {
      if (returnVal == 0 && isVersionable && !ignoreVersionConflicts) {
        throw new DBVersionConflictException(id, versionAtRead);
      } else if (returnVal > 1) {
        // this should never happen but if it does we should go ahead and throw an exception
        throw new DBException("Update returned [" + returnVal + "] rows - " + " only one row should be updated");
      }
    }
  }

  private static boolean isVersionAndUserOk(VersionableBean versionableBean, VersionableBean versionableBeanFromDB, Integer versionAtRead) {
    // True only when the database copy is exactly one version ahead, e.g. read at 4 and database
    // at 5. A database at 6 fails.
    boolean isNextVersion = versionableBeanFromDB.getBeanVersion().intValue() == versionAtRead.intValue() + 1;
    boolean isCurrentUserNonSystemUser = false;
    if (versionableBean instanceof EditableBean) {
      UserBase updateUser = ((EditableBean) versionableBean).getUpdateUser();
        // The current bean's update user must exist and have no system user type. Beans that are
        // not EditableBean leave this false, so no merge happens.
        isCurrentUserNonSystemUser = updateUser != null && updateUser.getSystemUserType() == null;
    }
    boolean wasPreviousUpdateBySystemUser = false;
    if (versionableBeanFromDB instanceof EditableBean) {
      UserBase updateUser = ((EditableBean) versionableBeanFromDB).getUpdateUser();
      // The previous update counts as a system update when it had no user, or when its user was
      // sysadmin or sysservices.
      if (updateUser == null) {
        wasPreviousUpdateBySystemUser = true;
      } else {
        SystemUserType systemUserType = updateUser.getSystemUserType();
          wasPreviousUpdateBySystemUser = systemUserType != null && (systemUserType.equals(SystemUserType.TC_SYSADMIN.get()) || systemUserType.equals(SystemUserType.TC_SYSSERVICES.get()));
      }
    }

    return isNextVersion && isCurrentUserNonSystemUser && wasPreviousUpdateBySystemUser;
  }

}
