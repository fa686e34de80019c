package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CustomDataDistRequest entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CustomDataDistRequest extends Editable {
  EntityTypeReference<CustomDataDistRequest> TYPE = new EntityIntrinsicTypeReference<CustomDataDistRequest>("entity.CustomDataDistRequest");

  CustomDDColumn[] getCustomDDColumns();

  CustomDDResult[] getCustomDDResults();
}
