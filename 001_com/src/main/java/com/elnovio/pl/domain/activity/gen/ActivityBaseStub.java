/*
 * Gives an activity entity typed access to its stored fields and passes its validation and
 * assignment calls on to helper objects. Three delegate getters each build a helper from this same
 * object, cast to ActivityBase, on first use. Each helper is cached in a private field, so every
 * later call reaches the same instance and whatever state it keeps. Each validation and assignment
 * method here is a one-line pass-through that returns the helper's result and lets its checked
 * exceptions reach the caller unchanged. Field accessors read and write through inherited
 * field-store methods keyed by property constants, and foreign-key references are offered both as
 * raw Key IDs and as resolved beans.
 */
package com.elnovio.pl.domain.activity.gen;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityClass;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.impl.AssignableImpl;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.impl.ValidatableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Priority;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.workflow.Workflow;

/**
 * Abstract proxy for ActivityBase that exposes its fields and delegates extraction,
 * validation and assignment behaviour to lazily created helper implementations.
 */
 public abstract class ActivityBaseStub extends AbstractEditableRetireableBeanProxy implements ActivityBaseStubI 
{
  /**
   * Cached extraction helper. It stays null until getExtractableDelegate is first called, and
   * nothing in this class sets it back to null afterwards.
   */
  private Extractable _extractable;
  /**
   * Cached validation helper used by every validation pass-through below. Once it exists,
   * setValidationResult, getValidationResult, validate and the reject methods all reach this one
   * instance.
   */
  private Validatable _validatable;
  /**
   * Cached assignment helper. Every assignment method goes through it, and so does every accessor
   * for the assigned and previous group, user and queue and for assignment date, status and close
   * date. None of that data is read or written through this proxy's own field store.
   */
  private Assignable _assignable;

  /**
   * The first call wraps this object in an ExtractableImpl and stores it, and later calls return
   * the stored instance. The cast to ActivityBase means a concrete subclass that is not an
   * ActivityBase throws ClassCastException here on first use, not when it is constructed.
   */
  public Extractable getExtractableDelegate(){
    if (null == _extractable){
      _extractable = new ExtractableImpl( (ActivityBase) this );
    }
    return _extractable;
  }

  /**
   * Builds the ValidatableImpl helper the first time it is needed and reuses it afterwards. Every
   * validation method calls this first, so none of them can find a null helper, whichever is
   * called first.
   */
  public Validatable getValidatableDelegate(){
    if (null == _validatable){
      _validatable = new ValidatableImpl( (ActivityBase) this );
    }
    return _validatable;
  }

  /**
   * Returns the result held by the validation helper. A call made before any validation has run
   * still creates the helper first, then returns whatever that new helper reports.
   */
  public gw.api.validation.ValidationResult getValidationResult() {
    return getValidatableDelegate().getValidationResult();
  }

  /**
   * Forwards the four arguments in order with no checks or reordering. Each ValidationLevel is
   * followed by a String, so callers must keep the same pairing the helper expects.
   */
  public void reject(com.elnovio.pl.system.typelist.tl.ValidationLevel param1, java.lang.String param2, com.elnovio.pl.system.typelist.tl.ValidationLevel param3, java.lang.String param4) {
    getValidatableDelegate().reject(param1,param2,param3,param4);
  }

  /**
   * Puts a leading String ahead of the same two level-and-string pairs used by reject. The
   * flow-step form below adds one more trailing String after the pairs.
   */
  public void rejectField(java.lang.String param1, com.elnovio.pl.system.typelist.tl.ValidationLevel param2, java.lang.String param3, com.elnovio.pl.system.typelist.tl.ValidationLevel param4, java.lang.String param5) {
    getValidatableDelegate().rejectField(param1,param2,param3,param4,param5);
  }

  /**
   * Same as rejectField plus a sixth, trailing String argument, passed through in position.
   */
  public void rejectFieldWithFlowStep(java.lang.String param1, com.elnovio.pl.system.typelist.tl.ValidationLevel param2, java.lang.String param3, com.elnovio.pl.system.typelist.tl.ValidationLevel param4, java.lang.String param5, java.lang.String param6) {
    getValidatableDelegate().rejectFieldWithFlowStep(param1,param2,param3,param4,param5,param6);
  }

  /**
   * Leads with a KeyableBean and a String before the two level-and-string pairs. The bean is
   * handed to the helper as is, with no null check here.
   */
  public void rejectSubField(com.elnovio.commons.entity.KeyableBean param1, java.lang.String param2, com.elnovio.pl.system.typelist.tl.ValidationLevel param3, java.lang.String param4, com.elnovio.pl.system.typelist.tl.ValidationLevel param5, java.lang.String param6) {
    getValidatableDelegate().rejectSubField(param1,param2,param3,param4,param5,param6);
  }

