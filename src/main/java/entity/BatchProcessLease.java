package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BatchProcessLease entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BatchProcessLease extends Lease {
  EntityTypeReference<BatchProcessLease> TYPE = new EntityIntrinsicTypeReference<BatchProcessLease>("entity.BatchProcessLease");
}
