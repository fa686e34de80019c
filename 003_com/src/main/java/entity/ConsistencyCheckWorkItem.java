package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ConsistencyCheckWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ConsistencyCheckWorkItem extends Editable {
  EntityTypeReference<ConsistencyCheckWorkItem> TYPE = new EntityIntrinsicTypeReference<ConsistencyCheckWorkItem>("entity.ConsistencyCheckWorkItem");

  typekey.ConsistencyCheckType getCheckType();

  long getDBConsistCheckRunID();

  String getFingerprint();

  String getTableName();
}
