package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GenericGroupDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GenericGroupDataDist extends Editable {
  EntityTypeReference<GenericGroupDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupDataDist>("entity.GenericGroupDataDist");

  String getDescription();

  GenericGroupCountDataDist[] getGenericGroupCountDataDists();
}
