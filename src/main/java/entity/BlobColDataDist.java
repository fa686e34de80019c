/*
 * Declares the BlobColDataDist entity: a column name, a non-null count, and minimum, average and
 * maximum lengths, each with a getter and setter, plus a setter linking the row to a
 * TableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BlobColDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BlobColDataDist extends Editable {
  EntityTypeReference<BlobColDataDist> TYPE = new EntityIntrinsicTypeReference<BlobColDataDist>("entity.BlobColDataDist");

  String getBlobColName();

  /**
   * Lengths are BigDecimal, so an average can hold a fractional value without rounding.
   */
  java.math.BigDecimal getAverageLength();

  java.math.BigDecimal getMaximumLength();

  java.math.BigDecimal getMinumumLength();

  Integer getNumNonNull();

  void setAverageLength(java.math.BigDecimal value);

  void setBlobColName(String value);

  void setMaximumLength(java.math.BigDecimal value);

  void setMinumumLength(java.math.BigDecimal value);

  void setNumNonNull(Integer value);

  void setTableDataDist(TableDataDist value);
}
