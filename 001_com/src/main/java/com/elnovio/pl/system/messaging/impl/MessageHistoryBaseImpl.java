/*
 * Maps a stored object key back to its root entity and keeps a duplicate count for the message
 * history record.
 */
package com.elnovio.pl.system.messaging.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.messaging.gen.MessageHistoryBaseStub;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 *  Implementation of some methods of the MessageHistoryBase interface.
 */
public abstract class MessageHistoryBaseImpl extends MessageHistoryBaseStub
    implements MessageHistoryBase {

  public KeyableBean getMessageRoot () {
    Key objectKey = KeyUtil.decodeFromString(getObjectKey());

    // If the object key string decodes to no key, the method returns null instead of asking the
    // bundle to load a bean.
    if (objectKey == null) {
      return null;
    }

    return getBundle().loadBean(objectKey);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void reportDuplicate () {
    // Reads the duplicate count, passes it through StaticInt.inc and writes the result back
    // through the setter.
    setDuplicateCount(StaticInt.inc(getDuplicateCount()));
  }

}
