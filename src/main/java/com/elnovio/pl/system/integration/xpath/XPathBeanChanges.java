package com.elnovio.pl.system.integration.xpath;

import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;

import java.util.Map;

// Holds a bundle together with the beans inserted in it, keyed by the refId they were
// created with through newBean().
public class XPathBeanChanges {
  private Bundle _bundle;
  private Map<String, KeyableBean> _beansByRefId;

  public XPathBeanChanges(Bundle bundle, Map<String, KeyableBean> beansByRefId) {
    _bundle = bundle;
    // The map is kept as passed, not copied, so later changes to it show through
    // getInsertedBeansByRefId.
    _beansByRefId = beansByRefId;
  }

  public Bundle getBundle() {
    return _bundle;
  }

  public Map<String, KeyableBean> getInsertedBeansByRefId() {
    return _beansByRefId;
  }
}
