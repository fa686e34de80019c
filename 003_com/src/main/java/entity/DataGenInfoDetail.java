package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DataGenInfoDetail entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DataGenInfoDetail extends Editable {
  EntityTypeReference<DataGenInfoDetail> TYPE = new EntityIntrinsicTypeReference<DataGenInfoDetail>("entity.DataGenInfoDetail");

  void setDataGenInfo(DataGenInfo value);

  void setDescription(String value);

  void setDisplayOrder(Integer value);

  void setNumIndents(Integer value);
}
