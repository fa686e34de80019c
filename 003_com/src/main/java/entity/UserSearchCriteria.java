package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserSearchCriteria extends Editable, com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods {
  EntityTypeReference<UserSearchCriteria> TYPE = new EntityIntrinsicTypeReference<UserSearchCriteria>("entity.UserSearchCriteria");

  ContactSearchCriteria getContact();

  String getGroupName();

  typekey.GroupType getGroupType();

  Organization getOrganization();

  Role getRole();

  String getUsername();

  boolean isIncludeDefaultOwner();

  boolean isIncludeSystemUsers();

  boolean isNotInAnyGroup();

  void setContact(ContactSearchCriteria value);
}
