/*
 * Writes entity beans to the database by delegating to each root type's table writer, found
 * through TableMetadata. Inserts and deletes group their beans by root type, keeping the order in
 * which each type first appears. Deletes build one query per type that matches the listed beans by
 * ID or by unique columns. Bean updates first handle unique-column changes, then write the beans
 * one at a time in ascending ID order, each checked for null-constraint violations. A versioned
 * update that hits no row may be retried after a three-way merge with the row reloaded from the
 * database.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.bundle.diff.ThreeWayDiff;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.DBNullConstraintException;
import com.elnovio.pl.system.exception.DBVersionConflictException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Editable;
import entity.KeyableBean;
import entity.User;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IOneToOnePropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.SystemUserType;

public class DatabaseEntityWriterImpl implements DatabaseEntityWriter
{
  /**
   * Registers a fresh instance as the writer returned by DatabaseDependencies.
   */
  public static void init() {
    DatabaseDependencies.setDatabaseEntityWriter(new DatabaseEntityWriterImpl());
  }

  DatabaseEntityWriterImpl() {
  }

  @Override
  public void insert(List orderedInsertList)
  {
    // Every bean is checked for null-constraint violations before any table is written, so one
    // violation stops the whole insert. The list is then grouped by root type. For example, [A1,
    // B1, A2] with root types A and B gives A:[A1, A2] and B:[B1], and A's table is written first.
    if (orderedInsertList.size() > 0)
    {
      for (int i = 0; i < orderedInsertList.size(); i++)
      {
        Bean bean = (Bean) orderedInsertList.get(i);
        checkForNullConstraintViolation(bean);
      }

      HashMap<IEntityType, List> beansByRootType = getBeansByTypeMap( orderedInsertList );

      for ( Map.Entry<IEntityType,List> entry : beansByRootType.entrySet() )
      {
        TableMetadata tableMetadata = TableMetadata.getTableMetadata(entry.getKey());
        tableMetadata.getWriter().insert( entry.getValue() );
      }
    }
  }

  private HashMap<IEntityType, List> getBeansByTypeMap(List orderedList)
  {
    // Declared as HashMap, but a LinkedHashMap keeps root types in first-appearance order, so
    // groups are written in the same order each time for the same input. Key entries are grouped
    // by their key's root type; every other element is cast to Bean.
    HashMap<IEntityType,List> beansByRootType = new LinkedHashMap<IEntityType,List>();

    for (Object o : orderedList) {
      if (o instanceof Key) {
        Key key = (Key) o;
        IEntityType localRootType = key.getType().getRootType();

        List beansByType = beansByRootType.get(localRootType);
        if (beansByType == null) {
          beansByType = new ArrayList();
          beansByRootType.put(localRootType, beansByType);
        }
        beansByType.add(key);
      }
      else {
        Bean bean = (Bean) o;
        IEntityType localRootType = bean.getIntrinsicType().getRootType();

        List beansByType = beansByRootType.get(localRootType);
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
   * Updates the supplied KeyableBeans to the database, after handling changes to unique column values.
   * @param orderedUpdateList Beans to update into the database.
   * @param allInsertedBeans All inserted beans in the transaction.
   * @param ignoreVersionConflicts flag to control versioned concurrency conflict reporting.
   */
  public void update(List orderedUpdateList, List allInsertedBeans, boolean ignoreVersionConflicts) throws DBVersionConflictException {

    // Unique-column changes are handled before sorting and before any row is written.
    ProcessBeansWithMultipleUpdatesOnSameUniqueIndex.checkAndHandleUpdatesToUniqueColumns(orderedUpdateList, allInsertedBeans, ignoreVersionConflicts);

    // Sort by ID to avoid deadlocks
    KeyableBean[] beansSortedById = (KeyableBean[]) orderedUpdateList.toArray(new KeyableBean[orderedUpdateList.size()]);
    // Ascending order of raw ID value, so transactions that update overlapping beans write them in
    // the same order.
    Arrays.sort(beansSortedById, BY_ID_VALUE);

    for (KeyableBean bean : beansSortedById) {
      // The check runs per bean just before its write, so beans earlier in ID order may already be
      // written when a later bean fails it.
      checkForNullConstraintViolation(bean);

      writeSingleBeanUpdate(bean, ignoreVersionConflicts);
    }
  }

  public int update( Map values, Query query, boolean falseToNotUpdateBeanVersion )
  {
    IEntityType type = query.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    return tm.getWriter().update(values, query, falseToNotUpdateBeanVersion);
  }

  public int update( Map values, Query query )
  {
    // Delegates to the chunk-size overload with -1.
    return update( values, query, -1 );
  }

  public int update( Map<IEntityPropertyInfo, Object> values, Query query, int chunkSize )
  {
    IEntityType type = query.getQueryType();
    TableMetadata tm = TableMetadata.getTableMetadata(type);
    return tm.getWriter().update(values, query, chunkSize);
  }

  /**
   * Issues one delete per root type, with a query matching all beans of that type in the list.
   */
  public void delete( List orderedRemoveList )
  {
    if ( orderedRemoveList.size() > 0 )
    {
      HashMap<IEntityType, List> beansByRootType = getBeansByTypeMap(orderedRemoveList);

      for ( Map.Entry<IEntityType, List> entry : beansByRootType.entrySet() )
      {
        IEntityType rootType = entry.getKey();
        List list = entry.getValue();
        TableMetadata tableMetadata = TableMetadata.getTableMetadata(rootType);
        Query q = buildUniqueKeyQuery( tableMetadata, list );

        tableMetadata.getWriter().delete(q);
      }
    }
  }

  public int delete( Query q )
  {
    IEntityType rootType = q.getQueryType();
    TableMetadata tableMetadata = TableMetadata.getTableMetadata( rootType );

    return tableMetadata.getWriter().delete( q );
  }

  public void deleteAll( List types )
  {
  }


  /**
   * For a keyable type, each entry contributes its Key, taken directly or from the bean's ID, to a
   * single IN clause on the ID property. For other types, each entry must be a Bean, and each bean
   * gets its own restriction from createOrRestriction holding one equality per unique column, with
   * values taken from the bean's raw field values.
   */
  protected Query buildUniqueKeyQuery( final TableMetadata type, Collection beans )
  {
    Query q = new QueryImpl( type.getType().getRootType() );

    if (type.getType().isKeyable()) {
      Key[] keys = new Key[beans.size()];
      int i = 0;
      for( Object o : beans )
      {
        Key k;
        if (o instanceof Key) {
          k = (Key) o;
        } else {
          k = ((KeyableBean) o).getID();
        }
        keys[i++] = k;
      }
      q.getPrimaryTableObject().getRestriction().compareValueListWithInClause( type.getType().getIDProperty(), keys );
    } else {

      List uniqueColumns = type.getUniqueColumns();

      for( Object bean1 : beans )
      {
        Bean bean = (Bean) bean1;

        Restriction orRestriction = q.getPrimaryTableObject().getRestriction().createOrRestriction();
        for( Object uniqueColumn : uniqueColumns )
        {
          DBColumnMetadata columnMetadata = (DBColumnMetadata) uniqueColumn;
          orRestriction.compareEquals( columnMetadata.getPropertyInfo( bean.getIntrinsicType() ),
            InternalMethods.asBeanInternal(bean).getRawFieldValue( columnMetadata.getPropertyInfo( bean.getIntrinsicType() ) ) , true );
        }
      }
    }

    // Retired beans and temporary branches are included, so they are matched like any other row.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans( true );
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);

    return q;

  }


  public void acquireLock(KeyableBean bean)
  {
    // Takes a concurrent read lock on the bean through the lock manager, labelled with the fixed
    // context "entity writer".
    ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(bean, "entity writer");
  }

  /**
   * Collects every violating property name rather than stopping at the first. A one-to-one link
   * that disallows null counts when its raw value is null. So does a non-denormalized database
   * property whose column is neither auto-increment nor null-OK, when its raw value is null.
   * Properties with no column metadata are skipped.
   */
  private void checkForNullConstraintViolation( final Bean bean )
  {
    List nullFieldViolations = new ArrayList();

    final IEntityType entityIntrinsicType = bean.getIntrinsicType();
    final Iterable c = EntityUtil.getEntityProperties(entityIntrinsicType);
    for( Iterator iter = c.iterator(); iter.hasNext(); )
    {
      IEntityPropertyInfo info = (IEntityPropertyInfo) iter.next();

      if( info instanceof IOneToOnePropertyInfo )
      {
        // is it a 1:1?  I have a FK
        if( !InternalMethods.asILinkPropInfoInternal((IOneToOnePropertyInfo)info).allowNullValue() &&
          InternalMethods.asBeanInternal(bean).getRawFieldValue( info ) ==  null )
        {
          nullFieldViolations.add( info.getName() );
        }

      }
      else if( EntityUtil.isDatabaseProperty( info ) && !InternalMethods.asIEntityPropInfoInternal(info).isDenorm())

      {
        final DBColumnMetadata dbMD = DBColumnMetadata.getColumn( info );
        if (dbMD != null && !dbMD.isAutoIncrement() && !dbMD.isNullOK() && InternalMethods.asBeanInternal(bean).getRawFieldValue( info ) ==  null) {
          nullFieldViolations.add( info.getName() );
        }
      }
    }

    if( nullFieldViolations.size() > 0 )
    {
      String idString = "";
      // Keyable beans add their ID and public ID to the exception text; others leave it empty.
      if( bean instanceof KeyableBean )
      {
        idString = ", ID = " + ((KeyableBean)bean).getID().getValue() + ", PublicID = " + ((KeyableBean)bean).getPublicID();
      }
      throw new DBNullConstraintException(
        idString, nullFieldViolations,
        entityIntrinsicType.getRelativeName(),
        (String[]) nullFieldViolations.toArray( new String[nullFieldViolations.size()] ) );
    }
  }

  /**
   * The first attempt expects the version held when the bean was read. The third argument is true
   * when the bean is not versionable or conflicts are ignored. If no row matches and conflicts
   * matter, the table's row is locked when lockable and the bean is reloaded. When
   * isVersionAndUserOk passes and the three-way diff reports no merge conflicts, the write is
   * retried against the database's version. For example, read version 5 and stored version 6 give
   * the bean version 7, and the retry expects 6.
   */
  private void writeSingleBeanUpdate(KeyableBean bean, boolean ignoreVersionConflicts)
      throws DBVersionConflictException
  {
    final boolean isVersionable = bean instanceof Versionable;

    Key id = bean.getID();
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(id.getRootType());
    Integer versionAtRead = isVersionable
        ? (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getIntrinsicType())) : null;
    int returnVal = tableMetadata.getWriter().updateWithVersion(bean, versionAtRead, !isVersionable || ignoreVersionConflicts);

    

    if( returnVal == 0 && isVersionable && !ignoreVersionConflicts )
    {
      Versionable versionableBean = (Versionable) bean;
      if (tableMetadata.isLockable())
      {
        acquireLock(bean);
      }
      // leave this until we've got the lock
      Versionable versionableBeanFromDB = (Versionable) DatabaseDependencies.getEntitySource().loadBean(id);
      if (versionableBeanFromDB == null) {
        throw new DBException( new DisplayKey( "Java.Database.DBException.BeanDeleted" ), id.getType(), id.getValue() );
      }

      if (isVersionAndUserOk(versionableBean, versionableBeanFromDB, versionAtRead)) {
        // Get changes the current transaction wants to make
        ThreeWayDiff threeWayDiff = new ThreeWayDiff(versionableBean, versionableBeanFromDB);
        // The set of ID, update time, update user and bean version properties is passed both to
        // the conflict check and to the merge.
        Set CONFLICTING_FIELDS = new HashSet();

        CONFLICTING_FIELDS.add(KeyableBean.ID_DYNPROP.get(versionableBean.getIntrinsicType()));
        CONFLICTING_FIELDS.add(Editable.UPDATETIME_DYNPROP.get(versionableBean.getIntrinsicType()));
        CONFLICTING_FIELDS.add(Editable.UPDATEUSER_DYNPROP.get(versionableBean.getIntrinsicType()));
        CONFLICTING_FIELDS.add(Editable.BEANVERSION_DYNPROP.get(versionableBean.getIntrinsicType()));
        if (!threeWayDiff.hasMergeConflicts(CONFLICTING_FIELDS))
        {
          // merge changes from threeWayDiff - we've determined that its safe to
          Integer newVersion = versionableBeanFromDB.getBeanVersion() + 1;

          InternalMethods.asVersionableInternal((Versionable)bean).setBeanVersion(newVersion);
          versionAtRead = versionableBeanFromDB.getBeanVersion();
          returnVal = tableMetadata.getWriter().updateWithVersion(bean, versionAtRead, false);
          threeWayDiff.mergeCurrentBeanIntoChangedBean(CONFLICTING_FIELDS);

        }
      }
    }

    // If not 1, most likely 0, and a serious problem
    if( returnVal != 1 )
    {
      if( returnVal == 0 && isVersionable && !ignoreVersionConflicts)
      {
        throw new DBVersionConflictException(id, versionAtRead);
      }
      else if( returnVal > 1 )
      {
        throw new DBException( "Update returned [" + returnVal + "] rows -  only one row should be updated" );      
      }
    }

  }

  /**
   * True only when the stored version is exactly one past the read version, the current bean's
   * update user is non-null with no system user type, and the stored row was last updated by a
   * null user, a sysadmin or a sysservices user. For example, read 5 and stored 6 satisfy the
   * version part, while stored 7 does not.
   */
  private static boolean isVersionAndUserOk(Versionable versionableBean, Versionable versionableBeanFromDB, Integer versionAtRead) {
    final boolean isNextVersion = versionableBeanFromDB.getBeanVersion() == versionAtRead + 1;

    boolean isCurrentUserNonSystemUser = false;
    if (versionableBean instanceof Editable)
    {
      User updateUser = ((Editable) versionableBean).getUpdateUser();
      isCurrentUserNonSystemUser = (updateUser != null && updateUser.getSystemUserType() == null);
    }
    boolean wasPreviousUpdateBySystemUser = false;
    if (versionableBeanFromDB instanceof Editable)
    {
      User updateUser = ((Editable) versionableBeanFromDB).getUpdateUser();
      if (updateUser == null) {
        wasPreviousUpdateBySystemUser = true;
      }
      else
      {
        final SystemUserType systemUserType = updateUser.getSystemUserType();
        wasPreviousUpdateBySystemUser = systemUserType != null &&
          ( systemUserType.equals(SystemUserType.TC_SYSADMIN.get()) ||
            systemUserType.equals(SystemUserType.TC_SYSSERVICES.get()) );
      }
    }
    

    return isNextVersion &&  isCurrentUserNonSystemUser && wasPreviousUpdateBySystemUser;
  }

  /**
   * Compares the long IDs directly instead of subtracting them, so very large or negative IDs
   * cannot overflow into the wrong sign.
   */
  private static final Comparator<KeyableBean> BY_ID_VALUE
          = new Comparator<KeyableBean>() {
    public int compare(KeyableBean o1, KeyableBean o2) {
      long idValue1 = o1.getID().getValue();
      long idValue2 = o2.getID().getValue();
      return idValue1 < idValue2 ? -1 : (idValue1 == idValue2 ? 0 : 1);
    }
  };

}
