/*
 * Declares the scriptable contract for messaging objects: reaching the primary object and the
 * message root, a map of named entities, and the calls that report how delivery of the message
 * ended, such as acknowledgement, duplicate, error, skip or retry.
 */
package com.elnovio.pl.system.messaging;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.messaging.gen.MessageBaseStubI;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.Set;

/**
 * Parent class for all Messaging object types.<br>
 * <br>
 * <b>Core class</b> - defined in Elnovio Messaging Platform.
 */
@PublishInGosu
public interface MessageBase extends MessageBaseStubI {
  @Scriptable(ScriptabilityModifier.ALL)
  Key getPrimaryObjectKey();

  @Scriptable(ScriptabilityModifier.ALL)
  KeyableBean getPrimaryObject();

  @Scriptable(ScriptabilityModifier.ALL)
  KeyableBean getMessageRoot();

  @Scriptable(ScriptabilityModifier.ALL)
  void setMessageRoot(KeyableBean root);

  @Scriptable(ScriptabilityModifier.ALL)
  KeyableBean getEntityByName(String entityName);

  @Scriptable(ScriptabilityModifier.ALL)
  void putEntityByName(String entityName, KeyableBean bean);

  @Scriptable(ScriptabilityModifier.ALL)
  Set getEntityNames();

  /**
   * Marked HIDDEN, as is initFields, while most other members here are marked ALL.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void rekeyKeyMap(Rekey[] rekey);

  @Scriptable(ScriptabilityModifier.ALL)
  void reportAck();


  @Scriptable(ScriptabilityModifier.ALL)
  void reportDuplicate();


  @Scriptable(ScriptabilityModifier.ALL)
  void reportError();

  /**
   * The reportError overloads let the caller add an error category or a retry date, and
   * reportNonRetryableError is a separate call.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void reportError(ErrorCategory errorCategory);

  @Scriptable(ScriptabilityModifier.ALL)
  void reportError(Date retryDate);

  @Scriptable(ScriptabilityModifier.ALL)
  void reportNonRetryableError();

  @Scriptable(ScriptabilityModifier.ALL)
  void skip();

  /**
   * Returns a MessageBase, so the caller gets a message object back from a retry.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  MessageBase retry();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void initFields();

  @Scriptable
  boolean isActive();

  @Scriptable
  boolean isRetryable();

}