  /**
   * Sub-field variant with a trailing seventh String, mirroring how the other flow-step forms
   * extend their base method.
   */
  public void rejectSubFieldWithFlowStep(com.elnovio.commons.entity.KeyableBean param1, java.lang.String param2, com.elnovio.pl.system.typelist.tl.ValidationLevel param3, java.lang.String param4, com.elnovio.pl.system.typelist.tl.ValidationLevel param5, java.lang.String param6, java.lang.String param7) {
    getValidatableDelegate().rejectSubFieldWithFlowStep(param1,param2,param3,param4,param5,param6,param7);
  }

  /**
   * reject plus a fifth, trailing String. The four leading arguments keep the same
   * level-and-string order as reject.
   */
  public void rejectWithFlowStep(com.elnovio.pl.system.typelist.tl.ValidationLevel param1, java.lang.String param2, com.elnovio.pl.system.typelist.tl.ValidationLevel param3, java.lang.String param4, java.lang.String param5) {
    getValidatableDelegate().rejectWithFlowStep(param1,param2,param3,param4,param5);
  }

  /**
   * Replaces the result held by the cached helper. A later getValidationResult reads from that
   * same helper instance.
   */
  public void setValidationResult(gw.api.validation.ValidationResult param1) {
    getValidatableDelegate().setValidationResult(param1);
  }

  /**
   * Runs validation through the helper and returns its result. The only state this proxy itself
   * may gain is the helper created on first use.
   */
  public gw.api.validation.ValidationResult validate() {
    return getValidatableDelegate().validate();
  }

  /**
   * Lazily builds the AssignableImpl helper around this object and caches it. Roughly every method
   * from here to the field accessors depends on this single instance.
   */
  public Assignable getAssignableDelegate(){
    if (null == _assignable){
      _assignable = new AssignableImpl( (ActivityBase) this );
    }
    return _assignable;
  }

  /**
   * Unlike the bean-based overload below, this Key-based form returns nothing and declares
   * NoAssignmentFoundException and IllegalAssignmentException. Both exceptions pass straight
   * through to the caller, so failure shows up as an exception, not a false return.
   */
  public void assign(com.elnovio.commons.entity.Key param1, com.elnovio.commons.entity.Key param2) throws com.elnovio.pl.system.exception.NoAssignmentFoundException, com.elnovio.pl.system.exception.IllegalAssignmentException {
    getAssignableDelegate().assign(param1,param2);
  }

  /**
   * Bean-based counterpart of the Key overload: it reports through the helper's boolean instead of
   * checked exceptions. Java picks between the two by the static types of the arguments.
   */
  public boolean assign(com.elnovio.pl.domain.community.GroupBase param1, com.elnovio.pl.domain.community.UserBase param2) {
    return getAssignableDelegate().assign(param1,param2);
  }

  /**
   * The one-argument form passes just the queue, and the two-argument form below adds a GroupBase.
   * Both return the helper's boolean unchanged.
   */
  public boolean assignActivityToQueue(com.elnovio.pl.domain.assignment.AssignableQueue param1) {
    return getAssignableDelegate().assignActivityToQueue(param1);
  }

  public boolean assignActivityToQueue(com.elnovio.pl.domain.assignment.AssignableQueue param1, com.elnovio.pl.domain.community.GroupBase param2) {
    return getAssignableDelegate().assignActivityToQueue(param1,param2);
  }

  /**
   * The three overloads grow by appending a boolean and then a GroupBase, and each forwards
   * exactly the arguments it received. No default values are filled in by this proxy.
   */
  public boolean assignByUserAttributes(com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria param1) {
    return getAssignableDelegate().assignByUserAttributes(param1);
  }

  public boolean assignByUserAttributes(com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria param1, boolean param2) {
    return getAssignableDelegate().assignByUserAttributes(param1,param2);
  }

  public boolean assignByUserAttributes(com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria param1, boolean param2, com.elnovio.pl.domain.community.GroupBase param3) {
    return getAssignableDelegate().assignByUserAttributes(param1,param2,param3);
  }

  /**
   * Passes the group bean to the helper unchanged; any null handling is left to the helper.
   */
  public boolean assignGroup(com.elnovio.pl.domain.community.GroupBase param1) {
    return getAssignableDelegate().assignGroup(param1);
  }

  /**
   * Forwards only a GroupType, so the choice of group is made entirely by the helper.
   */
  public boolean assignGroupByGroupType(com.elnovio.pl.domain.community.tl.GroupType param1) {
    return getAssignableDelegate().assignGroupByGroupType(param1);
  }

