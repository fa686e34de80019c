package com.elnovio.pl.system.messaging;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.messaging.gen.MessageHistoryBaseStubI;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Parent class for MessageHistory.<br>
 * <br>
 * <b>Core class</b> - defined in Elnovio Messaging Platform
 */
public interface MessageHistoryBase extends MessageHistoryBaseStubI {

  /**
   * Returns the root object that was sent in this message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  KeyableBean getMessageRoot();

  /**
   * Increases the dupeCount for this messageHistory, as it has been resent for
   *  delivery.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void reportDuplicate();
}
