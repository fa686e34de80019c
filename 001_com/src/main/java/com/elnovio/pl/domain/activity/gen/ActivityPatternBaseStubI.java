/*
 * Declares the activity pattern entity's contract: one entity type reference, a descriptor
 * constant per property built from it, and typed getter and setter pairs. ActivityPatternBaseStub
 * passes these constants to key its field store calls, so the name string in each descriptor
 * decides which field a getter or setter touches. Descriptors come in three kinds. Typekey
 * descriptors cover the values typed from the tl packages. Column descriptors cover String,
 * Integer and Boolean values plus CreateTime, UpdateTime, BeanVersion and ID. Link descriptors
 * cover CreateUser and UpdateUser.
 */
package com.elnovio.pl.domain.activity.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

/**
 * The annotation and TYPE both carry the entity name "entity.ActivityPattern", and changing one
 * without the other leaves them naming different entities. The interface also extends
 * IDecentralizedAdminEntity; ActivityPatternBaseStub answers its organization accessors through a
 * delegate.
 */
@EntityName(name = "entity.ActivityPattern")
public interface ActivityPatternBaseStubI extends EditableRetireableBean, IDecentralizedAdminEntity {
    /**
     * Interface fields are implicitly public, static and final, so these are set once when the
     * interface is initialized and shared by every entity instance. TYPE must stay above the
     * descriptors: they are initialized in textual order, each passes TYPE, and Java rejects a
     * forward reference by simple name in an initializer.
     */
    static EntityIntrinsicTypeReference<ActivityPatternBase> TYPE = new EntityIntrinsicTypeReference<ActivityPatternBase>("entity.ActivityPattern");
    /**
     * The string argument is the property name the descriptor looks up under TYPE. It must match
     * the entity's property exactly, since ActivityPatternBaseStub passes no other name to the
     * field store.
     */
    static TypekeyPropertyInfoCache ACTIVITYCLASS_PROP = new TypekeyPropertyInfoCache(TYPE,"ActivityClass");
    static ColumnPropertyInfoCache AUTOMATEDONLY_PROP = new ColumnPropertyInfoCache(TYPE,"AutomatedOnly");
    /**
     * BeanVersion, CreateTime, CreateUser, ID, UpdateTime and UpdateUser have descriptors here but
     * no accessor declared in this interface.
     */
    static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE,"BeanVersion");
    static TypekeyPropertyInfoCache CATEGORY_PROP = new TypekeyPropertyInfoCache(TYPE,"Category");
    static ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE,"Code");
    static ColumnPropertyInfoCache COMMAND_PROP = new ColumnPropertyInfoCache(TYPE,"Command");
    static ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE,"CreateTime");
    /**
     * CreateUser and UpdateUser are the only two link descriptors in this interface.
     */
    static LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE,"CreateUser");
    static ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE,"Description");
    static ColumnPropertyInfoCache DOCUMENTTEMPLATE_PROP = new ColumnPropertyInfoCache(TYPE,"DocumentTemplate");
    static ColumnPropertyInfoCache EMAILTEMPLATE_PROP = new ColumnPropertyInfoCache(TYPE,"EmailTemplate");
    static ColumnPropertyInfoCache ESCBUSCALLOCPATH_PROP = new ColumnPropertyInfoCache(TYPE,"EscBusCalLocPath");
    static TypekeyPropertyInfoCache ESCALATIONBUSCALTAG_PROP = new TypekeyPropertyInfoCache(TYPE,"EscalationBusCalTag");
    static ColumnPropertyInfoCache ESCALATIONDAYS_PROP = new ColumnPropertyInfoCache(TYPE,"EscalationDays");
    static ColumnPropertyInfoCache ESCALATIONHOURS_PROP = new ColumnPropertyInfoCache(TYPE,"EscalationHours");
    static TypekeyPropertyInfoCache ESCALATIONINCLDAYS_PROP = new TypekeyPropertyInfoCache(TYPE,"EscalationInclDays");
    static TypekeyPropertyInfoCache ESCALATIONSTARTPT_PROP = new TypekeyPropertyInfoCache(TYPE,"EscalationStartPt");
    static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE,"ID");
    static ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE,"LoadCommandID");
    static ColumnPropertyInfoCache MANDATORY_PROP = new ColumnPropertyInfoCache(TYPE,"Mandatory");
    static TypekeyPropertyInfoCache PRIORITY_PROP = new TypekeyPropertyInfoCache(TYPE,"Priority");
    static ColumnPropertyInfoCache RECURRING_PROP = new ColumnPropertyInfoCache(TYPE,"Recurring");
    static ColumnPropertyInfoCache SHORTSUBJECT_PROP = new ColumnPropertyInfoCache(TYPE,"ShortSubject");
    static ColumnPropertyInfoCache SUBJECT_PROP = new ColumnPropertyInfoCache(TYPE,"Subject");
    static ColumnPropertyInfoCache TARGETBUSCALLOCPATH_PROP = new ColumnPropertyInfoCache(TYPE,"TargetBusCalLocPath");
    static TypekeyPropertyInfoCache TARGETBUSCALTAG_PROP = new TypekeyPropertyInfoCache(TYPE,"TargetBusCalTag");
    static ColumnPropertyInfoCache TARGETDAYS_PROP = new ColumnPropertyInfoCache(TYPE,"TargetDays");
    static ColumnPropertyInfoCache TARGETHOURS_PROP = new ColumnPropertyInfoCache(TYPE,"TargetHours");
    static TypekeyPropertyInfoCache TARGETINCLUDEDAYS_PROP = new TypekeyPropertyInfoCache(TYPE,"TargetIncludeDays");
    static TypekeyPropertyInfoCache TARGETSTARTPOINT_PROP = new TypekeyPropertyInfoCache(TYPE,"TargetStartPoint");
    static TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE,"Type");
    static ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE,"UpdateTime");
    static LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE,"UpdateUser");

    /**
     * Each getter's return type equals its setter's parameter type, and ActivityPatternBaseStub
     * casts reads to exactly that type.
     */
    public com.elnovio.pl.domain.activity.tl.ActivityClass getActivityClass();
    public void setActivityClass(com.elnovio.pl.domain.activity.tl.ActivityClass value);

    /**
     * Boolean properties pair an is-prefixed getter with a set-prefixed setter and use the wrapper
     * type, so a null can pass through where a primitive could not.
     */
    public java.lang.Boolean isAutomatedOnly();
    public void setAutomatedOnly(java.lang.Boolean value);

    public com.elnovio.pl.domain.activity.tl.ActivityCategory getCategory();
    public void setCategory(com.elnovio.pl.domain.activity.tl.ActivityCategory value);

    public java.lang.String getCode();
    public void setCode(java.lang.String value);

    public java.lang.String getCommand();
    public void setCommand(java.lang.String value);

    public java.lang.String getDescription();
    public void setDescription(java.lang.String value);

    public java.lang.String getDocumentTemplate();
    public void setDocumentTemplate(java.lang.String value);

    public java.lang.String getEmailTemplate();
    public void setEmailTemplate(java.lang.String value);

    public java.lang.String getEscBusCalLocPath();
    public void setEscBusCalLocPath(java.lang.String value);

    public com.elnovio.pl.domain.calendar.tl.HolidayTagCode getEscalationBusCalTag();
    public void setEscalationBusCalTag(com.elnovio.pl.domain.calendar.tl.HolidayTagCode value);

    public java.lang.Integer getEscalationDays();
    public void setEscalationDays(java.lang.Integer value);

    public java.lang.Integer getEscalationHours();
    public void setEscalationHours(java.lang.Integer value);

    public com.elnovio.pl.domain.activity.tl.IncludeDaysType getEscalationInclDays();
    public void setEscalationInclDays(com.elnovio.pl.domain.activity.tl.IncludeDaysType value);

    public com.elnovio.pl.domain.activity.tl.StartPointType getEscalationStartPt();
    public void setEscalationStartPt(com.elnovio.pl.domain.activity.tl.StartPointType value);

    /**
     * Only the getter is declared for LoadCommandID; the setter exists on ActivityPatternBaseStub
     * but is not part of this contract.
     */
    public java.lang.Integer getLoadCommandID();

    public java.lang.Boolean isMandatory();
    public void setMandatory(java.lang.Boolean value);

    public com.elnovio.pl.system.typelist.tl.Priority getPriority();
    public void setPriority(com.elnovio.pl.system.typelist.tl.Priority value);

    public java.lang.Boolean isRecurring();
    public void setRecurring(java.lang.Boolean value);

    public java.lang.String getShortSubject();
    public void setShortSubject(java.lang.String value);

    public java.lang.String getSubject();
    public void setSubject(java.lang.String value);

    /**
     * The target properties match the escalation ones above in type, pair by pair: String,
     * HolidayTagCode, two Integers, IncludeDaysType and StartPointType.
     */
    public java.lang.String getTargetBusCalLocPath();
    public void setTargetBusCalLocPath(java.lang.String value);

    public com.elnovio.pl.domain.calendar.tl.HolidayTagCode getTargetBusCalTag();
    public void setTargetBusCalTag(com.elnovio.pl.domain.calendar.tl.HolidayTagCode value);

    public java.lang.Integer getTargetDays();
    public void setTargetDays(java.lang.Integer value);

    public java.lang.Integer getTargetHours();
    public void setTargetHours(java.lang.Integer value);

    public com.elnovio.pl.domain.activity.tl.IncludeDaysType getTargetIncludeDays();
    public void setTargetIncludeDays(com.elnovio.pl.domain.activity.tl.IncludeDaysType value);

    public com.elnovio.pl.domain.activity.tl.StartPointType getTargetStartPoint();
    public void setTargetStartPoint(com.elnovio.pl.domain.activity.tl.StartPointType value);

    /**
     * To add a property here, also add its descriptor above. ActivityPatternBaseStub keys each
     * accessor on a descriptor, so it needs an accessor pair that uses the new one; otherwise
     * concrete subclasses must supply the methods.
     */
    public com.elnovio.pl.domain.activity.tl.ActivityType getType();
    public void setType(com.elnovio.pl.domain.activity.tl.ActivityType value);

}
