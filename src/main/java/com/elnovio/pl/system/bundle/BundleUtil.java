package com.elnovio.pl.system.bundle;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Static helpers that clone, copy, rekey, evict and describe the beans of a bundle.
 */
public class BundleUtil {
  public static KeyableBean createNewBeanGraph(KeyableBean originalRootBean) {
    // With no excluded types the whole reachable graph is cloned.
    return BundleUtil.createNewBeanGraphExcludingTypes(originalRootBean);
  }

  /** Clones the entire graph in a new bundle, copies the clones into the original bundle
   * and returns the cloned root as loaded in the original bundle.
   */
  public static KeyableBean createNewBeanGraphExcludingTypes(KeyableBean originalRootBean, IEntityType... excludingTypes) {
    // The clones are built in a fresh bundle, so the precondition that source and target bundles
    // differ always holds here.
    EntityBundleImpl bundle = new EntityBundleImpl();
    KeyableBean clone = BundleUtil.createNewBeanGraphExcludingTypesInNewBundle(originalRootBean, bundle, excludingTypes);

    // Clones are copied back into the root's own bundle. Looking the ID up there returns the clone
    // as that bundle holds it, not the staging instance.
    InternalMethods.asBundleInternal(originalRootBean.getBundle()).copy(bundle);
    return originalRootBean.getBundle().loadBean(clone.getID());
  }

  public static KeyableBean createNewBeanGraph(KeyableBean originalRootBean, Bundle destination) {
    // This resolves to the overload taking a destination bundle, with an empty list of excluded
    // types.
    return BundleUtil.createNewBeanGraphExcludingTypes(originalRootBean, destination);
  }

  /**
   * Clones object graph starting at originalRootBean in its own bundle and copies the cloned objects into the
   * destination bundle.  Does not modify the original objects.
   */
  public static KeyableBean createNewBeanGraphExcludingTypes(KeyableBean originalRootBean, Bundle destination, IEntityType... excludeBeanTypes) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    KeyableBean clone = BundleUtil.createNewBeanGraphExcludingTypesInNewBundle(originalRootBean, bundle, excludeBeanTypes);

