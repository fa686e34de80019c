/*
 * Declares the CustomPickerSearchCriteria entity interface; apart from TYPE, all members come from
 * Editable and the picker search criteria public methods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CustomPickerSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CustomPickerSearchCriteria extends Editable, com.elnovio.pl.domain.custom.CustomPickerSearchCriteriaPublicMethods {
  /**
   * Built from the entity name string that identifies this type.
   */
  EntityTypeReference<CustomPickerSearchCriteria> TYPE = new EntityIntrinsicTypeReference<CustomPickerSearchCriteria>("entity.CustomPickerSearchCriteria");
}
