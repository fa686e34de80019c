/*
 * Declares the DateBinnedDDValue entity type: a TYPE reference, the DateBinnedDDDateBin array with
 * addToDateBins for adding one element, minimum and maximum dates, a NullValues count, Value and
 * AddlValue strings, and a setter linking it to a DateBinnedDataDist. DateBinnedDDDateBin.setValue
 * takes this type, so the two types refer to each other.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateBinnedDDValue entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateBinnedDDValue extends Editable, com.elnovio.pl.domain.database.impl.DateBinnedDDValueInternalMethods {
  EntityTypeReference<DateBinnedDDValue> TYPE = new EntityIntrinsicTypeReference<DateBinnedDDValue>("entity.DateBinnedDDValue");

  DateBinnedDDDateBin[] getDateBins();

  void addToDateBins(DateBinnedDDDateBin element);

  String getAddlValue();

  java.util.Date getMaximumDate();

  java.util.Date getMinimumDate();

  Integer getNullValues();

  String getValue();

  void setAddlValue(String value);

  void setDateBinnedDataDist(DateBinnedDataDist value);

  void setMaximumDate(java.util.Date value);

  void setMinimumDate(java.util.Date value);

  void setNullValues(Integer value);

  void setValue(String value);
}
