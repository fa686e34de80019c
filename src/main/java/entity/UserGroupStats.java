package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserGroupStats entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserGroupStats extends Editable {
  EntityTypeReference<UserGroupStats> TYPE = new EntityIntrinsicTypeReference<UserGroupStats>("entity.UserGroupStats");
}
