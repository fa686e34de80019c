/*
 * Declares the BroadcastBatch entity: a blob of messages, a server id, a sequence number and an
 * insertion time. Descriptors are given for SeqNo and TimeInserted, so callers can name those two
 * properties.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BroadcastBatch entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BroadcastBatch extends Editable {
  EntityTypeReference<BroadcastBatch> TYPE = new EntityIntrinsicTypeReference<BroadcastBatch>("entity.BroadcastBatch");
  /**
   * SeqNo is a BigDecimal, so its range is not bounded by int or long.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SEQNO_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SeqNo");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TIMEINSERTED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TimeInserted");

  gw.lang.Blob getMessages();

  java.math.BigDecimal getSeqNo();

  String getServerId();

  void setMessages(gw.lang.Blob value);

  void setSeqNo(java.math.BigDecimal value);

  void setServerId(String value);

  /**
   * TimeInserted has only its descriptor and this setter in this interface.
   */
  void setTimeInserted(java.util.Date value);
}
