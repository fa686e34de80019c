package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DestinationLease entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DestinationLease extends Lease {
  EntityTypeReference<DestinationLease> TYPE = new EntityIntrinsicTypeReference<DestinationLease>("entity.DestinationLease");
}
