/*
 * Marker interface combining Editable with the assignment UserRoleOwner contract, with a TYPE
 * reference resolved from the entity name string.
 */
package entity;

import gw.internal.gosu.parser.ExtendedType;

@ExtendedType
@gw.lang.SimplePropertyProcessing
public interface UserRoleOwner extends entity.Editable, gw.api.assignment.UserRoleOwner {
  gw.pl.persistence.type.EntityTypeReference<UserRoleOwner> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<UserRoleOwner>("entity.UserRoleOwner");
}
