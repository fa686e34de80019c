/*
 * Declares an editable entity that names value, additional and date columns, carries a description
 * and a TableDataDist link, and holds DateBinnedDDValue bins.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateBinnedDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateBinnedDataDist extends Editable {
  /**
   * Type reference keyed by the entity name string.
   */
  EntityTypeReference<DateBinnedDataDist> TYPE = new EntityIntrinsicTypeReference<DateBinnedDataDist>("entity.DateBinnedDataDist");

  String getValueColumnName();

  /**
   * Adds a single bin at a time; getValueBins hands back all bins as an array.
   */
  void addToValueBins(DateBinnedDDValue element);

  String getAddlColumnName();

  String getDescription();

  DateBinnedDDValue[] getValueBins();

  void setAddlColumnName(String value);

  void setDateColumnName(String value);

  void setDescription(String value);

  void setTableDataDist(TableDataDist value);

  void setValueColumnName(String value);
}
