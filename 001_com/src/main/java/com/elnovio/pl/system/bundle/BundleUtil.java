package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.transaction.Bundle;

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
 * Static helpers that clone, copy and evict bean graphs, and format bundle contents for debugging.
 * Nothing here keeps state between calls.
 */
public class BundleUtil {
  /**
   * Clones the whole graph reachable from the root, excluding no types, into the root's own
   * bundle.
   */
  public static KeyableBean createNewBeanGraph(KeyableBean originalRootBean) {
    return createNewBeanGraphExcludingTypes(originalRootBean);
  }

  /**
   *
   * @param originalRootBean Root bean
   * @param excludingTypes   Types to exclude from the cloned graph
   * @return Clone of the root bean
   */
  public static KeyableBean createNewBeanGraphExcludingTypes(KeyableBean originalRootBean,
                                                             IEntityType ... excludingTypes) {
    // The clone is built in a separate scratch bundle and only then copied into the root's bundle.
    EntityBundleImpl bundle = new EntityBundleImpl();
    KeyableBean clone = createNewBeanGraphExcludingTypes(originalRootBean, bundle, excludingTypes);
    originalRootBean.getBundle().copy(bundle);
    // The clone is reloaded by id so the caller gets the instance held by the root's bundle, not
    // the one left in the scratch bundle.
    clone = originalRootBean.getBundle().loadBean(clone.getId());
    return clone;
  }

