/*
 * Declares the ActivityPattern entity as an interface that inherits retirement and the public
 * activity-pattern methods. It exposes a type reference and an Organization property reference,
 * and reads class, category, templates, priority and the target and escalation timing settings.
 * Setters exist only for the target timing fields and the two escalation business-calendar fields,
 * and each one takes Object.
 */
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
public interface ActivityPattern extends Retireable, com.elnovio.pl.domain.activity.ActivityPatternPublicMethods {
  /**
   * Resolved by the name string "entity.ActivityPattern". ORGANIZATION_PROP is built from it, and
   * interface constants initialize in textual order, so TYPE has to stay declared first.
   */
  EntityTypeReference<ActivityPattern> TYPE = new EntityIntrinsicTypeReference<ActivityPattern>("entity.ActivityPattern");
  /**
   * Organization has a property reference but no accessor in this interface.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");

  typekey.ActivityClass getActivityClass();

  typekey.ActivityCategory getCategory();

  String getCode();

  String getCommand();

  String getDescription();

  String getDocumentTemplate();

  String getEmailTemplate();

  String getEscBusCalLocPath();

  typekey.HolidayTagCode getEscalationBusCalTag();

  /**
   * The result is boxed, so a caller that unboxes a null result gets a NullPointerException.
   */
  Integer getEscalationDays();

  Integer getEscalationHours();

  typekey.IncludeDaysType getEscalationInclDays();

  typekey.StartPointType getEscalationStartPt();

  typekey.Priority getPriority();

  String getSubject();

  String getTargetBusCalLocPath();

  typekey.HolidayTagCode getTargetBusCalTag();

  Integer getTargetDays();

  Integer getTargetHours();

  typekey.IncludeDaysType getTargetIncludeDays();

  typekey.StartPointType getTargetStartPoint();

  typekey.ActivityType getType();

  Boolean isMandatory();

  Boolean isRecurring();

  /**
   * The Object parameter means the compiler checks no value type here; the implementing class
   * decides what a caller may pass.
   */
  void setEscBusCalLocPath(Object value);

  void setEscalationBusCalTag(Object value);

  void setTargetBusCalLocPath(Object value);

  void setTargetBusCalTag(Object value);

  void setTargetDays(Object value);

  void setTargetHours(Object value);

  void setTargetIncludeDays(Object value);

  void setTargetStartPoint(Object value);
}
