package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserUIPreferences entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserUIPreferences extends Editable {
  EntityTypeReference<UserUIPreferences> TYPE = new EntityIntrinsicTypeReference<UserUIPreferences>("entity.UserUIPreferences");
}
