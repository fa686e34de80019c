package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressCorrection entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AddressCorrection extends Editable {
  EntityTypeReference<AddressCorrection> TYPE = new EntityIntrinsicTypeReference<AddressCorrection>("entity.AddressCorrection");

  void setAddress(Address value);

  void setAddressLine1(String value);

  void setAddressLine2(Object value);

  void setCity(String value);

  void setCorrectedAddressLine1(String value);

  void setCorrectedAddressLine2(Object value);

  void setCorrectedCity(String value);

  void setCorrectedCountry(String value);

  void setCorrectedPostalCode(String value);

  void setCorrectedState(String value);

  void setCountry(typekey.Country value);

  void setPostalCode(String value);

  void setState(typekey.State value);
}
