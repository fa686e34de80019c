package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The PurgedRootInfo entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface PurgedRootInfo extends Editable {
  EntityTypeReference<PurgedRootInfo> TYPE = new EntityIntrinsicTypeReference<PurgedRootInfo>("entity.PurgedRootInfo");
}
