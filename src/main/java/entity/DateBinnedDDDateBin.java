/*
 * Declares the DateBinnedDDDateBin entity type: a TYPE reference, getters and setters for the
 * integer StartDays, EndDays and Count, and a setter that links the bin to a DateBinnedDDValue,
 * for which no getter is declared here.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateBinnedDDDateBin entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateBinnedDDDateBin extends Editable, com.elnovio.pl.domain.database.impl.DateBinnedDDDateBinInternalMethods {
  EntityTypeReference<DateBinnedDDDateBin> TYPE = new EntityIntrinsicTypeReference<DateBinnedDDDateBin>("entity.DateBinnedDDDateBin");

  Integer getEndDays();

  Integer getStartDays();

  Integer getCount();

  void setCount(Integer value);

  void setEndDays(Integer value);

  void setStartDays(Integer value);

  void setValue(DateBinnedDDValue value);
}
