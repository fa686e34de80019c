package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadEncryptChunk entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadEncryptChunk extends Editable {
  EntityTypeReference<LoadEncryptChunk> TYPE = new EntityIntrinsicTypeReference<LoadEncryptChunk>("entity.LoadEncryptChunk");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADENCRYPTTABLE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadEncryptTable");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  int getChunkSize();

  java.util.Date getEndTime();

  java.util.Date getStartTime();

  void setChunkSize(int value);

  void setEndTime(java.util.Date value);

  void setLoadEncryptTable(LoadEncryptTable value);

  void setStartTime(java.util.Date value);
}
