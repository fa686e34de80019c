package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserSettings entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserSettings extends Editable {
  EntityTypeReference<UserSettings> TYPE = new EntityIntrinsicTypeReference<UserSettings>("entity.UserSettings");
}
