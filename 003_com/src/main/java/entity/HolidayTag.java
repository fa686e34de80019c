package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The HolidayTag entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface HolidayTag extends Editable {
  EntityTypeReference<HolidayTag> TYPE = new EntityIntrinsicTypeReference<HolidayTag>("entity.HolidayTag");

  typekey.HolidayTagCode getHolidayTagCode();

  void setHolidayTagCode(typekey.HolidayTagCode value);
}
