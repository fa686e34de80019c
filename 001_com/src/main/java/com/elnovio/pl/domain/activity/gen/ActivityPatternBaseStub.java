/*
 * Gives the activity pattern entity typed getters and setters over an untyped field store. Each
 * property accessor passes a descriptor constant from ActivityPatternBaseStubI to
 * getFieldValueForCodegen or setFieldValueForCodegen in the inherited proxy base, and getters cast
 * what they read back to the declared type. Organization reads and writes take a separate path:
 * they are forwarded to a lazily built IDecentralizedAdminEntityImpl, which receives this entity
 * as its constructor argument. The class is abstract, so a concrete subclass supplies whatever the
 * base and interface still require.
 */
package com.elnovio.pl.domain.activity.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.domain.admin.impl.IDecentralizedAdminEntityImpl;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

/**
 * Keeps no per-property fields of its own; property state is read and written through the base
 * class methods, keyed by the interface's descriptor constants.
 */
public abstract class ActivityPatternBaseStub extends AbstractEditableRetireableBeanProxy implements ActivityPatternBaseStubI{
  /**
   * Holds the organization delegate. It stays null until the first organization accessor or direct
   * delegate request, so an entity that never touches its organization never builds one.
   */
  private IDecentralizedAdminEntity _iDecentralizedAdminEntity;
  /**
   * Builds the delegate on the first call and returns that same instance on later calls. Any
   * organization state the delegate keeps is therefore shared by all four organization accessors
   * of this entity.
   */
  public IDecentralizedAdminEntity getIDecentralizedAdminEntityDelegate() {
    if (_iDecentralizedAdminEntity == null) {
      // Passing this gives the delegate its owning entity. The field is never reset here, so the
      // delegate is not replaced once built.
      _iDecentralizedAdminEntity = new IDecentralizedAdminEntityImpl(this);
    }
    return _iDecentralizedAdminEntity;
  }
  /**
   * The organization reference and its ID are answered by the delegate, not by the field store
   * used for the other properties; how the two values relate is up to the delegate.
   */
  public OrganizationBase getOrganization() {
    return getIDecentralizedAdminEntityDelegate().getOrganization();
  }
  public Key getOrganizationID() {
    return getIDecentralizedAdminEntityDelegate().getOrganizationID();
  }

  /**
   * Setting either the organization or its ID goes to the delegate, and the call creates the
   * delegate if no getter has run yet.
   */
  public void setOrganization(OrganizationBase x) {
    getIDecentralizedAdminEntityDelegate().setOrganization(x);
  }
  public void setOrganizationID(Key x) {
    getIDecentralizedAdminEntityDelegate().setOrganizationID(x);
  }

    /**
     * Reads the field keyed by ACTIVITYCLASS_PROP and casts it. A stored value of another type
     * throws ClassCastException here, not at the setter. Every getter below follows this pattern
     * with its own descriptor.
     */
    public com.elnovio.pl.domain.activity.tl.ActivityClass getActivityClass(){
        return (com.elnovio.pl.domain.activity.tl.ActivityClass) getFieldValueForCodegen(ACTIVITYCLASS_PROP.get());        }

    /**
     * Writes through the same descriptor the getter reads, so the getter and setter for one
     * property key on the same field. If a descriptor is renamed, both must change together.
     */
    public void setActivityClass(com.elnovio.pl.domain.activity.tl.ActivityClass value){
        setFieldValueForCodegen(ACTIVITYCLASS_PROP.get(), value);        }

    /**
     * Returns the Boolean wrapper, so a caller that unboxes it into a boolean gets a
     * NullPointerException whenever the stored value is null. The same holds for isMandatory and
     * isRecurring.
     */
    public java.lang.Boolean isAutomatedOnly(){
        return (java.lang.Boolean) getFieldValueForCodegen(AUTOMATEDONLY_PROP.get());        }

    public void setAutomatedOnly(java.lang.Boolean value){
        setFieldValueForCodegen(AUTOMATEDONLY_PROP.get(), value);        }

    public com.elnovio.pl.domain.activity.tl.ActivityCategory getCategory(){
        return (com.elnovio.pl.domain.activity.tl.ActivityCategory) getFieldValueForCodegen(CATEGORY_PROP.get());        }

    public void setCategory(com.elnovio.pl.domain.activity.tl.ActivityCategory value){
        setFieldValueForCodegen(CATEGORY_PROP.get(), value);        }

