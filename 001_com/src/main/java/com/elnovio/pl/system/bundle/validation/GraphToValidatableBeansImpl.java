/*
 * Extends the top-level entity graph to find the top-level beans to validate when a bean is
 * inserted, updated or removed, using chains from the validation trigger graph. Each answer is
 * cached by bean key, so later calls for that key return the same set whatever the change kind.
 * When the changed bean is not Validatable, each top-level bean it reaches is looked up again to
 * add its own top-level beans.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.integration.messaging.events.TopLevelEntityGraph;

import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GraphToValidatableBeansImpl extends TopLevelEntityGraph implements GraphToValidatableBeans {

  ValidationTriggerGraph _validationGraphSchema = null;
  /**
   * Shared by the insert, update and remove lookups and never cleared, so cached sets last as long
   * as this object.
   */
  private Map _validatableBeanIDs_cache = new HashMap();

  public GraphToValidatableBeansImpl(ValidationTriggerGraph validationGraphSchema) {
    _validationGraphSchema = validationGraphSchema;
  }

  protected List getChainsToTopLevelObjects(IEntityType entityType) {
    return _validationGraphSchema.getChainsToTopLevelObjects(entityType);
  }

  /**
   * A container counts as unmodified when the bundle has no status for it or has only read it.
   */
  protected boolean isContainerUnmodified(EntityBundle bundle, Key id) {
    BeanStatus statusInBundle = bundle.getStatusInBundle(id);
    return (statusInBundle == null || statusInBundle == BeanStatus.READ);
  }

  public Set getTopLevelObjectIdsReferringToUpdatedBean(KeyableBean pBean) {
    Set retValue = (Set) _validatableBeanIDs_cache.get(pBean.getId());
    if (retValue == null) {
      Set topLevelBeans = super.getTopLevelObjectIdsReferringToUpdatedBean(pBean);
      retValue = addTopLevelValidatableBeans(topLevelBeans, pBean);
      _validatableBeanIDs_cache.put(pBean.getId(), retValue);
    }
    return retValue;
  }

  @Override
  protected boolean traverseChainInBundle(KeyableBean leafBean) {
    return leafBean instanceof Validatable;
  }

  public Set getTopLevelObjectIdsReferringToInsertedBean(KeyableBean pBean) {
    Set retValue = (Set) _validatableBeanIDs_cache.get(pBean.getId());
    if (retValue == null) {
      Set topLevelBeans = super.getTopLevelObjectIdsReferringToInsertedBean(pBean);
      retValue = addTopLevelValidatableBeans(topLevelBeans, pBean);
      _validatableBeanIDs_cache.put(pBean.getId(), retValue);
    }
    return retValue;
  }

  public Set getTopLevelObjectIdsReferringToRemovedBean(KeyableBean removedBean) {
    Set retValue = (Set) _validatableBeanIDs_cache.get(removedBean.getId());
    if (retValue == null) {
      Set topLevelBeans = super.getTopLevelObjectIdsReferringToRemovedBean(removedBean);
      retValue = addTopLevelValidatableBeans(topLevelBeans, removedBean);
      _validatableBeanIDs_cache.put(removedBean.getId(), retValue);
    }
    return retValue;
  }

  /**
   * Changes and returns the set it was given. The parameter is the changed bean for all three
   * lookups, not only removals.
   */
  private Set addTopLevelValidatableBeans(Set topLevelBeans, KeyableBean removedBean) {
    Iterator it = topLevelBeans.iterator();

    if (!(removedBean instanceof Validatable)) {
      Set<Key> additionalBeans = new HashSet<Key>();
      // get an additional set of beans that need to be validated, given the change to
      // the removedBean bean
      while (it.hasNext()) {
        // Loads each referring bean from the changed bean's bundle, so its inserted or removed
        // flags can be read next.
        KeyableBean bean = removedBean.getBundle().loadBean((Key) it.next());
        additionalBeans.addAll(getTopLevelObjectsForValidatableBean(bean));
      }
      topLevelBeans.addAll(additionalBeans);
    } else {
      // The removedBean bean is a validatable; here we simply force-load all the
      // "referring to" beans into the bundle
      while (it.hasNext()) {
        // The loaded beans are not kept; the calls serve only to bring the referring beans into
        // the bundle.
        removedBean.getBundle().loadBean((Key) it.next());
      }
    }
    return topLevelBeans;
  }

  private Set getTopLevelObjectsForValidatableBean(KeyableBean pBean) {
    pBean.getBundle().getStatusInBundle(pBean.getId());
    // Picks the superclass lookup from the bean's state, testing inserted before removed. It calls
    // the superclass directly, so these nested results skip the cache.
    if (pBean.getBundle().isInserted(pBean.getId())) {
      return super.getTopLevelObjectIdsReferringToInsertedBean(pBean);
    } else if (pBean.getBundle().isRemoved(pBean.getId())) {
      return super.getTopLevelObjectIdsReferringToRemovedBean(pBean);
    } else {
      return super.getTopLevelObjectIdsReferringToUpdatedBean(pBean);
    }
  }
}
