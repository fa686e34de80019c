package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BatchProcessLeaseHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BatchProcessLeaseHistory extends LeaseHistory {
  EntityTypeReference<BatchProcessLeaseHistory> TYPE = new EntityIntrinsicTypeReference<BatchProcessLeaseHistory>("entity.BatchProcessLeaseHistory");
}