  /**
   * Clones the graph into a fresh bundle, copies that bundle into the destination
   * and returns the clone as loaded in the destination.
   */
  public static KeyableBean createNewBeanGraph(KeyableBean originalRootBean, EntityBundle destination) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    //first, write everything to a fresh bundle
    KeyableBean clone = createNewBeanGraphExcludingTypes(originalRootBean, bundle);
    //next, copy everything back to the target.
    destination.copy(bundle);
    //return the clone with a reference from the bundle
    return destination.loadBean(clone.getId());
  }

  /**
   *
   * @param originalRootBean Root bean
   * @param destination      Target bundle where the cloned graph should be placed
   * @param excludeBeanTypes Types to exclude from the cloned graph
   * @return                 Clone of the root bean
   */
  public static KeyableBean createNewBeanGraphExcludingTypes(KeyableBean originalRootBean,
                                                                   EntityBundle destination,
                                                                   IEntityType... excludeBeanTypes) {
    // The traverser clones the graph into the destination and keeps the cloned root for the return
    // value.
    final CloningTraverser deepCloneHandler = new CloningTraverser(originalRootBean, destination);
    deepCloneHandler.traverseExcluding(excludeBeanTypes);
    return deepCloneHandler.getClonedRoot();
  }

  /**
   *
   * @param originalRootBean Root bean
   * @param destination      Target bundle where the cloned graph should be placed
   * @param includeBeanTypes Types to include from the cloned graph
   * @return                 Clone of the root bean
   */
  public static KeyableBean createNewBeanGraphIncludingTypes(KeyableBean originalRootBean,
                                                                   EntityBundle destination,
                                                                   IEntityType... includeBeanTypes) {
    final CloningTraverser deepCloneHandler = new CloningTraverser(originalRootBean, destination);
    deepCloneHandler.traverseIncluding(includeBeanTypes);
    return deepCloneHandler.getClonedRoot();
  }

  /**
   * Copies a bean graph to a different bundle
   * @return a copy of the new bean graph in the new bundle
   */
  public static KeyableBean copyBeanGraphToBundle(KeyableBean bean, Bundle targetBundle) {
    return copyBeanGraphToBundle(bean, targetBundle.getBundle());
  }

  /**
   * Copies a bean graph to a different bundle
   * @return a copy of the new bean graph in the new bundle
   */
  public static KeyableBean copyBeanGraphToBundle(KeyableBean bean, EntityBundle targetBundle) {
    // The foreign key map covers the whole source bundle and must be built before connected beans
    // can be looked up.
    BundleForeignKeyMap bundleForeignKeyMap = new BundleForeignKeyMap(bean.getBundle());
    bundleForeignKeyMap.buildMap();
    KeyableBean retBean = null;
    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans(Collections.emptySet(), bean);
    for (KeyableBean connectedBean : connectedBeans) {
      // Identity comparison picks out the root among the connected beans; if the root is not in
      // that list, null is returned.
      if (connectedBean == bean) {
        retBean = targetBundle.add(connectedBean);
      } else {
        targetBundle.add(connectedBean);
      }
    }
    return retBean;
  }

  /**
   * Evict a given bean out of its bundle. Iterate through the graph and
   * evict all connected beans as well.
   */
  public static void evictBeanGraphFromBundle(KeyableBean root) {
    // Beans are evicted from the root's own bundle, using a foreign key map built before any
    // eviction.
    EntityBundle bundle = root.getBundle();
    BundleForeignKeyMap bundleForeignKeyMap = new BundleForeignKeyMap(bundle);
    bundleForeignKeyMap.buildMap();
    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans(Collections.emptySet(), root);

    for (KeyableBean connectedBean : connectedBeans) {
      bundle.evict(connectedBean.getId());
    }

  }

  /**
   * Evicts all read-only beans (ie, those with no change since they were read out of the database)
   *
   * @param bundle Bundle from which clean beans should be removed
   * @param dummy  Ignored
   */
  public static void evictReadOnlyBeans(EntityBundleImpl bundle, Set dummy) {
    evictReadOnlyBeans(bundle);
  }

  /**
   * Evict all read-only beans (ie, those with no change since they were read out of the database
   *
   * @param bundle Bundle from which clean beans should be removed
   *
   */
  public static void evictReadOnlyBeans(EntityBundleImpl bundle) {
    // Beans are gathered in a first pass and evicted in a second, so eviction never happens while
    // the bundle's beans are being scanned.
    List<KeyableBean> evictedBeans = new ArrayList<KeyableBean>();
    for (Object item : bundle.getBeansInBundle()) {
      KeyableBean bean = (KeyableBean) item;
      Key id = bean.getId();
      // evict persisted beans that are neither inserted, removed nor changed
      if ((!bundle.isInserted(id)) && (!bundle.isRemoved(id)) && (!id.isTemporary()) && (!((BeanProxy) bean).isAnyLocalFieldChanged())) {
        evictedBeans.add(bean);
      }
    }

    for (KeyableBean evictedBean : evictedBeans) {
      bundle.evict(evictedBean.getId());
    }
  }

  /**
   * Remove from the root bean's bundle any beans to be inserted that cannot be reached
   * from the given root bean.
   *
   * @param rootBean Root bean whose connected graph is kept
   *
   */
  public static void evictInsertedBeansNotInGraph(KeyableBean rootBean) {
    EntityBundle bundle = rootBean.getBundle();
    BundleForeignKeyMap bundleMap = new BundleForeignKeyMap(bundle);
    bundleMap.buildMap();
    KeyableBean[] connectedBeans = bundleMap.getAllConnectedBeans(Collections.emptySet(), rootBean);

    // Reachable ids are put in a set so each bean to be inserted is checked with one lookup.
    Set<Key> rootedIDs = new HashSet<Key>();
    for (KeyableBean connectedBean : connectedBeans) {
      rootedIDs.add(connectedBean.getId());
    }

    // Evictions are deferred until the insert list has been fully walked.
    Set<Key> evictedIds = new HashSet<Key>();
    for (Iterator i = bundle.getBeansToBeInsertedInOrder().iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      Key id = bean.getId();

      if (!rootedIDs.contains(id)) {
        evictedIds.add(id);
      }
    }

    for (Key id : evictedIds) {
      bundle.evict(id);
    }
  }

  /**
   * Unsorted output that includes read beans.
   */
  public static String toString(EntityBundle bundle) {
    return toString(bundle, null, true);
  }
  /**
   * Developer debugging utility: return a string representation of this bundle. It will sort
   * any bean lists with the given beanComparator. If it is null, no explicit sorting will
   * be done
   */
  private static String toString(
      EntityBundle bundle,
      Comparator beanComparator,
      boolean includeRead) {
    // The hash code tells bundle instances apart in the output.
    StringBuffer buff = new StringBuffer("Bundle #" + bundle.hashCode() + " : \n\n");
    buff.append("  Read    : ").append(bundle.getReadBeans().size()).append("\n");
    buff.append("  Updated : ").append(bundle.getBeansToBeUpdated().size()).append("\n");
    buff.append("  Insert  : ").append(bundle.getBeansToBeInsertedInOrder().size()).append("\n");
    buff.append("  Removed : ").append(bundle.getBeansToBeRemoved().size()).append("\n");
    buff.append("  Total   : ").append(bundle.getBeansInBundle().size()).append("\n");

    // print the bean counts by type
    {
      buff.append("  Beans By Class   : \n");
      Collection inBundle = bundle.getBeansInBundle();
      // Counts are keyed by runtime class, not entity type, and printed in HashMap order, which is
      // not fixed.
      HashMap countMap = new HashMap();
      for (Iterator iterator = inBundle.iterator(); iterator.hasNext();) {
        Object o = iterator.next();
        Class clazz = o.getClass();
        Integer count = (Integer) countMap.get(clazz);
        if (count == null) {
          count = new Integer(1);
        } else {
          count = new Integer(count.intValue() + 1);
        }
        countMap.put(clazz, count);
      }
      for (Iterator iterator = countMap.keySet().iterator(); iterator.hasNext(); ) {
        Class clazz = (Class) iterator.next();
        buff.append("    ");
        buff.append(clazz.getName());
        buff.append(" : ");
        buff.append(countMap.get(clazz));
        buff.append("\n");
      }
      buff.append("\n");
    }
    buff.append("\n");
    // Read beans are listed only when includeRead is set; inserted, updated and removed beans are
    // always listed.
    if (includeRead) buff.append(toString(bundle.getReadBeans(), beanComparator, BeanStatus.READ));
    buff.append(toString(bundle.getBeansToBeInsertedInOrder(), beanComparator, BeanStatus.INSERT));
    buff.append(toString(bundle.getBeansToBeUpdated(), beanComparator, BeanStatus.UPDATE));
    buff.append(toString(bundle.getBeansToBeRemoved(), beanComparator, BeanStatus.REMOVE));
    buff.append("\n");
    return buff.toString();
  }

  /**
   * Returns a set of IEntityTypes from a bundle.  If readonly = true, just the types of the readonly beans will be returned.
   */
  public static Set getBeanTypes(EntityBundle bundle, boolean isReadOnly) {
    HashSet retVal = new HashSet();
    Collection beans = isReadOnly ? bundle.getReadBeans() : bundle.getBeansInBundle();
    for (Iterator it = beans.iterator(); it.hasNext();) {
      Bean bean = (Bean) it.next();
      retVal.add(bean.getEntityIntrinsicType());
    }
    return retVal;
  }
  
  
  /**
   * Maps each intrinsic entity type to its bean count. For example, three beans of type A and one
   * of type B give {A=3, B=1}.
   */
  public static Map getBeanTypeStatistics(EntityBundle bundle, boolean isReadOnly){
    HashMap hm = new HashMap();
    Collection beans = isReadOnly?bundle.getReadBeans():bundle.getBeansInBundle();
    for (Iterator it = beans.iterator(); it.hasNext();) {
      Bean bean = (Bean) it.next();
      IEntityType eit = bean.getEntityIntrinsicType();
      Integer i = (Integer) hm.get(eit);
      if(i == null){
        i = StaticInt.get(0);
      }
      hm.put(eit,StaticInt.inc(i));
    }
    return hm;
  }
  
  /**
   * Entries are ordered by count, highest first, with ties broken by type name. For example, {A=3,
   * B=1, C=3} orders as A=3, C=3, B=1.
   */
  public static SortedSet getBeanTypeStatisticsAsOrderedSet(EntityBundle bundle, boolean isReadOnly){
    Set entrySet = getBeanTypeStatistics(bundle, isReadOnly).entrySet();
    SortedSet s = new TreeSet(
        new Comparator(){
          public int compare(Object o1, Object o2) {
            Map.Entry entry1 = (Map.Entry) o1;
            Map.Entry entry2 = (Map.Entry) o2;
            int value1 = ((Integer)entry1.getValue()).intValue();
            int value2 = ((Integer)entry2.getValue()).intValue();
            // Counts are never negative, so this difference cannot overflow.
            int res = value2 - value1;
            if(res == 0){
              IEntityType eit1 = (IEntityType) entry1.getKey();
              IEntityType eit2 = (IEntityType) entry2.getKey();
              res = eit1.getName().compareTo(eit2.getName());
            }
            return res;
          }
        }
        );
    s.addAll(entrySet);
    return s;
  }
  
  private static String toString(List beanList, Comparator beanComparator, BeanStatus status) {
    StringBuffer buff = new StringBuffer();
    if (beanComparator != null) {
      // The given list is sorted in place, so the caller's list order changes.
      Collections.sort(beanList, beanComparator);
    }
    for (Iterator j = beanList.iterator(); j.hasNext();) {
      KeyableBean bean = (KeyableBean) j.next();
      buff.append(toString(status));
      buff.append(toString(bean));
      buff.append("\n");
    }
    return buff.toString();
  }

  /**
   * Returns a decoration to indicate the status of the bean
   */
  private static String toString(BeanStatus status) {
    // If a status matches none of these checks, null is returned, and StringBuffer.append renders
    // it as "null".
    if (status.isReadOnly()) {
      return " R - ";
    } else if (status.isUpdate()) {
      return " U - ";
    } else if (status.isInserted()) {
      return " I - ";
    } else if (status.isRemoved()) {
      return " X - ";
    }
    return null;
  }

  /**
   * Return a string containing a general toString of the KeyableBean plus
   * the ID and all the foreign keys
   */
  private static String toString(KeyableBean root) {
    StringBuffer buff = new StringBuffer();
    buff.append(toString(root.getId()));

    // display the toString representation of the object, but watch out for toString implementations
    // that throw runtime exceptions
    try  {
      // Appending the bean calls its toString, which may throw. Such a failure is reported inline
      // so that it does not abort the dump.
      buff.append("{").append(root).append("}");
    } catch (RuntimeException e) {
      buff.append("{UNSTRINGABLE}");
    }

    // A one-element array lets the anonymous iterator increment the count, because captured locals
    // cannot be reassigned.
    final int[] appendedCount = new int[1];

    buff.append(" [");
    BeanRefIterator toStringRef = new BeanRefIterator() {
      public void handleForeignKey(KeyableBean bean, ILinkPropertyInfo fkData) {
        Key key = (Key) bean.getFieldValue(fkData);
        // Null foreign keys are skipped, and a space is written only between printed keys.
        if (key != null) {
          if (appendedCount[0] > 0) {
            buff.append(" ");
          }
          buff.append(BundleUtil.toString(key));
          appendedCount[0]++;
        }
      }
      // Array references are deliberately left out; only the bean's own foreign keys are printed.
      protected void handleArray(KeyableBean containerBean, IArrayPropertyInfo virtualArrayData) {
      }
    };
    // Without a bundle, the references are not walked and a message is printed instead.
    if (root.getBundle() == null) {
      buff.append("cannot retrieve properties because bundle is null");
    } else {
      toStringRef.iterateOverReferencesOnBean(root);
    }
    buff.append("]");

    return buff.toString();
  }

  /**
   * Returns a string representation of the given key
   */
  private static String toString(Key key) {
    StringBuffer buff = new StringBuffer();
    buff.append(key.getRootType().getRelativeName()).append(":");
    String keyStr;
    // Temporary key values are wrapped in parentheses, so "Type:(5)" marks an unsaved bean.
    if (Key.isTemporary(key)) {
      keyStr = "(" + key.getValue() + ")";
    } else {
      keyStr = key.toString();
    }
    buff.append(keyStr);
    return buff.toString();
  } 
}