  /**
   * Takes a GroupType, an AddressBase and a boolean. The four-argument overload below appends a
   * GroupBase and otherwise forwards identically.
   */
  public boolean assignGroupByLocation(com.elnovio.pl.domain.community.tl.GroupType param1, com.elnovio.pl.domain.contact.AddressBase param2, boolean param3) {
    return getAssignableDelegate().assignGroupByLocation(param1,param2,param3);
  }

  public boolean assignGroupByLocation(com.elnovio.pl.domain.community.tl.GroupType param1, com.elnovio.pl.domain.contact.AddressBase param2, boolean param3, com.elnovio.pl.domain.community.GroupBase param4) {
    return getAssignableDelegate().assignGroupByLocation(param1,param2,param3,param4);
  }

  /**
   * Round-robin group overloads follow the same pattern as the others: GroupType, then an optional
   * boolean, then an optional GroupBase.
   */
  public boolean assignGroupByRoundRobin(com.elnovio.pl.domain.community.tl.GroupType param1) {
    return getAssignableDelegate().assignGroupByRoundRobin(param1);
  }

  public boolean assignGroupByRoundRobin(com.elnovio.pl.domain.community.tl.GroupType param1, boolean param2) {
    return getAssignableDelegate().assignGroupByRoundRobin(param1,param2);
  }

  public boolean assignGroupByRoundRobin(com.elnovio.pl.domain.community.tl.GroupType param1, boolean param2, com.elnovio.pl.domain.community.GroupBase param3) {
    return getAssignableDelegate().assignGroupByRoundRobin(param1,param2,param3);
  }

  /**
   * Hands a caller-supplied strategy object to the helper together with a GroupBase and a boolean.
   * This proxy neither inspects nor checks the strategy.
   */
  public boolean assignGroupDynamically(gw.api.assignment.DynamicGroupAssignmentStrategy param1, com.elnovio.pl.domain.community.GroupBase param2, boolean param3) {
    return getAssignableDelegate().assignGroupDynamically(param1,param2,param3);
  }

  /**
   * Passes an EditableBean to the helper. The two-argument form adds a GroupBase.
   */
  public boolean assignToCreator(com.elnovio.pl.system.entity.EditableBean param1) {
    return getAssignableDelegate().assignToCreator(param1);
  }

  public boolean assignToCreator(com.elnovio.pl.system.entity.EditableBean param1, com.elnovio.pl.domain.community.GroupBase param2) {
    return getAssignableDelegate().assignToCreator(param1,param2);
  }

  /**
   * No-argument assignment forms like this one depend only on the helper and on this activity,
   * since nothing else is passed in.
   */
  public boolean assignToFNOLQueue() {
    return getAssignableDelegate().assignToFNOLQueue();
  }

  public boolean assignToIssueOwner() {
    return getAssignableDelegate().assignToIssueOwner();
  }

  /**
   * The two assignToQueue forms have different contracts. The no-argument one returns a boolean,
   * while the queue-taking form below returns nothing and declares checked exceptions, so callers
   * must handle each one differently.
   */
  public boolean assignToQueue() {
    return getAssignableDelegate().assignToQueue();
  }

  /**
   * Any NoAssignmentFoundException or IllegalAssignmentException from the helper propagates
   * unchanged, because this proxy catches nothing.
   */
  public void assignToQueue(com.elnovio.pl.domain.assignment.AssignableQueue param1) throws com.elnovio.pl.system.exception.NoAssignmentFoundException, com.elnovio.pl.system.exception.IllegalAssignmentException {
    getAssignableDelegate().assignToQueue(param1);
  }

  /**
   * Forwards the user bean and returns the helper's boolean as is.
   */
  public boolean assignUser(com.elnovio.pl.domain.community.UserBase param1) {
    return getAssignableDelegate().assignUser(param1);
  }

  public boolean assignUserAndDefaultGroup(com.elnovio.pl.domain.community.UserBase param1) {
    return getAssignableDelegate().assignUserAndDefaultGroup(param1);
  }

  /**
   * Location-based user overloads add a boolean and then a GroupBase, one parameter per overload,
   * and all forward directly.
   */
  public boolean assignUserByLocation(com.elnovio.pl.domain.contact.AddressBase param1) {
    return getAssignableDelegate().assignUserByLocation(param1);
  }

  public boolean assignUserByLocation(com.elnovio.pl.domain.contact.AddressBase param1, boolean param2) {
    return getAssignableDelegate().assignUserByLocation(param1,param2);
  }

  public boolean assignUserByLocation(com.elnovio.pl.domain.contact.AddressBase param1, boolean param2, com.elnovio.pl.domain.community.GroupBase param3) {
    return getAssignableDelegate().assignUserByLocation(param1,param2,param3);
  }

