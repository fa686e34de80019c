/*
 * Declares the BeanVersionDataDist entity: a bean count that can be read and written, plus a
 * setter that links the row to a TableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BeanVersionDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BeanVersionDataDist extends Editable {
  EntityTypeReference<BeanVersionDataDist> TYPE = new EntityIntrinsicTypeReference<BeanVersionDataDist>("entity.BeanVersionDataDist");

  Integer getBeanCount();

  void setBeanCount(Integer value);

  /**
   * Write-only here: no getter for the TableDataDist link is declared.
   */
  void setTableDataDist(TableDataDist value);
}
