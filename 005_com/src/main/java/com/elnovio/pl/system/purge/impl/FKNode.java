/*
 * Tree node for a foreign-key link. It wraps an FKRef, passes its property info to the base node,
 * and exposes the referenced key and bean, while setRefsToMe attaches child nodes.
 */
package com.elnovio.pl.system.purge.impl;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

class FKNode extends LinkNode {
  private FKRef _fkRef;
  private LinkNode[] _refsToMe;

  public FKNode(FKRef fkRef, LinkNode parent) {
    super(fkRef.getLinkPropertyInfo(), parent);
    _fkRef = fkRef;
  }

  public FKRef getFkRef() {
    return _fkRef;
  }

  public Key getId() {
    return _fkRef.getIdReferingTo();
  }

  public KeyableBean getBean() {
    return _fkRef.getBean();
  }
  public LinkNode[] getRefsToMe() {
    return _refsToMe;
  }
  public void setRefsToMe(LinkNode[] refsToMe) {
    _refsToMe = refsToMe;
    // Each child is reparented to this node.
    for (int i = 0; i < refsToMe.length; i++) {
      LinkNode node = refsToMe[i];
      node.setParent(this);
    }
  }
}