  /**
   * Combines an address with attribute criteria and a boolean. The overload below appends a
   * GroupBase.
   */
  public boolean assignUserByLocationAndAttributes(com.elnovio.pl.domain.contact.AddressBase param1, com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria param2, boolean param3) {
    return getAssignableDelegate().assignUserByLocationAndAttributes(param1,param2,param3);
  }

  public boolean assignUserByLocationAndAttributes(com.elnovio.pl.domain.contact.AddressBase param1, com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria param2, boolean param3, com.elnovio.pl.domain.community.GroupBase param4) {
    return getAssignableDelegate().assignUserByLocationAndAttributes(param1,param2,param3,param4);
  }

  /**
   * Exists only in the four-argument form; no shorter overload supplies defaults here.
   */
  public boolean assignUserByLocationUsingProximityAndAttributes(com.elnovio.pl.domain.contact.AddressBase param1, com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria param2, boolean param3, com.elnovio.pl.domain.community.GroupBase param4) {
    return getAssignableDelegate().assignUserByLocationUsingProximityAndAttributes(param1,param2,param3,param4);
  }

  public boolean assignUserByLocationUsingProximitySearch(com.elnovio.pl.domain.contact.AddressBase param1) {
    return getAssignableDelegate().assignUserByLocationUsingProximitySearch(param1);
  }

  public boolean assignUserByLocationUsingProximitySearch(com.elnovio.pl.domain.contact.AddressBase param1, boolean param2) {
    return getAssignableDelegate().assignUserByLocationUsingProximitySearch(param1,param2);
  }

  public boolean assignUserByLocationUsingProximitySearch(com.elnovio.pl.domain.contact.AddressBase param1, boolean param2, com.elnovio.pl.domain.community.GroupBase param3) {
    return getAssignableDelegate().assignUserByLocationUsingProximitySearch(param1,param2,param3);
  }

  /**
   * The overloads of this method mix int and boolean second parameters. Java chooses the overload
   * by the static argument type, so a call with 5 reaches the int form and a call with true
   * reaches the boolean form, and each then forwards unchanged.
   */
  public boolean assignUserByProximityWithSearchCriteria(com.elnovio.pl.domain.community.UserSearchCriteriaBase param1) {
    return getAssignableDelegate().assignUserByProximityWithSearchCriteria(param1);
  }

  public boolean assignUserByProximityWithSearchCriteria(com.elnovio.pl.domain.community.UserSearchCriteriaBase param1, boolean param2) {
    return getAssignableDelegate().assignUserByProximityWithSearchCriteria(param1,param2);
  }

  public boolean assignUserByProximityWithSearchCriteria(com.elnovio.pl.domain.community.UserSearchCriteriaBase param1, int param2) {
    return getAssignableDelegate().assignUserByProximityWithSearchCriteria(param1,param2);
  }

  public boolean assignUserByProximityWithSearchCriteria(com.elnovio.pl.domain.community.UserSearchCriteriaBase param1, int param2, boolean param3) {
    return getAssignableDelegate().assignUserByProximityWithSearchCriteria(param1,param2,param3);
  }

  public boolean assignUserByProximityWithSearchCriteria(com.elnovio.pl.domain.community.UserSearchCriteriaBase param1, int param2, boolean param3, com.elnovio.pl.domain.community.GroupBase param4) {
    return getAssignableDelegate().assignUserByProximityWithSearchCriteria(param1,param2,param3,param4);
  }

  /**
   * The round-robin user overloads run from no arguments up to a boolean plus a GroupBase, each
   * forwarding exactly what it receives.
   */
  public boolean assignUserByRoundRobin() {
    return getAssignableDelegate().assignUserByRoundRobin();
  }

  public boolean assignUserByRoundRobin(boolean param1) {
    return getAssignableDelegate().assignUserByRoundRobin(param1);
  }

  public boolean assignUserByRoundRobin(boolean param1, com.elnovio.pl.domain.community.GroupBase param2) {
    return getAssignableDelegate().assignUserByRoundRobin(param1,param2);
  }

  /**
   * User-level counterpart of assignGroupDynamically. It forwards the strategy, group and flag
   * without checking them.
   */
  public boolean assignUserDynamically(gw.api.assignment.DynamicUserAssignmentStrategy param1, com.elnovio.pl.domain.community.GroupBase param2, boolean param3) {
    return getAssignableDelegate().assignUserDynamically(param1,param2,param3);
  }

  /**
   * The no-argument autoAssign and the group-and-user overload below both return the helper's
   * boolean unchanged.
   */
  public boolean autoAssign() {
    return getAssignableDelegate().autoAssign();
  }

  public boolean autoAssign(com.elnovio.pl.domain.community.GroupBase param1, com.elnovio.pl.domain.community.UserBase param2) {
    return getAssignableDelegate().autoAssign(param1,param2);
  }

