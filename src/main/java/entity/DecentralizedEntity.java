package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DecentralizedEntity entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DecentralizedEntity extends Editable, com.elnovio.pl.domain.admin.DecentralizedEntityPublicMethods {
  EntityTypeReference<DecentralizedEntity> TYPE = new EntityIntrinsicTypeReference<DecentralizedEntity>("entity.DecentralizedEntity");
}
