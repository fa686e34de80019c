package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;

import java.util.Map;

/**
 * The bundle and the inserted beans, keyed by ref ID, resulting from applied changes.
 */
public class XPathBeanChanges {

  private EntityBundle _bundle;
  private Map<String, KeyableBean> _beansByRefId;

  /**
   * The map is stored as given, not copied.
   */
  public XPathBeanChanges(EntityBundle bundle, Map<String, KeyableBean> beansByRefId) {
    _bundle = bundle;
    _beansByRefId = beansByRefId;
  }

  public EntityBundle getBundle() {
    return _bundle;
  }

  public Map<String, KeyableBean> getInsertedBeansByRefId() {
    return _beansByRefId;
  }
}
