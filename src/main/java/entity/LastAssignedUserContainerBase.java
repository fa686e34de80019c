package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LastAssignedUserContainerBase entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LastAssignedUserContainerBase extends Editable {
  EntityTypeReference<LastAssignedUserContainerBase> TYPE = new EntityIntrinsicTypeReference<LastAssignedUserContainerBase>("entity.LastAssignedUserContainerBase");
}
