package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveFailureDetails entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArchiveFailureDetails extends Editable {
  EntityTypeReference<ArchiveFailureDetails> TYPE = new EntityIntrinsicTypeReference<ArchiveFailureDetails>("entity.ArchiveFailureDetails");

  void setArchiveFailureDetails(String value);
}