  /**
   * Passes another Assignable to the helper. This proxy does not check whether that Assignable is
   * itself.
   */
  public void copyPreviousAssignments(com.elnovio.pl.domain.assignment.Assignable param1) {
    getAssignableDelegate().copyPreviousAssignments(param1);
  }

  /**
   * Returns the criteria object the helper creates. That object can then be passed to the
   * assignByUserAttributes overloads.
   */
  public com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria createUserAttributes() {
    return getAssignableDelegate().createUserAttributes();
  }

  /**
   * finishAssignment, handleAssignmentCommit and handleAssignmentRollback are plain forwards. This
   * proxy enforces no order among them, so any sequencing is up to callers and the helper.
   */
  public void finishAssignment() {
    getAssignableDelegate().finishAssignment();
  }

  /**
   * The result is a raw java.util.List, so element types are unchecked at compile time and callers
   * must cast each element.
   */
  public java.util.List generateAssignmentEvents() {
    return getAssignableDelegate().generateAssignmentEvents();
  }

  /**
   * Returns whatever Assignable the helper reports; this proxy does not put itself in its place.
   */
  public Assignable getCurrentAssignment() {
    return getAssignableDelegate().getCurrentAssignment();
  }

  public void handleAssignmentCommit() {
    getAssignableDelegate().handleAssignmentCommit();
  }

  public void handleAssignmentRollback() {
    getAssignableDelegate().handleAssignmentRollback();
  }

  /**
   * Tests by Key, and the helper decides the answer. No field of this proxy is consulted.
   */
  public boolean isAssignedToUser(com.elnovio.commons.entity.Key param1) {
    return getAssignableDelegate().isAssignedToUser(param1);
  }

  /**
   * Each assigned-by, assigned and previous reference has a bean getter and a Key getter, and both
   * are served by the helper. They are two views that this class does not reconcile itself.
   */
  public UserBase getAssignedByUser() {
    return getAssignableDelegate().getAssignedByUser();
  }

  public com.elnovio.commons.entity.Key getAssignedByUserID() {
    return getAssignableDelegate().getAssignedByUserID();
  }

  public GroupBase getAssignedGroup() {
    return getAssignableDelegate().getAssignedGroup();
  }

  public com.elnovio.commons.entity.Key getAssignedGroupID() {
    return getAssignableDelegate().getAssignedGroupID();
  }

  public AssignableQueue getAssignedQueue() {
    return getAssignableDelegate().getAssignedQueue();
  }

  public com.elnovio.commons.entity.Key getAssignedQueueID() {
    return getAssignableDelegate().getAssignedQueueID();
  }

  public UserBase getAssignedUser() {
    return getAssignableDelegate().getAssignedUser();
  }

  public com.elnovio.commons.entity.Key getAssignedUserID() {
    return getAssignableDelegate().getAssignedUserID();
  }

  /**
   * The assignment date, status and close date also come from the helper rather than from this
   * proxy's field store.
   */
  public java.util.Date getAssignmentDate() {
    return getAssignableDelegate().getAssignmentDate();
  }

  public AssignmentStatus getAssignmentStatus() {
    return getAssignableDelegate().getAssignmentStatus();
  }

  public java.util.Date getCloseDate() {
    return getAssignableDelegate().getCloseDate();
  }

  public GroupBase getPreviousGroup() {
    return getAssignableDelegate().getPreviousGroup();
  }

  public com.elnovio.commons.entity.Key getPreviousGroupID() {
    return getAssignableDelegate().getPreviousGroupID();
  }

  public AssignableQueue getPreviousQueue() {
    return getAssignableDelegate().getPreviousQueue();
  }

  public com.elnovio.commons.entity.Key getPreviousQueueID() {
    return getAssignableDelegate().getPreviousQueueID();
  }

  public UserBase getPreviousUser() {
    return getAssignableDelegate().getPreviousUser();
  }

  public com.elnovio.commons.entity.Key getPreviousUserID() {
    return getAssignableDelegate().getPreviousUserID();
  }

  /**
   * Bean and Key setters are separate pass-throughs. Whether setting one also updates the other is
   * left to the helper, since this class keeps no copy of its own.
   */
  public void setAssignedByUser(com.elnovio.pl.domain.community.UserBase param1) {
    getAssignableDelegate().setAssignedByUser(param1);
  }

