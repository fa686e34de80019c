package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactFindMatchResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactFindMatchResult extends Editable {
  EntityTypeReference<ContactFindMatchResult> TYPE = new EntityIntrinsicTypeReference<ContactFindMatchResult>("entity.ContactFindMatchResult");

  Contact getContact();

  typekey.ContactMatchResultType getResultType();

  void setContact(Contact value);

  void setResultType(typekey.ContactMatchResultType value);
}
