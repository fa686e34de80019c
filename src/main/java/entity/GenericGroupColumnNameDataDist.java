/*
 * Declares the GenericGroupColumnNameDataDist entity type: one readable and writable column name,
 * plus a setter that links the record to a GenericGroupDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GenericGroupColumnNameDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GenericGroupColumnNameDataDist extends Editable {
  EntityTypeReference<GenericGroupColumnNameDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupColumnNameDataDist>("entity.GenericGroupColumnNameDataDist");

  String getColumnName();

  void setColumnName(String value);

  /**
   * Only a setter is declared for this link, so callers holding this interface cannot read back
   * which GenericGroupDataDist it points to.
   */
  void setGenericGroupDataDist(GenericGroupDataDist value);
}
