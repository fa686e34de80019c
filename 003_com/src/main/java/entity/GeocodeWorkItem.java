package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GeocodeWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GeocodeWorkItem extends Editable {
  EntityTypeReference<GeocodeWorkItem> TYPE = new EntityIntrinsicTypeReference<GeocodeWorkItem>("entity.GeocodeWorkItem");
}
