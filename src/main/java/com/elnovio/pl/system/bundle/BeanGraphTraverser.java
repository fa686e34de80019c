package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks links and arrays breadth-first from a root bean, calling traversed once per bean id.
 */
public abstract class BeanGraphTraverser {
  private KeyableBean _rootBean;

  public BeanGraphTraverser(KeyableBean rootBean) {
    _rootBean = rootBean;
  }

  public KeyableBean getRootBean() {
    return _rootBean;
  }

  /**
   * Traverse the entire graph of beans and call the traversed() method for each bean. Traversal may exclude certain bean types.
   * <p/>
   * @param typesToExclude IEntityType[] traversal will not pass through or traverse beans of these types or their sub-types
   */
  public void traverseExcluding(IEntityType... typesToExclude) {
    traverse(typesToExclude, true);
  }

  /**
   * Traverse the entire graph of beans and call the traversed() method for each bean. Traversal may exclude all but certain bean types.
   * <p/>
   * @param typesToInclude IEntityType[] traversal will only pass through or traverse beans of these types or their sub-types: others are ignored
   */
  public void traverseIncluding(IEntityType... typesToInclude) {
    traverse(typesToInclude, false);
  }

  /**
   * Traverse the entire graph of beans and call the traversed() method for each bean. No exclusions on the traversal.
   */
  public void traverse() {
    traverseExcluding();
  }

  /**
   * Method that is executed for each bean in the graph.
   * <p/>
   * Implement to provide custom behavior.
   * <p/>
   * @param bean KeyableBean traversed by the system
   */
  protected abstract void traversed(KeyableBean bean);

  /**
   * Traverse the entire graph of beans and call the traversed() method for each bean. Traversal may exclude all but certain bean types.
   * <p/>
   * @param beanTypes IEntityType[] traversal controlled by the bean types list
   * @param isExcludeTypeList boolean if true the type list is a list of types to exclude.  Treats any type not in the list as a traverse
   *                          other wise, the type list is a list of types to include, treats any type not in the list as not traversed
   */
  protected void traverse(final IEntityType[] beanTypes, final boolean isExcludeTypeList) {
    // Used as a first-in, first-out queue: referenced beans are appended and taken from the front.
    final List<KeyableBean> pendingProcessing = new ArrayList<KeyableBean>();
    // The root is always traversed; the type filters apply only to the beans it leads to.
    pendingProcessing.add(_rootBean);

    BeanRefIterator refIterator = new BeanRefIterator() {
      @Override
      protected void handleForeignKey(KeyableBean bean, ILinkPropertyInfo fk) {
        // Internal links are never followed.
        if (InternalFieldPropertyPredicate.NOT_INTERNAL_INSTANCE.evaluate(fk)) {
          // Filters by the link's declared type, not the runtime type of the referenced bean.
          if (handleType((IEntityType) fk.getFeatureType())) {
            KeyableBean fkBean = (KeyableBean) bean.getFieldValue(fk);
            if (fkBean != null) {
              pendingProcessing.add(fkBean);
            }
          }
        }
      }

      @Override
      protected void handleArray(KeyableBean containerBean, IArrayPropertyInfo array) {
        if (handleType(InternalMethods.asIArrayPropInfoInternal(array).getComponentEntityType())) {
          KeyableBean[] beans = (KeyableBean[]) containerBean.getFieldValue(array);
          pendingProcessing.addAll(Arrays.asList(beans));
        }
      }

      // A type matches when childType is beanType or assignable to it. With an empty list, exclude
      // mode follows everything and include mode follows nothing.
      private boolean handleType(IEntityType childType) {
        for (IEntityType beanType : beanTypes) {
          if (TypeUtil.isNominallyOrStructurallyAssignable(beanType, childType)) {
            //Either the list is a list of types to process or to exclude. If it's a list to include then return true since the childType is one of the types,
            //if it's a list to exclude then return false since the childType is not to be processed.
            return !isExcludeTypeList;
          }
        }
        //Either the list is a list of types to process or to exclude. If it's a list to include then return false since the childType is not one of the included types,
        //if it's a list to exclude then return true since the childType is not one of the exclude list.
        return isExcludeTypeList;
      }
    };

    // A bean reached by several paths, or through a cycle, may be queued again but is traversed
    // only once per id.
    Set<Key> processedIds = new HashSet<Key>();
    while (!pendingProcessing.isEmpty()) {
      KeyableBean bean = pendingProcessing.remove(0);
      if (!processedIds.contains(bean.getID())) {
        traversed(bean);
        processedIds.add(bean.getID());
        refIterator.iterateOverReferencesOnBean(bean);
      }
    }
  }

}
