package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ActivityPattern entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ActivityPattern extends Editable, com.elnovio.pl.domain.activity.ActivityPatternPublicMethods {
  EntityTypeReference<ActivityPattern> TYPE = new EntityIntrinsicTypeReference<ActivityPattern>("entity.ActivityPattern");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");

  void getActivityClass();

  java.util.List<ActivityPattern> getCategory();

  void getCommand();

  void getDescription();

  void getDocumentTemplate();

  void getEmailTemplate();

  String getEscBusCalLocPath();

  Object getEscalationBusCalTag();

  Object getEscalationDays();

  Object getEscalationHours();

  Object getEscalationInclDays();

  Object getEscalationStartPt();

  void getPriority();

  Object getSubject();

  String getTargetBusCalLocPath();

  Object getTargetBusCalTag();

  Object getTargetDays();

  Object getTargetHours();

  Object getTargetIncludeDays();

  Object getTargetStartPoint();

  void getType();

  void isMandatory();

  void isRecurring();

  void setEscBusCalLocPath(Object value);

  void setEscalationBusCalTag(Object value);

  void setTargetBusCalLocPath(Object value);

  void setTargetBusCalTag(Object value);

  void setTargetDays(Object value);

  void setTargetHours(Object value);

  void setTargetIncludeDays(Object value);

  void setTargetStartPoint(Object value);
}