  public void setAssignedByUserID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setAssignedByUserID(param1);
  }

  public void setAssignedGroup(com.elnovio.pl.domain.community.GroupBase param1) {
    getAssignableDelegate().setAssignedGroup(param1);
  }

  public void setAssignedGroupID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setAssignedGroupID(param1);
  }

  public void setAssignedQueue(com.elnovio.pl.domain.assignment.AssignableQueue param1) {
    getAssignableDelegate().setAssignedQueue(param1);
  }

  public void setAssignedQueueID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setAssignedQueueID(param1);
  }

  public void setAssignedUser(com.elnovio.pl.domain.community.UserBase param1) {
    getAssignableDelegate().setAssignedUser(param1);
  }

  public void setAssignedUserID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setAssignedUserID(param1);
  }

  /**
   * Forwards the Date as given, with no copy or null check in this proxy.
   */
  public void setAssignmentDate(java.util.Date param1) {
    getAssignableDelegate().setAssignmentDate(param1);
  }

  public void setAssignmentStatus(com.elnovio.pl.domain.community.tl.AssignmentStatus param1) {
    getAssignableDelegate().setAssignmentStatus(param1);
  }

  public void setCloseDate(java.util.Date param1) {
    getAssignableDelegate().setCloseDate(param1);
  }

  public void setPreviousGroup(com.elnovio.pl.domain.community.GroupBase param1) {
    getAssignableDelegate().setPreviousGroup(param1);
  }

  public void setPreviousGroupID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setPreviousGroupID(param1);
  }

  public void setPreviousQueue(com.elnovio.pl.domain.assignment.AssignableQueue param1) {
    getAssignableDelegate().setPreviousQueue(param1);
  }

  public void setPreviousQueueID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setPreviousQueueID(param1);
  }

  public void setPreviousUser(com.elnovio.pl.domain.community.UserBase param1) {
    getAssignableDelegate().setPreviousUser(param1);
  }

  public void setPreviousUserID(com.elnovio.commons.entity.Key param1) {
    getAssignableDelegate().setPreviousUserID(param1);
  }

  /**
   * Plain fields are read through the inherited getFieldValueForCodegen, keyed by the property
   * constant, which is looked up on every call. The cast throws ClassCastException if the stored
   * value has another type.
   */
  public ActivityClass getActivityClass() {
    return (ActivityClass)this.getFieldValueForCodegen(ACTIVITYCLASS_PROP.get());
  }

  public void setActivityClass(ActivityClass value) {
    setFieldValueForCodegen(ACTIVITYCLASS_PROP.get(),value);
  }

  /**
   * Reference fields use getFieldValue instead. The one-argument form is cast to a Key, while the
   * getter below passes true and is cast to the bean. Both use ACTIVITYPATTERN_PROP, so they read
   * one stored property.
   */
  public com.elnovio.commons.entity.Key getActivityPatternID() {
    return (com.elnovio.commons.entity.Key)this.getFieldValue(ACTIVITYPATTERN_PROP.get());
  }

  /**
   * Writes a Key under the same property that setActivityPattern writes a bean to, so the later of
   * the two calls decides what both getters see.
   */
  public void setActivityPatternID( com.elnovio.commons.entity.Key key) {
    setFieldValue(ACTIVITYPATTERN_PROP.get(), key);
  }

  public com.elnovio.pl.domain.activity.ActivityPatternBase getActivityPattern() {
      return (com.elnovio.pl.domain.activity.ActivityPatternBase)this.getFieldValue(ACTIVITYPATTERN_PROP.get(), true);
  }

  /**
   * Passes true, matching the bean getter, which keeps bean writes apart from the Key write above
   * on the inherited store.
   */
  public void setActivityPattern(com.elnovio.pl.domain.activity.ActivityPatternBase action) {
    setFieldValue(ACTIVITYPATTERN_PROP.get(),action, true);
  }

  /**
   * Imported references go through the inherited mergeForeignKeyBean on the same property instead
   * of setFieldValue, so their handling is up to that method and not to the plain setter.
   */
  public void mergeImportedActivityPattern(ActivityPatternBase action)
  {
    mergeForeignKeyBean(ACTIVITYPATTERN_PROP.get(), action);
  }

  public java.lang.String getApprovalIssue() {
    return (java.lang.String)this.getFieldValueForCodegen(APPROVALISSUE_PROP.get());
  }

  public void setApprovalIssue(java.lang.String value) {
    setFieldValueForCodegen(APPROVALISSUE_PROP.get(),value);
  }

  public java.lang.String getApprovalRationale() {
    return (java.lang.String)this.getFieldValueForCodegen(APPROVALRATIONALE_PROP.get());
  }

  public void setApprovalRationale(java.lang.String value) {
    setFieldValueForCodegen(APPROVALRATIONALE_PROP.get(),value);
  }

  /**
   * Returns a boxed Boolean, so a null from the field store passes through unchanged and throws
   * NullPointerException if a caller unboxes it into a boolean.
   */
  public java.lang.Boolean isApproved() {
    return (java.lang.Boolean)this.getFieldValueForCodegen(APPROVED_PROP.get());
  }

  public void setApproved(java.lang.Boolean value) {
    setFieldValueForCodegen(APPROVED_PROP.get(),value);
  }

  public java.lang.Boolean isAutoGenerated() {
    return (java.lang.Boolean)this.getFieldValueForCodegen(AUTOGENERATED_PROP.get());
  }

  public void setAutoGenerated(java.lang.Boolean value) {
    setFieldValueForCodegen(AUTOGENERATED_PROP.get(),value);
  }

  /**
   * Close-user reference follows the same pattern: a Key getter and setter, a bean getter and
   * setter, and an import merge, all on CLOSEUSER_PROP.
   */
  public com.elnovio.commons.entity.Key getCloseUserID() {
    return (com.elnovio.commons.entity.Key)this.getFieldValue(CLOSEUSER_PROP.get());
  }

  public void setCloseUserID( com.elnovio.commons.entity.Key key) {
    setFieldValue(CLOSEUSER_PROP.get(), key);
  }

  public com.elnovio.pl.domain.community.UserBase getCloseUser() {
      return (com.elnovio.pl.domain.community.UserBase)this.getFieldValue(CLOSEUSER_PROP.get(), true);
  }

  public void setCloseUser(com.elnovio.pl.domain.community.UserBase action) {
    setFieldValue(CLOSEUSER_PROP.get(),action, true);
  }

  public void mergeImportedCloseUser(UserBase action)
  {
    mergeForeignKeyBean(CLOSEUSER_PROP.get(), action);
  }

  public java.lang.String getCommand() {
    return (java.lang.String)this.getFieldValueForCodegen(COMMAND_PROP.get());
  }

  public void setCommand(java.lang.String value) {
    setFieldValueForCodegen(COMMAND_PROP.get(),value);
  }

  public java.lang.String getDescription() {
    return (java.lang.String)this.getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(java.lang.String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public java.lang.String getDocumentTemplate() {
    return (java.lang.String)this.getFieldValueForCodegen(DOCUMENTTEMPLATE_PROP.get());
  }

  public void setDocumentTemplate(java.lang.String value) {
    setFieldValueForCodegen(DOCUMENTTEMPLATE_PROP.get(),value);
  }

  public java.lang.String getEmailTemplate() {
    return (java.lang.String)this.getFieldValueForCodegen(EMAILTEMPLATE_PROP.get());
  }

  public void setEmailTemplate(java.lang.String value) {
    setFieldValueForCodegen(EMAILTEMPLATE_PROP.get(),value);
  }

  /**
   * Dates are stored and returned as java.util.Date objects through the field store, with no
   * defensive copy in this class.
   */
  public java.util.Date getEndDate() {
    return (java.util.Date)this.getFieldValueForCodegen(ENDDATE_PROP.get());
  }

  public void setEndDate(java.util.Date value) {
    setFieldValueForCodegen(ENDDATE_PROP.get(),value);
  }

  public java.lang.Boolean isEscalated() {
    return (java.lang.Boolean)this.getFieldValueForCodegen(ESCALATED_PROP.get());
  }

  public void setEscalated(java.lang.Boolean value) {
    setFieldValueForCodegen(ESCALATED_PROP.get(),value);
  }

  public java.util.Date getEscalationDate() {
    return (java.util.Date)this.getFieldValueForCodegen(ESCALATIONDATE_PROP.get());
  }

  public void setEscalationDate(java.util.Date value) {
    setFieldValueForCodegen(ESCALATIONDATE_PROP.get(),value);
  }

  public java.lang.Boolean isExternallyOwned() {
    return (java.lang.Boolean)this.getFieldValueForCodegen(EXTERNALLYOWNED_PROP.get());
  }

  public void setExternallyOwned(java.lang.Boolean value) {
    setFieldValueForCodegen(EXTERNALLYOWNED_PROP.get(),value);
  }

  public java.util.Date getLastViewedDate() {
    return (java.util.Date)this.getFieldValueForCodegen(LASTVIEWEDDATE_PROP.get());
  }

  public void setLastViewedDate(java.util.Date value) {
    setFieldValueForCodegen(LASTVIEWEDDATE_PROP.get(),value);
  }

  /**
   * Boxed Integer, so a null result throws if a caller unboxes it into an int.
   */
  public java.lang.Integer getLoadCommandID() {
    return (java.lang.Integer)this.getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(java.lang.Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(),value);
  }

  public java.lang.String getLogicalName() {
    return (java.lang.String)this.getFieldValueForCodegen(LOGICALNAME_PROP.get());
  }

  public void setLogicalName(java.lang.String value) {
    setFieldValueForCodegen(LOGICALNAME_PROP.get(),value);
  }

  public java.lang.Boolean isMandatory() {
    return (java.lang.Boolean)this.getFieldValueForCodegen(MANDATORY_PROP.get());
  }

  public void setMandatory(java.lang.Boolean value) {
    setFieldValueForCodegen(MANDATORY_PROP.get(),value);
  }

  /**
   * Priority is read back by a cast from the generic field store, so a value of another type would
   * throw ClassCastException here.
   */
  public Priority getPriority() {
    return (Priority)this.getFieldValueForCodegen(PRIORITY_PROP.get());
  }

  public void setPriority(Priority value) {
    setFieldValueForCodegen(PRIORITY_PROP.get(),value);
  }

  public java.lang.Boolean isRecurring() {
    return (java.lang.Boolean)this.getFieldValueForCodegen(RECURRING_PROP.get());
  }

  public void setRecurring(java.lang.Boolean value) {
    setFieldValueForCodegen(RECURRING_PROP.get(),value);
  }

  /**
   * Self-reference: the related activity is another ActivityBase, held under RELATEDACTIVITY_PROP
   * with the same Key and bean pair as the other references.
   */
  public com.elnovio.commons.entity.Key getRelatedActivityID() {
    return (com.elnovio.commons.entity.Key)this.getFieldValue(RELATEDACTIVITY_PROP.get());
  }

  public void setRelatedActivityID( com.elnovio.commons.entity.Key key) {
    setFieldValue(RELATEDACTIVITY_PROP.get(), key);
  }

  public ActivityBase getRelatedActivity() {
      return (ActivityBase)this.getFieldValue(RELATEDACTIVITY_PROP.get(), true);
  }

  public void setRelatedActivity(ActivityBase action) {
    setFieldValue(RELATEDACTIVITY_PROP.get(),action, true);
  }

  public void mergeImportedRelatedActivity(ActivityBase action)
  {
    mergeForeignKeyBean(RELATEDACTIVITY_PROP.get(), action);
  }

  public java.lang.String getShortSubject() {
    return (java.lang.String)this.getFieldValueForCodegen(SHORTSUBJECT_PROP.get());
  }

  public void setShortSubject(java.lang.String value) {
    setFieldValueForCodegen(SHORTSUBJECT_PROP.get(),value);
  }

  /**
   * Stored status field, read and written through the field store like the other plain fields, not
   * through the assignment helper's status.
   */
  public ActivityStatus getStatus() {
    return (ActivityStatus)this.getFieldValueForCodegen(STATUS_PROP.get());
  }

  public void setStatus(ActivityStatus value) {
    setFieldValueForCodegen(STATUS_PROP.get(),value);
  }

  public java.lang.String getSubject() {
    return (java.lang.String)this.getFieldValueForCodegen(SUBJECT_PROP.get());
  }

  public void setSubject(java.lang.String value) {
    setFieldValueForCodegen(SUBJECT_PROP.get(),value);
  }

  public java.util.Date getTargetDate() {
    return (java.util.Date)this.getFieldValueForCodegen(TARGETDATE_PROP.get());
  }

  public void setTargetDate(java.util.Date value) {
    setFieldValueForCodegen(TARGETDATE_PROP.get(),value);
  }

  public ActivityType getType() {
    return (ActivityType)this.getFieldValueForCodegen(TYPE_PROP.get());
  }

  public void setType(ActivityType value) {
    setFieldValueForCodegen(TYPE_PROP.get(),value);
  }

  /**
   * This level is read from the field store; the validation helper's result is held separately and
   * reached through getValidationResult.
   */
  public ValidationLevel getValidationLevel() {
    return (ValidationLevel)this.getFieldValueForCodegen(VALIDATIONLEVEL_PROP.get());
  }

  public void setValidationLevel(ValidationLevel value) {
    setFieldValueForCodegen(VALIDATIONLEVEL_PROP.get(),value);
  }

  /**
   * The workflow reference has a Key getter but no Key setter in this class, so code here changes
   * it only through setWorkflow or mergeImportedWorkflow.
   */
  public com.elnovio.commons.entity.Key getWorkflowID() {
    return (com.elnovio.commons.entity.Key)this.getFieldValue(WORKFLOW_PROP.get());
  }

  public com.elnovio.pl.system.workflow.Workflow getWorkflow() {
      return (com.elnovio.pl.system.workflow.Workflow)this.getFieldValue(WORKFLOW_PROP.get(), true);
  }

  public void setWorkflow(com.elnovio.pl.system.workflow.Workflow action) {
    setFieldValue(WORKFLOW_PROP.get(),action, true);
  }

  /**
   * Merges an imported workflow bean into WORKFLOW_PROP through the inherited mergeForeignKeyBean,
   * as the other import merges do for their properties.
   */
  public void mergeImportedWorkflow(Workflow action)
  {
    mergeForeignKeyBean(WORKFLOW_PROP.get(), action);
  }

}
