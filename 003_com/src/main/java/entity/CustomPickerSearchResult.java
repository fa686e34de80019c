package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CustomPickerSearchResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CustomPickerSearchResult extends Editable {
  EntityTypeReference<CustomPickerSearchResult> TYPE = new EntityIntrinsicTypeReference<CustomPickerSearchResult>("entity.CustomPickerSearchResult");
}
