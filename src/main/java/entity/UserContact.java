package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserContact entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserContact extends Contact {
  EntityTypeReference<UserContact> TYPE = new EntityIntrinsicTypeReference<UserContact>("entity.UserContact");

  // A UserContact is a Person (UserContact.eti): it has the Person's columns, which a query for persons selects.
  String getFirstName();

  String getLastName();

  void setFirstName(String value);

  void setLastName(String value);
}
