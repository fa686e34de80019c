package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.impl.ValidatableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;

/**
 * Represents a Group of Users.
 */
public abstract class GroupBaseStub extends AbstractEditableRetireableBeanProxy
      implements GroupBaseStubI {
  /**
   * Validation delegate. It stays null until getValidatableDelegate first builds it, so read it
   * only through that method.
   */
  private Validatable _validatable;

  /**
   * Builds the ValidatableImpl around this bean on first call and returns that same instance
   * afterwards. A result stored by setValidationResult is therefore the one later
   * getValidationResult and reject calls work against.
   */
  public Validatable getValidatableDelegate() {
    if (_validatable == null) {
      _validatable = new ValidatableImpl(this);
    }
    return _validatable;
  }

  /**
   * Every Validatable method from here down forwards unchanged to the one shared delegate. This
   * class holds no validation state of its own.
   */
  @Override
  public ValidationResult getValidationResult() {
    return getValidatableDelegate().getValidationResult();
  }

  @Override
  public void reject(ValidationLevel vl, String iMessage, ValidationLevel oMessage, String oMessageKey) {
    getValidatableDelegate().reject(vl, iMessage, oMessage, oMessageKey);
  }

  @Override
  public void rejectField(String field, ValidationLevel vl, String iMessage, ValidationLevel oMessage, String oMessageKey) {
    getValidatableDelegate().rejectField(field, vl, iMessage, oMessage, oMessageKey);
  }

  @Override
  public void rejectFieldWithFlowStep(String field, ValidationLevel vl, String iMessage, ValidationLevel oMessage, String oMessageKey, String flowStep) {
    getValidatableDelegate().rejectFieldWithFlowStep(field, vl, iMessage, oMessage, oMessageKey, flowStep);
  }

  @Override
  public void rejectSubField(KeyableBean bean, String field, ValidationLevel vl, String iMessage, ValidationLevel oMessage, String oMessageKey) {
    getValidatableDelegate().rejectSubField(bean, field, vl, iMessage, oMessage, oMessageKey);
  }

  @Override
  public void rejectSubFieldWithFlowStep(KeyableBean bean, String field, ValidationLevel vl, String iMessage, ValidationLevel oMessage, String oMessageKey, String flowStep) {
    getValidatableDelegate().rejectSubFieldWithFlowStep(bean, field, vl, iMessage, oMessage, oMessageKey, flowStep);
  }

  @Override
  public void rejectWithFlowStep(ValidationLevel vl, String iMessage, ValidationLevel oMessage, String oMessageKey, String flowStep) {
    getValidatableDelegate().rejectWithFlowStep(vl, iMessage, oMessage, oMessageKey, flowStep);
  }

  @Override
  public void setValidationResult(ValidationResult result) {
    getValidatableDelegate().setValidationResult(result);
  }

  @Override
  public ValidationResult validate() {
    return getValidatableDelegate().validate();
  }


  /**
   * The Assignable Queues associated with this Group.
   */
  @Override
  public AssignableQueue[] getAssignableQueues() {
    // The cast throws ClassCastException if the AssignableQueues property holds an array of any
    // other runtime type.
    return (AssignableQueue[]) getFieldValue(ASSIGNABLEQUEUES_PROP.get());
  }

  /**
   * The Assignable Queues associated with this Group.
   */
  @Override
  public void addToAssignableQueues(AssignableQueue element) {
    addArrayElement(ASSIGNABLEQUEUES_PROP.get(), element);
  }

  /**
   * The Assignable Queues associated with this Group.
   */
  @Override
  public void removeFromAssignableQueues(Key elementID) {
    // Resolves the key to a bean through this bean's bundle, then removes it exactly as the
    // overload taking the element does.
    removeArrayElement(ASSIGNABLEQUEUES_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * The Assignable Queues associated with this Group.
   */
  @Override
  public void removeFromAssignableQueues(AssignableQueue element) {
    removeArrayElement(ASSIGNABLEQUEUES_PROP.get(), element);
  }

  /**
   * The type of group
   */
  @Override
  public GroupType getGroupType() {
    // Column and typekey values are read and written through getFieldValueForCodegen. Link and
    // array properties in this class use getFieldValue instead.
    return (GroupType) getFieldValueForCodegen(GROUPTYPE_PROP.get());
  }

  /**
   * The type of group
   */
  @Override
  public void setGroupType(GroupType value) {
    setFieldValueForCodegen(GROUPTYPE_PROP.get(), value);
  }

  /**
   * Load factor by group (?)
   */
  @Override
  public Integer getLoadFactor() {
    // The type is a boxed Integer, so callers that unbox it must allow for null.
    return (Integer) getFieldValueForCodegen(LOADFACTOR_PROP.get());
  }

  /**
   * Load factor by group (?)
   */
  @Override
  public void setLoadFactor(Integer value) {
    setFieldValueForCodegen(LOADFACTOR_PROP.get(), value);
  }

  /**
   * Group name
   */
  @Override
  public String getName() {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }

  /**
   * Group name
   */
  @Override
  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  @Override
  public Key getOrganizationID() {
    // The ID and bean accessors for Organization share ORGANIZATION_PROP. The one-argument
    // getFieldValue yields the Key; passing true yields the bean. Setting either form changes the
    // same link.
    return (Key) getFieldValue(ORGANIZATION_PROP.get());
  }

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  @Override
  public void setOrganizationID( Key value ) {
    setFieldValue(ORGANIZATION_PROP.get(), value);
  }

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  @Override
  public OrganizationBase getOrganization() {
    // Passing true asks for the referenced bean rather than its key. The cast assumes the link
    // points at an OrganizationBase.
    return (OrganizationBase) getFieldValue(ORGANIZATION_PROP.get(), true);
  }

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  @Override
  public void setOrganization( OrganizationBase value ) {
    setFieldValue(ORGANIZATION_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedOrganization( OrganizationBase value ) {
    // Brings an imported Organization in through mergeForeignKeyBean on the same link that
    // setOrganization writes, rather than assigning it directly.
    mergeForeignKeyBean( ORGANIZATION_PROP.get(), value );
  }

  /**
   * Foreign key to the parent group to which this group belongs.
   */
  @Override
  public Key getParentID() {
    return (Key) getFieldValue(PARENT_PROP.get());
  }

  /**
   * Foreign key to the parent group to which this group belongs.
   */
  @Override
  public void setParentID( Key value ) {
    setFieldValue(PARENT_PROP.get(), value);
  }

  /**
   * Foreign key to the parent group to which this group belongs.
   */
  @Override
  public GroupBase getParent() {
    // Parent is typed GroupBase, so a group refers to another group through this link.
    return (GroupBase) getFieldValue(PARENT_PROP.get(), true);
  }

  /**
   * Foreign key to the parent group to which this group belongs.
   */
  @Override
  public void setParent( GroupBase value ) {
    setFieldValue(PARENT_PROP.get(), value, true);
  }

  public void mergeImportedParent( GroupBase value ) {
    mergeForeignKeyBean( PARENT_PROP.get(), value );
  }

  /**
   * The regions associated with this group
   */
  @Override
  public GroupRegion[] getRegions() {
    return (GroupRegion[]) getFieldValue(REGIONS_PROP.get());
  }

  /**
   * The regions associated with this group
   */
  @Override
  public void addToRegions(GroupRegion element) {
    addArrayElement(REGIONS_PROP.get(), element);
  }

  /**
   * The regions associated with this group
   */
  @Override
  public void removeFromRegions(Key elementID) {
    removeArrayElement(REGIONS_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * The regions associated with this group
   */
  @Override
  public void removeFromRegions(GroupRegion element) {
    removeArrayElement(REGIONS_PROP.get(), element);
  }

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  @Override
  public Key getSecurityZoneID() {
    // Returns only the key; getSecurityZone below loads the bean through the same link.
    return (Key) getFieldValue(SECURITYZONE_PROP.get());
  }

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  @Override
  public SecurityZone getSecurityZone() {
    return (SecurityZone) getFieldValue(SECURITYZONE_PROP.get(), true);
  }

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  @Override
  public void setSecurityZone( SecurityZone value ) {
    setFieldValue(SECURITYZONE_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedSecurityZone( SecurityZone value ) {
    mergeForeignKeyBean( SECURITYZONE_PROP.get(), value );
  }

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  @Override
  public Key getSupervisorID() {
    return (Key) getFieldValue(SUPERVISOR_PROP.get());
  }

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  @Override
  public void setSupervisorID( Key value ) {
    setFieldValue(SUPERVISOR_PROP.get(), value);
  }

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  @Override
  public UserBase getSupervisor() {
    return (UserBase) getFieldValue(SUPERVISOR_PROP.get(), true);
  }

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  @Override
  public void setSupervisor( UserBase value ) {
    setFieldValue(SUPERVISOR_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedSupervisor( UserBase value ) {
    mergeForeignKeyBean( SUPERVISOR_PROP.get(), value );
  }

  /**
   * The users belong to this group.
   */
  @Override
  public GroupUser[] getUsers() {
    // Elements are GroupUser entries, not UserBase beans.
    return (GroupUser[]) getFieldValue(USERS_PROP.get());
  }

  /**
   * The users belong to this group.
   */
  @Override
  public void addToUsers(GroupUser element) {
    addArrayElement(USERS_PROP.get(), element);
  }

  /**
   * The users belong to this group.
   */
  @Override
  public void removeFromUsers(Key elementID) {
    removeArrayElement(USERS_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * The users belong to this group.
   */
  @Override
  public void removeFromUsers(GroupUser element) {
    removeArrayElement(USERS_PROP.get(), element);
  }

  /**
   * The validation level of this entity
   */
  @Override
  public ValidationLevel getValidationLevel() {
    return (ValidationLevel) getFieldValueForCodegen(VALIDATIONLEVEL_PROP.get());
  }

  /**
   * The validation level of this entity
   */
  @Override
  public void setValidationLevel(ValidationLevel value) {
    setFieldValueForCodegen(VALIDATIONLEVEL_PROP.get(), value);
  }

  /**
   * Bean should be used if this GroupBase is world visible
   */
  @Override
  public Key getVisibilityZoneID() {
    return (Key) getFieldValue(VISIBILITYZONE_PROP.get());
  }

  /**
   * Bean should be used if this GroupBase is world visible
   */
  @Override
  public void setVisibilityZoneID( Key value ) {
    setFieldValue(VISIBILITYZONE_PROP.get(), value);
  }

  /**
   * Bean should be used if this GroupBase is world visible
   */
  @Override
  public GroupBase getVisibilityZone() {
    // The visibility zone is itself a GroupBase, read through VISIBILITYZONE_PROP the same way
    // Parent is.
    return (GroupBase) getFieldValue(VISIBILITYZONE_PROP.get(), true);
  }

  /**
   * Bean should be used if this GroupBase is world visible
   */
  @Override
  public void setVisibilityZone( GroupBase value ) {
    setFieldValue(VISIBILITYZONE_PROP.get(), value, true);
  }

  public void mergeImportedVisibilityZone( GroupBase value ) {
    mergeForeignKeyBean( VISIBILITYZONE_PROP.get(), value );
  }

  /**
   * Group is world visible
   */
  @Override
  public Boolean isWorldVisible() {
    // Boxed Boolean. Callers that test it in a condition must allow for null before unboxing.
    return (Boolean) getFieldValueForCodegen(WORLDVISIBLE_PROP.get());
  }

  /**
   * Group is world visible
   */
  @Override
  public void setWorldVisible(Boolean value) {
    setFieldValueForCodegen(WORLDVISIBLE_PROP.get(), value);
  }

}
