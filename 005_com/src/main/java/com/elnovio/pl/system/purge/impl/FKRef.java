/*
 * Link reference that records the key it points to and, when built from a bean, that bean too;
 * after the key-only constructor, getBean returns null.
 */
package com.elnovio.pl.system.purge.impl;

import entity.KeyableBean;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

class FKRef extends LinkRef {
  private Key _idReferingTo;
  private KeyableBean _bean;

  public FKRef(Key id, ILinkPropertyInfo linkPropertyInfo) {
    super(linkPropertyInfo);
    _idReferingTo = id;
  }

  public FKRef(KeyableBean bean, ILinkPropertyInfo linkPropertyInfo) {
    this(bean.getID(), linkPropertyInfo);
    _bean = bean;
  }

  public Key getIdReferingTo() {
    return _idReferingTo;
  }

  public KeyableBean getBean() {
    return _bean;
  }
}
