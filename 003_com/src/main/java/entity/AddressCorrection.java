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

  void setCorrectedCity(String value);
}