    public java.lang.String getCode(){
        return (java.lang.String) getFieldValueForCodegen(CODE_PROP.get());        }

    public void setCode(java.lang.String value){
        setFieldValueForCodegen(CODE_PROP.get(), value);        }

    public java.lang.String getCommand(){
        return (java.lang.String) getFieldValueForCodegen(COMMAND_PROP.get());        }

    public void setCommand(java.lang.String value){
        setFieldValueForCodegen(COMMAND_PROP.get(), value);        }

    public java.lang.String getDescription(){
        return (java.lang.String) getFieldValueForCodegen(DESCRIPTION_PROP.get());        }

    public void setDescription(java.lang.String value){
        setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);        }

    public java.lang.String getDocumentTemplate(){
        return (java.lang.String) getFieldValueForCodegen(DOCUMENTTEMPLATE_PROP.get());        }

    public void setDocumentTemplate(java.lang.String value){
        setFieldValueForCodegen(DOCUMENTTEMPLATE_PROP.get(), value);        }

    public java.lang.String getEmailTemplate(){
        return (java.lang.String) getFieldValueForCodegen(EMAILTEMPLATE_PROP.get());        }

    public void setEmailTemplate(java.lang.String value){
        setFieldValueForCodegen(EMAILTEMPLATE_PROP.get(), value);        }

    public java.lang.String getEscBusCalLocPath(){
        return (java.lang.String) getFieldValueForCodegen(ESCBUSCALLOCPATH_PROP.get());        }

    public void setEscBusCalLocPath(java.lang.String value){
        setFieldValueForCodegen(ESCBUSCALLOCPATH_PROP.get(), value);        }

    public com.elnovio.pl.domain.calendar.tl.HolidayTagCode getEscalationBusCalTag(){
        return (com.elnovio.pl.domain.calendar.tl.HolidayTagCode) getFieldValueForCodegen(ESCALATIONBUSCALTAG_PROP.get());        }

    public void setEscalationBusCalTag(com.elnovio.pl.domain.calendar.tl.HolidayTagCode value){
        setFieldValueForCodegen(ESCALATIONBUSCALTAG_PROP.get(), value);        }

    /**
     * Days and hours are separate Integer fields, each with its own descriptor. Nothing here
     * combines them, so setting 2 days and 4 hours makes two independent writes.
     */
    public java.lang.Integer getEscalationDays(){
        return (java.lang.Integer) getFieldValueForCodegen(ESCALATIONDAYS_PROP.get());        }

    public void setEscalationDays(java.lang.Integer value){
        setFieldValueForCodegen(ESCALATIONDAYS_PROP.get(), value);        }

    public java.lang.Integer getEscalationHours(){
        return (java.lang.Integer) getFieldValueForCodegen(ESCALATIONHOURS_PROP.get());        }

    public void setEscalationHours(java.lang.Integer value){
        setFieldValueForCodegen(ESCALATIONHOURS_PROP.get(), value);        }

    public com.elnovio.pl.domain.activity.tl.IncludeDaysType getEscalationInclDays(){
        return (com.elnovio.pl.domain.activity.tl.IncludeDaysType) getFieldValueForCodegen(ESCALATIONINCLDAYS_PROP.get());        }

    public void setEscalationInclDays(com.elnovio.pl.domain.activity.tl.IncludeDaysType value){
        setFieldValueForCodegen(ESCALATIONINCLDAYS_PROP.get(), value);        }

    public com.elnovio.pl.domain.activity.tl.StartPointType getEscalationStartPt(){
        return (com.elnovio.pl.domain.activity.tl.StartPointType) getFieldValueForCodegen(ESCALATIONSTARTPT_PROP.get());        }

    public void setEscalationStartPt(com.elnovio.pl.domain.activity.tl.StartPointType value){
        setFieldValueForCodegen(ESCALATIONSTARTPT_PROP.get(), value);        }

    public java.lang.Integer getLoadCommandID(){
        return (java.lang.Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());        }

    /**
     * This setter is declared only here and not in ActivityPatternBaseStubI. Code holding the
     * interface type can read LoadCommandID, but it must hold this class or a subclass to write
     * it.
     */
    public void setLoadCommandID(java.lang.Integer value) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);        }

    public java.lang.Boolean isMandatory(){
        return (java.lang.Boolean) getFieldValueForCodegen(MANDATORY_PROP.get());        }

    public void setMandatory(java.lang.Boolean value){
        setFieldValueForCodegen(MANDATORY_PROP.get(), value);        }

    public com.elnovio.pl.system.typelist.tl.Priority getPriority(){
        return (com.elnovio.pl.system.typelist.tl.Priority) getFieldValueForCodegen(PRIORITY_PROP.get());        }

    public void setPriority(com.elnovio.pl.system.typelist.tl.Priority value){
        setFieldValueForCodegen(PRIORITY_PROP.get(), value);        }

    public java.lang.Boolean isRecurring(){
        return (java.lang.Boolean) getFieldValueForCodegen(RECURRING_PROP.get());        }

    public void setRecurring(java.lang.Boolean value){
        setFieldValueForCodegen(RECURRING_PROP.get(), value);        }

    public java.lang.String getShortSubject(){
        return (java.lang.String) getFieldValueForCodegen(SHORTSUBJECT_PROP.get());        }

    public void setShortSubject(java.lang.String value){
        setFieldValueForCodegen(SHORTSUBJECT_PROP.get(), value);        }

    public java.lang.String getSubject(){
        return (java.lang.String) getFieldValueForCodegen(SUBJECT_PROP.get());        }

    public void setSubject(java.lang.String value){
        setFieldValueForCodegen(SUBJECT_PROP.get(), value);        }

    /**
     * The target accessors from here through getTargetStartPoint mirror the escalation accessors
     * above field for field. Each uses its own descriptor, so writing one group leaves the other
     * untouched.
     */
    public java.lang.String getTargetBusCalLocPath(){
        return (java.lang.String) getFieldValueForCodegen(TARGETBUSCALLOCPATH_PROP.get());        }

    public void setTargetBusCalLocPath(java.lang.String value){
        setFieldValueForCodegen(TARGETBUSCALLOCPATH_PROP.get(), value);        }

    public com.elnovio.pl.domain.calendar.tl.HolidayTagCode getTargetBusCalTag(){
        return (com.elnovio.pl.domain.calendar.tl.HolidayTagCode) getFieldValueForCodegen(TARGETBUSCALTAG_PROP.get());        }

    public void setTargetBusCalTag(com.elnovio.pl.domain.calendar.tl.HolidayTagCode value){
        setFieldValueForCodegen(TARGETBUSCALTAG_PROP.get(), value);        }

    public java.lang.Integer getTargetDays(){
        return (java.lang.Integer) getFieldValueForCodegen(TARGETDAYS_PROP.get());        }

    public void setTargetDays(java.lang.Integer value){
        setFieldValueForCodegen(TARGETDAYS_PROP.get(), value);        }

    public java.lang.Integer getTargetHours(){
        return (java.lang.Integer) getFieldValueForCodegen(TARGETHOURS_PROP.get());        }

    public void setTargetHours(java.lang.Integer value){
        setFieldValueForCodegen(TARGETHOURS_PROP.get(), value);        }

    public com.elnovio.pl.domain.activity.tl.IncludeDaysType getTargetIncludeDays(){
        return (com.elnovio.pl.domain.activity.tl.IncludeDaysType) getFieldValueForCodegen(TARGETINCLUDEDAYS_PROP.get());        }

    public void setTargetIncludeDays(com.elnovio.pl.domain.activity.tl.IncludeDaysType value){
        setFieldValueForCodegen(TARGETINCLUDEDAYS_PROP.get(), value);        }

    public com.elnovio.pl.domain.activity.tl.StartPointType getTargetStartPoint(){
        return (com.elnovio.pl.domain.activity.tl.StartPointType) getFieldValueForCodegen(TARGETSTARTPOINT_PROP.get());        }

    public void setTargetStartPoint(com.elnovio.pl.domain.activity.tl.StartPointType value){
        setFieldValueForCodegen(TARGETSTARTPOINT_PROP.get(), value);        }

    /**
     * Type reads TYPE_PROP, whose property name is "Type". This is distinct from the interface
     * constant TYPE, which names the entity rather than a field.
     */
    public com.elnovio.pl.domain.activity.tl.ActivityType getType(){
        return (com.elnovio.pl.domain.activity.tl.ActivityType) getFieldValueForCodegen(TYPE_PROP.get());        }

    public void setType(com.elnovio.pl.domain.activity.tl.ActivityType value){
        setFieldValueForCodegen(TYPE_PROP.get(), value);        }

}
