/*
 * Detects, among a batch of same-type beans being updated, any unique index whose changed columns
 * several beans touch at once. For such an index, row-by-row updates could pass through a
 * transient duplicate key. findBeansToUpdate picks those beans and properties, index by index.
 * checkAndHandleUpdatesToUniqueColumns then locks the beans and optionally checks versions. It
 * writes all of those columns in one statement via the table writer, then commits those fields on
 * each bean. Skipping rules drop indexes whose updates cannot collide: all rows retired, all new
 * values equal, all changing a link to newly inserted rows, or only one bean changed.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.commons.entity.type2.ILinguisticDenormColumnPropertyInfoInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.exception.DBVersionConflictException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;
import entity.Retireable;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.keyvalue.MultiKey;

public class ProcessBeansWithMultipleUpdatesOnSameUniqueIndex {

  /**
   * Runs only with more than one bean, taking the type from the first bean, so the list is
   * expected to hold one entity type.
   */
  public static void checkAndHandleUpdatesToUniqueColumns(List<Bean> beans, List<Bean> insertedBeans, boolean ignoreVersionConflicts)
      throws DBVersionConflictException
  {
    if (beans.size() > 1) {
      IEntityType type = beans.get(0).getIntrinsicType();
      Map<Bean, Set<IEntityPropertyInfo>> beansToProcess = findBeansToUpdate(type, beans, insertedBeans);
      if (!beansToProcess.isEmpty()) {
        TableMetadata tmd = TableMetadata.getTableMetadata(type);
        // The exclusive lock is acquired before the version check, so both the check and the
        // multi-row write happen under it.
        ServerDependencies.getLockManagerFactory().getLockManager().acquireExclusiveLock(beansToProcess.keySet());
        if (type.isVersionable() && !ignoreVersionConflicts)
        {
          // A conflict throws before anything is written.
          checkAndThrowForVersionConflicts(beansToProcess.keySet());
        }

        try
        {
          tmd.getWriter().updateMultipleColumnsForBeans(beansToProcess);
          markColumnsAsUpdated(beansToProcess);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          PLLoggerCategory.SERVER_DATABASE.info("In table: " + tmd.getTableName());
          PLLoggerCategory.SERVER_DATABASE.info("Possible duplicate key exception detected while updating multiple rows in single statement.", e);
        }
      }
    }
  }

  /**
   * Casts every key to BeanProxy and commits each processed property to all of that bean's
   * versions.
   */
  private static void markColumnsAsUpdated(Map<Bean, Set<IEntityPropertyInfo>> beansToProcess) {
    for (Map.Entry<Bean, Set<IEntityPropertyInfo>> entry : beansToProcess.entrySet()) {
      BeanProxy bean = (BeanProxy) entry.getKey();
      for (IEntityPropertyInfo column : entry.getValue()) {
        bean.commitFieldToAllVersions(column);
      }
    }
  }

  /**
   * Loads the current rows by ID and compares each row's bean version with the bean's original
   * version value, throwing on the first mismatch. A bean whose row loadBeans does not return is
   * not compared.
   */
  private static void checkAndThrowForVersionConflicts(Set<Bean> beans) throws DBVersionConflictException {
    List<Key> idList = new ArrayList<Key>();
    Map<Key, KeyableBean> beanMap = new HashMap<Key, KeyableBean>();
    for (Bean bean1 : beans) {
      KeyableBean bean = (KeyableBean) bean1;
      idList.add(bean.getId());
      beanMap.put(bean.getId(),bean);
    }
    List beansFromDB  = DatabaseDependencies.getEntitySource().loadBeans(idList);
    for (Object aBeansFromDB : beansFromDB) {
      Versionable beanFromDB = (Versionable) aBeansFromDB;
      Bean bean = beanMap.get(beanFromDB.getId());
      Integer beanVersion = (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getIntrinsicType()));
      if (!(beanFromDB.getBeanVersion().equals(beanVersion))) {
        throw new DBVersionConflictException(beanFromDB.getId(), beanVersion);
      }
    }
  }

  /**
   * Builds a map from bean to the union of its changed properties over every unique index that
   * survives the skip rules. Indexes that are non-unique, supersets of a unique index, or that
   * include the ID property are ignored.
   */
  static Map<Bean, Set<IEntityPropertyInfo>> findBeansToUpdate(IEntityType type, List beans, List<Bean> insertedBeans) {
    Set<IEntityPropertyInfo> propertiesForThisIndex;
    Map<KeyableBean, Set<IEntityPropertyInfo>> changedBeansForThisIndex;
    Set<IEntityPropertyInfo> changedIndexPropertiesForAllBeans;

    Map<Bean, Set<IEntityPropertyInfo>> retMap = new HashMap<Bean, Set<IEntityPropertyInfo>>();

    Collection<Index> indexes = TableMetadata.getTableMetadata(type).getIndexes();
    Set<MultiKey> insertedBeansSet = populateInsertedBeanLookup(insertedBeans);

    for (Index index : indexes) {
      if (!index.isUnique()) continue;
      if (index.isSupersetOfUniqueIndex()) continue;

      propertiesForThisIndex = buildPropertySetForIndex(type, index);
      changedBeansForThisIndex = new HashMap<KeyableBean, Set<IEntityPropertyInfo>>();

      if (type.isKeyable() && propertiesForThisIndex.contains(type.getIDProperty())) continue;

      // True only if the type is retireable and the index includes the retired column; the loop
      // then keeps it true only while every bean is retired.
      boolean allRetired = type.isRetireable() && propertiesForThisIndex.contains(Retireable.RETIRED_DYNPROP.get(type));

      changedIndexPropertiesForAllBeans = new HashSet<IEntityPropertyInfo>();

      for (Object bean : beans) {
        KeyableBean keyableBean = (KeyableBean) bean;

        Set<? extends IEntityPropertyInfo> changedPropertiesForBean = InternalMethods.asKeyableBeanInternal(keyableBean).getChangedFieldsForRow();

        if (allRetired) allRetired = Boolean.TRUE.equals(((Retireable) keyableBean).isRetired());

        // Guava's intersection is a view backed by both sets, and this view is what gets stored
        // per bean.
        Set<IEntityPropertyInfo> changedPropertiesThatMatch = Sets.intersection(propertiesForThisIndex, changedPropertiesForBean);

        if (changedPropertiesThatMatch.size() > 0) {
          changedBeansForThisIndex.put(keyableBean, changedPropertiesThatMatch);
        }

        // The union of matching changes over all beans, used by both skip checks below.
        changedIndexPropertiesForAllBeans.addAll(changedPropertiesThatMatch);
      }

      // all beans are retired
      if (allRetired) continue;

      // every bean is offering the same value as the other beans in their changed properties
      if (areAllUpdatesToCommonValues(changedBeansForThisIndex, changedIndexPropertiesForAllBeans)) continue;

      // every bean is updating index-relevant FK's to a given property where all those FK's are INSERTED beans.
      if (areAllBeansUpdatingAnIndexedForeignKeyToAnInsertedBean(changedBeansForThisIndex, changedIndexPropertiesForAllBeans, insertedBeansSet)) continue;

      // no reason to process a single updated bean
      if (changedBeansForThisIndex.size() <= 1) continue;

      // defer saving of changed values for each bean to a later point in time.
      mergeBeanChanges(retMap, changedBeansForThisIndex);
    }

    return retMap;
  }

  /**
   * Determines if all the given beans have the same values in all the changed properties.
   * @param changedBeansForThisIndex all the beans
   * @param changedPropertiesForAllBeans lookup of all the changed properties
   * @return true if all beans have the same values in the changed properties. False otherwise.
   */
  private static boolean areAllUpdatesToCommonValues(Map<KeyableBean, Set<IEntityPropertyInfo>> changedBeansForThisIndex, Set<IEntityPropertyInfo> changedPropertiesForAllBeans)
  {
    // Records the first bean's values for every property in the union, then compares each later
    // bean position by position. This works because the same set is iterated each time. Every
    // union property is compared, even one a bean did not change. Example: beans A and B both set
    // X to 3, giving [3] and then a match, so the result is true. An empty or one-bean map also
    // gives true.
    List<Object> newValues = new ArrayList<Object>();
    boolean firstBean = true;
    Iterator<KeyableBean> beanIterator = changedBeansForThisIndex.keySet().iterator();
    boolean allUpdatesToCommonValues = true;

    // Stops at the first bean that differs, since the flag cannot turn back to true.
    while (beanIterator.hasNext() && allUpdatesToCommonValues)
    {
      KeyableBean keyableBean = beanIterator.next();
      int elementCtr = 0;

      for (IEntityPropertyInfo changedField : changedPropertiesForAllBeans)
      {
        Object newValue = keyableBean.getFieldValue(changedField);
        if (firstBean)
        {
          newValues.add(newValue);
        }
        else
        {
          Object commonValue = newValues.get(elementCtr);
          allUpdatesToCommonValues &= Objects.equal(commonValue, newValue);
        }

        elementCtr++;
      }

      firstBean = false;
    }

    return allUpdatesToCommonValues;
  }

  /**
   * Determines if there is a changed FK property that every bean updates to reference an INSERTed bean.
   * @param changedBeansForThisIndex lookup map of beans to properties
   * @param changedPropertiesForAllBeans set of changed properties
   * @param insertedBeansSet set of all beans that are being inserted
   * @return true if every bean updates the same FK property to an INSERTed bean. False otherwise.
   */
  private static boolean areAllBeansUpdatingAnIndexedForeignKeyToAnInsertedBean(Map<KeyableBean, Set<IEntityPropertyInfo>> changedBeansForThisIndex, Set<IEntityPropertyInfo> changedPropertiesForAllBeans, Set<MultiKey> insertedBeansSet)
  {
    // Only link properties are checked; the result is true as soon as one of them qualifies for
    // every bean.
    for (IEntityPropertyInfo changedProperty : changedPropertiesForAllBeans)
    {
      if (changedProperty instanceof ILinkPropertyInfo)
      {
        ILinkPropertyInfo iLinkPropertyInfo = changedProperty.asLink();
        boolean allBeansUpdateThisFKToAnInsertedBean = true;

        for (KeyableBean keyableBean : changedBeansForThisIndex.keySet())
        {
          // A bean that did not change this link disqualifies the property.
          if (changedBeansForThisIndex.get(keyableBean).contains(changedProperty))
          {
            KeyableBean fkBean = (KeyableBean) keyableBean.getFieldValue(iLinkPropertyInfo);
            // A target counts as inserted when its type and ID pair is in the lookup; a null
            // target disqualifies the property.
            if (fkBean == null ||
                !insertedBeansSet.contains(new MultiKey(fkBean.getIntrinsicType(), fkBean.getID())))
            {
              allBeansUpdateThisFKToAnInsertedBean = false;
              break;
            }
          }
          else
          {
            allBeansUpdateThisFKToAnInsertedBean = false;
            break;
          }
        }

        if (allBeansUpdateThisFKToAnInsertedBean)
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * A null list gives an empty set, and only keyable beans are added, keyed by type and ID.
   */
  private static Set<MultiKey> populateInsertedBeanLookup(List<Bean> insertedBeans)
  {
    Set<MultiKey> insertedBeansSet = new HashSet<MultiKey>();
    if ( insertedBeans != null )
    {
      for (Bean insertedBean : insertedBeans)
      {
        if ( insertedBean instanceof KeyableBean )
        {
          insertedBeansSet.add(new MultiKey( insertedBean.getIntrinsicType(), ((KeyableBean) insertedBean).getID()));
        }
      }
    }
    return insertedBeansSet;
  }


  /**
   * Adds each bean's properties for one index to the result, unioning them with sets from earlier
   * indexes. The union goes into a fresh HashSet, so neither the earlier set nor the intersection
   * view is modified.
   */
  private static void mergeBeanChanges(Map<Bean, Set<IEntityPropertyInfo>> returnMap, Map<KeyableBean, Set<IEntityPropertyInfo>> changedBeansForThisIndex) {
    for (Map.Entry<KeyableBean, Set<IEntityPropertyInfo>> keyableBeanSetEntry : changedBeansForThisIndex.entrySet()) {
      Set<IEntityPropertyInfo> value = keyableBeanSetEntry.getValue();
      KeyableBean keyableBean = keyableBeanSetEntry.getKey();
      Set<IEntityPropertyInfo> oldCollection = returnMap.get(keyableBean);
      if (oldCollection != null) {
        value = new HashSet<IEntityPropertyInfo>(value);
        value.addAll(oldCollection);
      }
      returnMap.put(keyableBean, value);
    }
  }

  /**
   * Resolves each index column name to a property, first through the table's column metadata and
   * then through the entity type's property by that name. A linguistic denorm property maps to its
   * source property, and names that resolve to nothing are dropped.
   */
  private static Set<IEntityPropertyInfo> buildPropertySetForIndex(IEntityType type, Index index) {
    Set<IEntityPropertyInfo> set = new HashSet<IEntityPropertyInfo>();
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(type);
    for (IndexColumn indexColumn : index.getColumns()) {
      String indexName = indexColumn.getName();
      DBColumnMetadata dbColumnMetadata = tableMetadata.getColumnByName(indexName);
      IEntityPropertyInfo propertyInfo = null;
      if (dbColumnMetadata != null) {
        propertyInfo = dbColumnMetadata.getPropertyInfo(type);
      } else {
        IPropertyInfo property = EntityIntrinsicTypeHelper.getProperty(type, indexName);
        if (property instanceof IEntityPropertyInfo) {
          propertyInfo = (IEntityPropertyInfo) property;
        }
      }
      if (propertyInfo != null) {
        if (propertyInfo instanceof ILinguisticDenormColumnPropertyInfoInternal)
        {
          propertyInfo = ((ILinguisticDenormColumnPropertyInfoInternal) propertyInfo).getSourceProperty();
        }
        set.add(propertyInfo);
      }
    }
    return set;
  }
}
