/*
 * Maps a changed bean to the top-level objects that should be revalidated, using chains from a
 * ValidationTriggerGraph as the hooks of TopLevelEntityGraph. Each public lookup asks the parent
 * for top-level IDs and loads those beans into the changed bean's bundle. For a non-Validatable
 * changed bean, it also widens the set with each top-level bean's own top-level IDs. Results are
 * cached per bean ID in one map shared by the insert, update and remove lookups, so the first
 * lookup for an ID fixes the answer for all three.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.integration.messaging.events.TopLevelEntityGraph;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Validatable;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GraphToValidatableBeansImpl extends TopLevelEntityGraph implements GraphToValidatableBeans
{

  ValidationTriggerGraph _validationGraphSchema = null;
  /**
   * Keyed by bean ID and holding the returned Set; entries are only ever added, so each ID keeps
   * the answer from its first lookup.
   */
  private Map _validatableBeanIDs_cache = new HashMap();

  public GraphToValidatableBeansImpl(ValidationTriggerGraph validationGraphSchema)
  {
    super();
    _validationGraphSchema = validationGraphSchema;
  }

  protected List<Chain> getChainsToTopLevelObjects(IEntityType beanType)
  {
    return _validationGraphSchema.getChainsToTopLevelObjects(beanType);
  }

  protected boolean isContainerUnmodified(Bundle bundle, Key containerId)
  {
    BeanStatus statusInBundle = InternalMethods.asBundleInternal(bundle).getStatusInBundle(containerId);
    // A container counts as unmodified when the bundle has no status for it or has only read it.
    return statusInBundle == null || statusInBundle == BeanStatus.READ;
  }

  public Set getTopLevelObjectIdsReferringToUpdatedBean(KeyableBean updatedBean)
  {
    Set retValue = (Set) _validatableBeanIDs_cache.get(updatedBean.getID());
    if (retValue == null)
    {
      Set topLevelBeans = super.getTopLevelObjectIdsReferringToUpdatedBean(updatedBean);
      retValue = addTopLevelValidatableBeans(topLevelBeans, updatedBean);
      _validatableBeanIDs_cache.put(updatedBean.getID(), retValue);
    }
    return retValue;
  }

  protected boolean traverseChainInBundle(KeyableBean leafBean)
  {
    // Chains are followed within the bundle only for Validatable leaf beans.
    return leafBean instanceof Validatable;
  }


  public Set getTopLevelObjectIdsReferringToInsertedBean(KeyableBean insertedBean)
  {
    Set retValue = (Set) _validatableBeanIDs_cache.get(insertedBean.getID());
    if (retValue == null)
    {
      Set topLevelBeans = super.getTopLevelObjectIdsReferringToInsertedBean(insertedBean);
      retValue = addTopLevelValidatableBeans(topLevelBeans, insertedBean);
      _validatableBeanIDs_cache.put(insertedBean.getID(), retValue);
    }
    return retValue;
  }

  public Set getTopLevelObjectIdsReferringToRemovedBean(KeyableBean removedBean)
  {
    Set retValue = (Set) _validatableBeanIDs_cache.get(removedBean.getID());
    if (retValue == null)
    {
      Set topLevelBeans = super.getTopLevelObjectIdsReferringToRemovedBean(removedBean);
      retValue = addTopLevelValidatableBeans(topLevelBeans, removedBean);
      _validatableBeanIDs_cache.put(removedBean.getID(), retValue);
    }
    return retValue;
  }

  /**
   * For a Validatable bean, the top-level beans are only loaded into its bundle and the set is
   * returned as given. Otherwise each top-level bean is loaded, and its own top-level IDs are
   * collected and added after the loop, so the set is not changed while it is being iterated.
   */
  private Set addTopLevelValidatableBeans(Set topLevelBeans, KeyableBean removedBean)
  {
    Iterator it = topLevelBeans.iterator();

    if (removedBean instanceof Validatable)
    {
      while (it.hasNext())
      {
        removedBean.getBundle().loadBean((Key) it.next());
      }
    }
    else
    {
      Set additionalBeans = new HashSet();
      while (it.hasNext())
      {
        KeyableBean bean = removedBean.getBundle().loadBean((Key) it.next());
        additionalBeans.addAll(getTopLevelObjectsForValidatableBean(bean));
      }
      topLevelBeans.addAll(additionalBeans);
    }
    return topLevelBeans;
  }

  private Set getTopLevelObjectsForValidatableBean(KeyableBean bean)
  {
    InternalMethods.asBundleInternal(bean.getBundle()).getStatusInBundle(bean.getID());
    // Picks the parent lookup that matches the bean's state in the bundle: insert is checked
    // before delete, and anything else is treated as an update.
    if (InternalMethods.asBundleInternal(bean.getBundle()).isForInsert(bean.getID()))
    {
      return super.getTopLevelObjectIdsReferringToInsertedBean(bean);
    }
    else if (InternalMethods.asBundleInternal(bean.getBundle()).isForDelete(bean.getID()))
    {
      return super.getTopLevelObjectIdsReferringToRemovedBean(bean);
    }
    else
    {
      return super.getTopLevelObjectIdsReferringToUpdatedBean(bean);
    }

  }
}
