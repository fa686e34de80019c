/*
 * Holds an array field of a non-persistent type as a list of bean ids, and rebuilds the bean array
 * from a bundle on each read; the template array fixes the element type of the result.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple holder for arrays on non-persistent types
 */
public class NPArrayStore {

  private List _ids = new ArrayList();
  private KeyableBean[] _template;

  public NPArrayStore(KeyableBean[] template) {
    _template = template;
  }

  public KeyableBean[] getBeans(Bundle bundle) {
    return (KeyableBean[]) InternalMethods.asBundleInternal(bundle).loadBeans(_ids).toArray(_template);
  }

  public void setBeans(Bundle bundle, KeyableBean[] beans) {
    _ids.clear();
    for (int i = 0; i < beans.length; i++) {
      KeyableBean bean = beans[i];
      addToBeans(bundle, bean);
    }
  }

  public void addToBeans(Bundle bundle, KeyableBean bean) {
    if (bean.getBundle() != bundle) {
      // A bean from another bundle is brought in first, so the stored id refers to a bean in the
      // given bundle: a temporary one has its graph copied, and a saved one is added.
      if (bean.getID().isTemporary()) {
        bean = BundleUtil.copyBeanGraphToBundle( bean, bundle );
      } else {
        bean = bundle.add(bean);
      }
    }
    _ids.add(bean.getID());
  }

  public NPArrayStore cloneNPArrayStore() {
    NPArrayStore clone = new NPArrayStore(_template);
    // The id list is copied so that the clone and this store change independently; the template is
    // shared.
    clone._ids = new ArrayList(_ids);
    return clone;
  }

}
