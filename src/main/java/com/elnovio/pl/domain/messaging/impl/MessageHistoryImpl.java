/*
 * Backs a MessageHistory entity: it resolves the message root from the owner's stored object key
 * string and counts duplicate reports in the owner's duplicate count. It also takes part in bundle
 * removal through RemoveCallback, with nothing to do before removal.
 */
package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.MessageHistory;

import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

public class MessageHistoryImpl extends AbstractKeyableBeanProxy
                                implements MessageHistoryPublicMethods,
                                           RemoveCallback {

  public MessageHistoryImpl( MessageHistory owner ) {
    super( owner );
  }

  @Override
  protected MessageHistory getOwner() {
    return (MessageHistory)super.getOwner();
  }





  @Override
  public void beforeRemove() {
  }



  public KeyableBean getMessageRoot() {
    // If the key decodes to null, no root is recorded, and null is returned before any load from
    // the bundle is tried.
    Key objectKey = KeyUtil.decodeFromString(getOwner().getObjectKey());
    if (objectKey == null) {
      return null;
    }
    return getOwner().getBundle().loadBean(objectKey);
  }



  public void reportDuplicate() {
    // Reads the current count, increments it with StaticInt.inc and writes the result back through
    // the internal view.
    InternalMethods.asMessageHistoryInternal(getOwner()).setDuplicateCount(StaticInt.inc(getOwner().getDuplicateCount()));
  }
}
