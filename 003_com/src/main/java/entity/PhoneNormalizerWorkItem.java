package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The PhoneNormalizerWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface PhoneNormalizerWorkItem extends Editable {
  EntityTypeReference<PhoneNormalizerWorkItem> TYPE = new EntityIntrinsicTypeReference<PhoneNormalizerWorkItem>("entity.PhoneNormalizerWorkItem");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETIDS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetids");

  String getEntityTypeName();

  void initialize();

  void setEntityTypeName(String value);

  void setQueueType(typekey.BatchProcessType value);
}
