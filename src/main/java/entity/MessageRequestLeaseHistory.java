package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The MessageRequestLeaseHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface MessageRequestLeaseHistory extends LeaseHistory {
  EntityTypeReference<MessageRequestLeaseHistory> TYPE = new EntityIntrinsicTypeReference<MessageRequestLeaseHistory>("entity.MessageRequestLeaseHistory");
}
