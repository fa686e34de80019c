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
public interface DateBinnedDDValue extends Editable {
  EntityTypeReference<DateBinnedDDValue> TYPE = new EntityIntrinsicTypeReference<DateBinnedDDValue>("entity.DateBinnedDDValue");

  DateBinnedDDDateBin[] getDateBins();
}