    InternalMethods.asBundleInternal(destination).copy(bundle);
    return destination.loadBean(clone.getID());
  }

  private static KeyableBean createNewBeanGraphExcludingTypesInNewBundle(KeyableBean originalRootBean, Bundle destination, IEntityType... excludeBeanTypes) {
    // Throws IllegalArgumentException when the clone target is the root's own bundle.
    Preconditions.checkArgument(originalRootBean.getBundle() != destination, "destination bundle cannot be the same as the bundle where originalRootBean is in");
    CloningTraverser deepCloneHandler = new CloningTraverser(originalRootBean, destination);
    deepCloneHandler.traverseExcluding(excludeBeanTypes);
    return deepCloneHandler.getClonedRoot();
  }

  public static KeyableBean createNewBeanGraphIncludingTypes(KeyableBean originalRootBean, Bundle destination, IEntityType... includeBeanTypes) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    KeyableBean clone = BundleUtil.createNewBeanGraphIncludingTypesInNewBundle(originalRootBean, bundle, includeBeanTypes);

    InternalMethods.asBundleInternal(destination).copy(bundle);
    return destination.loadBean(clone.getID());
  }

  private static KeyableBean createNewBeanGraphIncludingTypesInNewBundle(KeyableBean originalRootBean, Bundle destination, IEntityType... includeBeanTypes) {
    Preconditions.checkArgument(originalRootBean.getBundle() != destination, "destination bundle cannot be the same as the bundle where originalRootBean is in");
    CloningTraverser deepCloneHandler = new CloningTraverser(originalRootBean, destination);
    deepCloneHandler.traverseIncluding(includeBeanTypes);
    return deepCloneHandler.getClonedRoot();
  }

  public static BundleForeignKeyMap createBundleForeignKeyMap(Bundle bundle) {
    BundleForeignKeyMap bundleForeignKeyMap = new BundleForeignKeyMap(bundle);
    bundleForeignKeyMap.buildMap();
    return bundleForeignKeyMap;
  }

  /**
   *  <p>Applies a temporary-ids-only rekey from newBean's key to oldBean's key.
   *  Does nothing unless oldBean's bundle is an EntityBundleImpl.</p>
   */
  public static <T extends KeyableBean> void rekey(T oldBean, T newBean) {
    Key idToKeep = oldBean.getID();
    Key idToSwap = newBean.getID();
    // newBean's key is swapped out and replaced by oldBean's key.
    Rekey rk = new Rekey(idToSwap, idToKeep);
    // Other bundle types are silently left unchanged.
    if (oldBean.getBundle() instanceof EntityBundleImpl) {
      EntityBundleImpl ebi = (EntityBundleImpl) oldBean.getBundle();
      ebi.rekeyTemporaryIdsOnly(new Rekey[] { rk });
    }
  }

  /**
   *  Copies the object graph rooted at 'bean' to 'targetBundle'.  This method
   *  returns a copy of 'bean' that references objects in 'targetBundle'.
   */
  public static <T extends KeyableBean> T copyBeanGraphToBundle(T bean, Bundle targetBundle) {
    Bundle bundle = bean.getBundle();
    BundleForeignKeyMap bundleForeignKeyMap = BundleUtil.createBundleForeignKeyMap(bundle);

    return copyBeanGraphToBundle(bean, targetBundle, bundleForeignKeyMap);
  }

  public static <T extends KeyableBean> T copyBeanGraphToBundle(T bean, Bundle targetBundle, BundleForeignKeyMap bundleForeignKeyMap) {
    // Stays null when bean is not among the connected beans, so the method then returns null.
    KeyableBean retBean = null;

    // iterate over all beans connected to this beans, and make sure they're all in the targetBundle
    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans(Collections.<ILinkPropertyInfo>emptySet(), bean);
    for (KeyableBean connectedBean : connectedBeans) {
      if (connectedBean == bean) {
        // The instance returned by targetBundle.add is kept, not the passed bean, so the result
        // refers to targetBundle.
        retBean = targetBundle.add(connectedBean);
      } else {
        targetBundle.add(connectedBean);
      }
    }

    return (T) retBean;
  }
     
  /**
   * Removes this bean and all beans connected to it from the bundle
   * they live in.
   */
  public static void evictBeanGraphFromBundle(KeyableBean root) {
    Bundle bundle = root.getBundle();
    BundleForeignKeyMap bundleForeignKeyMap = BundleUtil.createBundleForeignKeyMap(bundle);

    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans(Collections.<ILinkPropertyInfo>emptySet(), root);
    for (KeyableBean connectedBean : connectedBeans) {
      // The connected beans are collected before the first eviction, so evicting does not change
      // what is visited.
      InternalMethods.asBundleInternal(bundle).evict(connectedBean.getID());
    }
  }

  /**
   * Removes all beans from the bundle that are not inserted, not removed,
   * not temporary and have no locally changed fields. The set argument is ignored.
   */
  public static void evictReadOnlyBeans(EntityBundleImpl bundle, Set dummy) {
    // Delegates with the set unused.
    evictReadOnlyBeans(bundle);
  }
  
  public static void evictReadOnlyBeans(EntityBundleImpl bundle) {
    // Note: we have to take a copy because we can't change the collection while traversing it
    List<KeyableBean> evictedBeans = new ArrayList<KeyableBean>();
    for (Object o: bundle.getBeansInBundle()) {
      KeyableBean bean = (KeyableBean) o;
      Key id = bean.getID();
      // A bean is kept if it is pending insert or delete, has a temporary key, or has any local
      // field change.
      if (!bundle.isForInsert(id) && !bundle.isForDelete(id) && !id.isTemporary() &&
          !InternalMethods.asKeyableBeanInternal(bean).isAnyLocalFieldChanged()) {
        evictedBeans.add(bean);
      }
    }

    for (KeyableBean evictedBean: evictedBeans) {
      bundle.evict(evictedBean.getID());
    }
  }
  
  /**
   * Removes all beans from a bundle if they are inserted into
   * that bundle, but not reachable from the given root bean.
   */
  public static void evictInsertedBeansNotInGraph(KeyableBean rootBean) {
    Bundle bundle = rootBean.getBundle();
    BundleForeignKeyMap bundleMap = createBundleForeignKeyMap(bundle);
    KeyableBean[] connectedBeans = bundleMap.getAllConnectedBeans(Collections.<ILinkPropertyInfo>emptySet(), rootBean);
    
    Set<Key> rootedIDs = new HashSet<Key>();
    for (KeyableBean connectedBean : connectedBeans) {
      rootedIDs.add(connectedBean.getID());
    }
    
    // IDs are collected first and evicted afterwards so the inserted-bean collection is not
    // changed while it is iterated.
    Set<Key> evictedIds = new HashSet<Key>();
    for (Iterator iterator = bundle.getInsertedBeans().iterator(); iterator.hasNext();) {
      KeyableBean bean = (KeyableBean) iterator.next();
      Key id = bean.getID();
      if (!rootedIDs.contains(id)) {
        evictedIds.add(id);
      }
    }
    
    for (Key id : evictedIds) {
      InternalMethods.asBundleInternal(bundle).evict(id);
    }
  }

  /**
   * Create a formatted String of the beans in a bundle: a summary of counts
   * per status and per class, followed by one numbered line per bean with its
   * status, key, foreign keys and database column values.
   */
  public static String toString( Bundle bundle ) {
    // No comparator keeps each collection's own order, and read beans are included.
    return BundleUtil.toString(bundle, null, true);
  }

  // only return beans that canPersistToDatabase == persistent 
  private static List filterBeans(Collection<KeyableBean> list, boolean persistent) {
    List result = new ArrayList();
    for (KeyableBean bean : list) {
      if (InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase() == persistent) {
        result.add(bean);
      }
    }
    return result;
  }

  private static void sortAndAddToMap(
      Comparator<KeyableBean> beanComparator, HashMap<Key, Integer> map,
      Collection<KeyableBean>... collections) {
    // Numbering runs on across all collections in argument order. Null collections are skipped
    // without using numbers. A bean in two collections keeps the later number.
    int beanNumber = 1;
    for (Collection<KeyableBean> c : collections) {
      if (c != null) {
        // The collection is sorted in a copy, so the caller's collection is not reordered.
        if (beanComparator != null) {
          ArrayList<KeyableBean> list = new ArrayList<KeyableBean>(c);
          Collections.sort(list, beanComparator);
          c = list;            
        }
        for (KeyableBean bean : c) {
          map.put(bean.getID(), beanNumber);
          beanNumber++;
        }
      }          
    }
  }
 
  private static Comparator<String> classNameComparator =
    new Comparator<String>() {
      public int compare(String c1Name, String c2Name) {
        // The short name keeps its leading dot, e.g. "a.b.Claim" gives ".Claim". Sorting is by
        // simple name first, then by full name as a tie-breaker.
        String c1ShortName = c1Name.substring(c1Name.lastIndexOf('.'));
        String c2ShortName = c2Name.substring(c2Name.lastIndexOf('.'));
        int shortCompare = c1ShortName.compareTo(c2ShortName);
        if (shortCompare != 0) {
          return shortCompare;
        }
        return c1Name.compareTo(c2Name);
      }
    };

  private static String toString(Bundle bundle, Comparator<KeyableBean> beanComparator, boolean includeRead) {
    Collection<KeyableBean> readBeans = InternalMethods.asBundleInternal(bundle).getReadBeans();
    Collection<KeyableBean> beansToBeUpdated = bundle.getUpdatedBeans();
    Collection<KeyableBean> beansToBeInsertedInOrder = bundle.getInsertedBeans();
    List nonPersistentBeans = filterBeans(beansToBeInsertedInOrder, false);
    List persistentBeans = filterBeans(beansToBeInsertedInOrder, true);
    Collection<KeyableBean> beansToBeRemoved = bundle.getRemovedBeans();
    Collection beansInBundle = InternalMethods.asBundleInternal(bundle).getBeansInBundle();

    // The hash code only tells bundles apart within the output.
    StringBuilder buff = new StringBuilder("Bundle #" + bundle.hashCode() + " : \n\n");
    buff.append("  Read (R)       : ").append(readBeans.size()).append("\n");
    buff.append("  Updated (U)    : ").append(beansToBeUpdated.size()).append("\n");
    // This count leaves out inserted beans that cannot persist; those are counted on their own
    // line.
    buff.append("  Insert (I)     : ").append(persistentBeans.size()).append("\n");
    buff.append("  Removed (X)    : ").append(beansToBeRemoved.size()).append("\n");
    if (nonPersistentBeans.size() > 0) {
      buff.append("  Non-persistent : ").append(nonPersistentBeans.size()).append("\n");
    }
    // This count covers every bean in the bundle, so it need not equal the sum of the lines above.
    buff.append("  Total          : ").append(beansInBundle.size()).append("\n");

    buff.append("  Beans By Class   : \n");
    HashMap<String, Integer> countMap = new HashMap<String, Integer>();
    for (Object o : beansInBundle) {
      String className = o.getClass().getName();
      Integer count = countMap.get(className);
      if (count == null) {
        count = 1;
      } else {
        count = count + 1;
      }
      countMap.put(className, count);
    }
    ArrayList<String> classNames = new ArrayList<String>();
    classNames.addAll(countMap.keySet());
    Collections.sort(classNames, classNameComparator);

    for (String className : classNames) {
      buff.append("    ");
      buff.append(className);
      buff.append(" : ");
      buff.append(countMap.get(className));
      buff.append("\n");
    }

    buff.append("\n");
    buff.append("\n");

    HashMap<Key, Integer> beanKeyMap = new HashMap<Key, Integer>();
    // Read beans get numbers only when they are also printed. Otherwise later numbers would be
    // offset.
    sortAndAddToMap(beanComparator, beanKeyMap,
        includeRead?readBeans:null, persistentBeans, beansToBeUpdated, beansToBeRemoved, nonPersistentBeans);

    // One ToStringParms is shared across all sections, so printed "#n" labels continue from
    // section to section.
    ToStringParms parms = new ToStringParms(beanKeyMap);
    if (includeRead) {
      buff.append(toString(readBeans, BeanStatus.READ, parms));
    }
    buff.append(toString(persistentBeans, BeanStatus.INSERT, parms));
    buff.append(toString(beansToBeUpdated, BeanStatus.UPDATE, parms));
    buff.append(toString(beansToBeRemoved, BeanStatus.DELETE, parms));

    if (!nonPersistentBeans.isEmpty()) {
      buff.append("\nNon-persistent:\n");
      buff.append(toString(nonPersistentBeans, BeanStatus.INSERT, parms));
    }

    buff.append("\n");
    return buff.toString();
  }

  private static class ToStringParms {
    /**
     * Starts at 1 and is incremented once per printed bean.
     */
    int beanNumber = 1;
    HashMap<Key, Integer> beanKeyMap;

    ToStringParms(HashMap<Key, Integer> beanKeyMap) {
      this.beanKeyMap = beanKeyMap;
    }
  }

  /**
   * Gets a set of bean types in this bundle.
   *
   * @param isReadOnly If true, only read beans are considered, otherwise all beans in the bundle
   * @return a possibly empty but never null set of IEntityType objects
   */
  public static Set getBeanTypes(Bundle bundle, boolean isReadOnly) {
    HashSet retVal = new HashSet();
    Collection beans = isReadOnly ? InternalMethods.asBundleInternal(bundle).getReadBeans() :
        InternalMethods.asBundleInternal(bundle).getBeansInBundle();
    for (Iterator it = beans.iterator(); it.hasNext();) {
      Bean bean = (Bean) it.next();
      retVal.add(bean.getIntrinsicType());
    }
    return retVal;
  }

  /**
   * Gets a map of statistical bean type information in this bundle.
   *
   * @param isReadOnly If true, only read beans are considered, otherwise all beans in the bundle
   * @return a possibly empty but never null map indexed by IEntityType
   */
  public static Map<IEntityType, Integer> getBeanTypeStatistics(Bundle bundle, boolean isReadOnly) {
    HashMap<IEntityType, Integer> statistics = new HashMap<IEntityType, Integer>();
    Collection beans = isReadOnly ? InternalMethods.asBundleInternal(bundle).getReadBeans() :
        InternalMethods.asBundleInternal(bundle).getBeansInBundle();
    for (Iterator it = beans.iterator(); it.hasNext();) {
      Bean bean = (Bean) it.next();
      IEntityType eit = bean.getIntrinsicType();
      Integer count = statistics.get(eit);
      if ( count == null ) {
        // A type seen for the first time starts at zero, so its first bean gives a count of 1.
        count = StaticInt.get(0);
      }
      statistics.put(eit, StaticInt.inc(count));
    }
    return statistics;
  }

  /**
   * Gets a ordered set of statistical bean type information in the bundle.
   *
   * @param isReadOnly If true, only read beans are considered, otherwise all beans in the bundle
   * @return a non-null ordered set based on the number of beans of the given IEntityType, descending
   */
  public static SortedSet<Map.Entry<IEntityType, Integer>> getBeanTypeStatisticsAsOrderedSet(Bundle bundle, boolean isReadOnly) {
    Set<Map.Entry<IEntityType, Integer>> entrySet = getBeanTypeStatistics(bundle, isReadOnly).entrySet();
    SortedSet sortedSet = new TreeSet<Map.Entry<IEntityType, Integer>>(new Comparator<Map.Entry<IEntityType, Integer>>() {
      public int compare(Map.Entry<IEntityType, Integer> o1, Map.Entry<IEntityType, Integer> o2) {
        int i1 = o1.getValue().intValue();
        int i2 = o2.getValue().intValue();

        // Sort in descending order
        int res = i2 - i1;
        if (res == 0) {
          // Tie-breaker is ascending order by name
          res = o1.getKey().getName().compareTo(o2.getKey().getName());
        }
        return res;
      }
    });
    sortedSet.addAll(entrySet);
    return sortedSet;
  }

  private static String toString( Collection<KeyableBean> beanList, BeanStatus status, ToStringParms parms ) {
    StringBuilder buff = new StringBuilder();
    for ( KeyableBean bean : beanList ) {
      buff.append("#" + parms.beanNumber + " ");
      parms.beanNumber++;
      buff.append(BundleUtil.toString(status));
      buff.append(BundleUtil.toString(bean, parms));
      buff.append("\n");
    }
    return buff.toString();
  }

  private static String toString( BeanStatus status ) {
    if (status.isReadOnly()) {
      return " R - ";
    } else if (status.isUpdate()) {
      return " U - ";
    } else if (status.isInsert()) {
      return " I - ";
    } else if (status.isDelete()) {
      return " X - ";
    }
    // Any other status yields null, which StringBuilder.append prints as "null".
    return null;
  }

  /**
   * Create a string of all the actual database column values for an entity,
   * skipping the ID and the given foreign key names.
   */
  private static String entityDisplayString(KeyableBean root, List<String> fkNames) {
    List<IEntityPropertyInfo> properties = Lists.newArrayList(EntityUtil.getAllDatabaseProperties(root.getIntrinsicType()));
    // Sorting by name gives a stable column order in the output.
    Collections.sort(properties, new Comparator<IEntityPropertyInfo>() {
      @Override
      public int compare(IEntityPropertyInfo p1, IEntityPropertyInfo p2) {
        return p1.getName().compareTo(p2.getName());
      }
    });
    StringBuilder displayString = new StringBuilder();
    boolean first = true;
    for (IEntityPropertyInfo property : properties) {
      String propName = property.toString();
      if (!"ID".equals(propName) && !fkNames.contains(propName)) {
        Object value = InternalMethods.asKeyableBeanInternal(root).getRawFieldValue(property);
        // Null columns are left out entirely rather than printed as null.
        if (value != null) {
          if (!first) {
            displayString.append(", ");
          }
          first = false;
          displayString.append(property);
          displayString.append('=');
          displayString.append(value);          
        }
      }
    }
    
    return displayString.toString();
  }
  
  private static String toString(final KeyableBean root, final ToStringParms parms) {
    StringBuilder buff = new StringBuilder();
    buff.append(toString(root.getID()));

    final List<String> fkNames = new ArrayList<String>();
    buff.append(" [");
    final HashMap<String, Key> fkNameKeyPairs = new HashMap<String, Key>();
    BeanRefIterator toStringRef = new BeanRefIterator() {
      public void handleForeignKey(KeyableBean bean, ILinkPropertyInfo fkData) {
        Key key = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fkData);
        if ( key != null ) {
          fkNameKeyPairs.put(fkData.getName(), key);
          // Only non-null foreign keys are recorded. Their names also stop entityDisplayString
          // from printing the same columns again.
          fkNames.add(fkData.getName());
        }
      }

      // Arrays are not shown; only foreign keys appear inside the brackets.
      protected void handleArray(KeyableBean containerBean, IArrayPropertyInfo virtualArrayData) {
      }
    };
    // Without a bundle no references are walked, fkNames stays empty, and every non-null column is
    // listed.
    if (root.getBundle() != null) {
      toStringRef.iterateOverReferencesOnBean(root);
      Collections.sort(fkNames);
      boolean first = true;
      for (String fkName : fkNames) {
        if (!first) {
          buff.append(" ");
        } else {
          first = false;
        }
        buff.append(BundleUtil.foreignKeyToString(fkNameKeyPairs.get(fkName), fkName, parms));
      }
    } else {
      buff.append("cannot retrieve properties because bundle is null");
    }
    buff.append("] ");

    // A RuntimeException while reading columns yields the UNSTRINGABLE marker, so one bad bean
    // does not abort the whole dump.
    try {
      buff.append(" {").append(entityDisplayString(root, fkNames)).append("}");
    } catch ( RuntimeException e ) {
      buff.append("{UNSTRINGABLE}");
    }

    return buff.toString();
  }

  private static String toString(Key key) {
    StringBuilder buff = new StringBuilder();
    buff.append(key.getRootType().getRelativeName()).append(":");
    String keyStr;
    // Temporary keys are shown in parentheses to set them apart from persisted keys.
    if (key.isTemporary()) {
      keyStr = "(" + key.getValue() + ")";
    } else {
      keyStr = key.toString();
    }
    buff.append(keyStr);
    return buff.toString();
  }

  private static String foreignKeyToString(Key key, String fieldName, ToStringParms parms) {
    StringBuilder buff = new StringBuilder();
    buff.append(fieldName).append(":");

    String keyStr;
    if (key.isTemporary()) {
      keyStr = "(" + key.getValue() + ")";
    } else {
      keyStr = key.toString();
    }
    buff.append(keyStr);

    // The "/#n" suffix points to the numbered bean the key refers to. It is added only when that
    // bean was numbered in this dump.
    Integer beanNumber = parms.beanKeyMap.get(key);
    if (beanNumber != null ) {
      buff.append("/#" + beanNumber);
    }

    return buff.toString();
  }

}
