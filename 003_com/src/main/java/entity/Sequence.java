package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Sequence entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Sequence extends Editable {
  EntityTypeReference<Sequence> TYPE = new EntityIntrinsicTypeReference<Sequence>("entity.Sequence");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SEQUENCEKEY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SequenceKey");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SEQUENCENUMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SequenceNumber");

  String getSequenceKey();

  long getSequenceNumber();

  void setSequenceKey(String value);

  void setSequenceNumber(long value);
}
