/*
 * Declares the internal view of a message history record on top of its public methods. The
 * duplicate count can be read and written, the object key and sender reference are read-only, and
 * the acked time and original message id are write-only.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the MessageHistory entity, reached through MessageHistoryInternalAccess.
 */
public interface MessageHistoryInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods {
  Integer getDuplicateCount();
  String getObjectKey();
  String getSenderRefID();
  void setAckedTime(java.util.Date value);
  void setDuplicateCount(Integer value);
  void setOrigMsgId(Long value);
}
