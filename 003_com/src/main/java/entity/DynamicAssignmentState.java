package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DynamicAssignmentState entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DynamicAssignmentState extends Editable {
  EntityTypeReference<DynamicAssignmentState> TYPE = new EntityIntrinsicTypeReference<DynamicAssignmentState>("entity.DynamicAssignmentState");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FINGERPRINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Fingerprint");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUPONLY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "GroupOnly");

  void setFingerprint(String value);

  void setGroupOnly(boolean value);

  gw.pl.persistence.core.Key getLastActivityGrpID();

  gw.pl.persistence.core.Key getLastActivityUserID();

  gw.pl.persistence.core.Key getLastReviewUserID();

  void setLastActivityGrpID(gw.pl.persistence.core.Key value);

  void setLastActivityUserID(gw.pl.persistence.core.Key value);

  void setLastReviewUserID(gw.pl.persistence.core.Key value);
}
