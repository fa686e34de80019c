package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The MessageRequestLease entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface MessageRequestLease extends Lease {
  EntityTypeReference<MessageRequestLease> TYPE = new EntityIntrinsicTypeReference<MessageRequestLease>("entity.MessageRequestLease");
}
