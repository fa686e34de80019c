package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DestinationLeaseHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DestinationLeaseHistory extends LeaseHistory {
  EntityTypeReference<DestinationLeaseHistory> TYPE = new EntityIntrinsicTypeReference<DestinationLeaseHistory>("entity.DestinationLeaseHistory");
}
