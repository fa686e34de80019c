/*
 * Declares an editable entity that holds a date column name with minimum and maximum dates, plus a
 * setter linking it to a TableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateSpanDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateSpanDataDist extends Editable {
  EntityTypeReference<DateSpanDataDist> TYPE = new EntityIntrinsicTypeReference<DateSpanDataDist>("entity.DateSpanDataDist");

  String getDateColName();

  java.util.Date getMaxDate();

  java.util.Date getMinDate();

  void setDateColName(String value);

  /**
   * MinDate and MaxDate are set independently; nothing in this interface ties one to the other.
   */
  void setMaxDate(java.util.Date value);

  void setMinDate(java.util.Date value);

  void setTableDataDist(TableDataDist value);
}
