/*
 * Matches the elements of an array property on a target bean to those on a source bean by a string
 * key that each subclass derives per bean. Each matched pair is synced through the BeanSyncer, and
 * every unmatched source element gets a new target element that is appended and then synced.
 * Target elements left unmatched are returned, so the subclass decides whether to keep or remove
 * them.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractArrayMatchByPublicIdentifierSyncHandler implements SyncHandler {

  protected abstract String getIdentifier(KeyableBean bean);


  /**
   * Beans that share a key overwrite each other, so only the last one is kept in the map.
   */
  protected Map<String, KeyableBean> mapArrayObjsByPublicIdentifier(Collection<KeyableBean> beans) {
    Map<String, KeyableBean> res = new HashMap<String, KeyableBean>(beans.size());
    for (KeyableBean bean : beans) {
      res.put(getIdentifier(bean), bean);
    }
    return res;
  }

  /**
   * Syncs source beans with target beans. Target beans are matched with source beans
   * by their public identifiers. If a target bean doesn't match a source bean it
   * is returned in the returned map.
   */
  protected Map<String, KeyableBean> syncSourceBeansWithTargetBeans(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    IArrayPropInfoInternal arrayProp = InternalMethods.asIEntityPropInfoInternal(property).asArray();
    Collection<KeyableBean> sourceBeans = Arrays.asList((KeyableBean[]) source.getFieldValue(arrayProp));
    Collection<KeyableBean> value = Arrays.asList((KeyableBean[]) target.getFieldValue(arrayProp));
    Map<String, KeyableBean> targetBeans = mapArrayObjsByPublicIdentifier(value);
    for (KeyableBean sourceBean : sourceBeans) {
      // Removing rather than reading lets each target element match at most one source; e.g.
      // target keys {A,B} and source keys {B,C}: B is synced in place, C gets a new element, and A
      // is what is returned.
      KeyableBean targetBean = targetBeans.remove(getIdentifier(sourceBean));
      if (targetBean == null) {
        targetBean = (KeyableBean) target.getBundle().newBeanInstance(sourceBean.getIntrinsicType());
        InternalMethods.asBeanInternal(target).addArrayElement(arrayProp, targetBean);
      }
      beanSyncer.sync(targetBean, sourceBean);
    }
    return targetBeans;
  }

}
