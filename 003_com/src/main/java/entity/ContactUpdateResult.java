package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactUpdateResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactUpdateResult extends Editable {
  EntityTypeReference<ContactUpdateResult> TYPE = new EntityIntrinsicTypeReference<ContactUpdateResult>("entity.ContactUpdateResult");

  void addToTempToPermEntrys(TempToPermEntry value);

  Contact getContact();

  ValidationResult getContactValidationResult();

  TempToPermEntry[] getTempToPermEntrys();

  void setContact(Contact value);

  void setContactValidationResult(Object value);
}
