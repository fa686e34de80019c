/*
 * Implements the generated User entity accessors on top of AbstractEditableRetireableBeanProxy.
 * Each getter and setter forwards to the proxy's field storage, using a property handle taken from
 * UserBaseStubI, so the class keeps no entity values in its own fields. Validation calls are
 * forwarded to a single ValidatableImpl that wraps this bean and is built on first use. Array
 * properties get a getter, an add method and two removers; links get a key view, a bean view and
 * an import merge; column and typekey properties get plain get and set. The class is abstract, so
 * it is only instantiated through a subclass.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBackup;
import com.elnovio.pl.domain.community.UserSettingsBase;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.community.tl.SystemUserType;
import com.elnovio.pl.domain.community.tl.TimeZoneType;
import com.elnovio.pl.domain.community.tl.UserExperienceType;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.impl.ValidatableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;

public abstract class UserBaseStub
  extends AbstractEditableRetireableBeanProxy
  implements UserBaseStubI
{
  /**
   * Holds the validation delegate and stays null until getValidatableDelegate first runs, so it
   * should only be read through that method.
   */
  private Validatable _validatable;
  
  /**
   * Creates the ValidatableImpl on the first call and returns that same instance afterwards. A
   * rejection recorded by one reject call is therefore still there when getValidationResult or
   * validate runs later on this bean.
   */
  public Validatable getValidatableDelegate()
  {
    if (_validatable == null) {
      _validatable = new ValidatableImpl(this);
    }
    return _validatable;
  }
  
  public ValidationResult getValidationResult()
  {
    return getValidatableDelegate().getValidationResult();
  }
  
  /**
   * Each reject variant below passes its arguments unchanged to the delegate. The overloads differ
   * only in whether they name a field, a sub-object held by another KeyableBean, a flow step, or a
   * combination of these.
   */
  public void reject(ValidationLevel validationLevel, String paramName, ValidationLevel subValidationLevel, String validationReason)
  {
    getValidatableDelegate().reject(validationLevel, paramName, subValidationLevel, validationReason);
  }
  
  public void rejectField(String fieldName, ValidationLevel validationLevel, String paramName, ValidationLevel subValidationLevel, String validationReason)
  {
    getValidatableDelegate().rejectField(fieldName, validationLevel, paramName, subValidationLevel, validationReason);
  }
  
  public void rejectFieldWithFlowStep(String fieldName, ValidationLevel validationLevel, String paramName, ValidationLevel subValidationLevel, String validationReason, String flowStep)
  {
    getValidatableDelegate().rejectFieldWithFlowStep(fieldName, validationLevel, paramName, subValidationLevel, validationReason, flowStep);
  }
  
  public void rejectSubField(KeyableBean holder, String subId, ValidationLevel validationLevel, String paramName, ValidationLevel subValidationLevel, String validationReason)
  {
    getValidatableDelegate().rejectSubField(holder, subId, validationLevel, paramName, subValidationLevel, validationReason);
  }
  
  public void rejectSubFieldWithFlowStep(KeyableBean holder, String subId, ValidationLevel validationLevel, String paramName, ValidationLevel subValidationLevel, String validationReason, String flowStep)
  {
    getValidatableDelegate().rejectSubFieldWithFlowStep(holder, subId, validationLevel, paramName, subValidationLevel, validationReason, flowStep);
  }
  
  public void rejectWithFlowStep(ValidationLevel validationLevel, String paramName, ValidationLevel subValidationLevel, String validationReason, String flowStep)
  {
    getValidatableDelegate().rejectWithFlowStep(validationLevel, paramName, subValidationLevel, validationReason, flowStep);
  }
  
  /**
   * Replaces the result held by the delegate; the delegate is created here too if no earlier
   * validation call built it.
   */
  public void setValidationResult(ValidationResult validationResult) {
    getValidatableDelegate().setValidationResult(validationResult);
  }
  
  /**
   * Runs the delegate's validation and returns its result; whether earlier rejections are kept or
   * cleared is decided inside ValidatableImpl.
   */
  public ValidationResult validate() {
    return getValidatableDelegate().validate();
  }
  
  /**
   * Returns the array stored under the Attributes property, cast to AttributeUser[]. The same
   * pattern backs getBackupUsers, getGroupUsers, getRegions and getRoles.
   */
  public AttributeUser[] getAttributes()
  {
    return (AttributeUser[])getFieldValue(ATTRIBUTES_PROP.get());
  }
  
  public void addToAttributes(AttributeUser element)
  {
    addArrayElement(ATTRIBUTES_PROP.get(), element);
  }
  
  /**
   * First resolves the key to a bean through this bean's bundle, then removes that bean from the
   * array. The key must therefore name a bean that the same bundle can load. The Key overloads of
   * the other array removers follow the same two steps.
   */
  public void removeFromAttributes(Key id)
  {
    removeArrayElement(ATTRIBUTES_PROP.get(), getBundle().loadBean(id));
  }
  
  public void removeFromAttributes(AttributeUser element)
  {
    removeArrayElement(ATTRIBUTES_PROP.get(), element);
  }
  
  public UserBackup[] getBackupUsers()
  {
    return (UserBackup[])getFieldValue(BACKUPUSERS_PROP.get());
  }
  
  public void addToBackupUsers(UserBackup element)
  {
    addArrayElement(BACKUPUSERS_PROP.get(), element);
  }
  
  public void removeFromBackupUsers(Key id)
  {
    removeArrayElement(BACKUPUSERS_PROP.get(), getBundle().loadBean(id));
  }
  
  public void removeFromBackupUsers(UserBackup element)
  {
    removeArrayElement(BACKUPUSERS_PROP.get(), element);
  }
  

  /**
   * Returns the Contact link as a Key, without the true flag that getContact passes. Both read
   * CONTACT_PROP, and setContactID and setContact both write it, so the two views describe one
   * stored link.
   */
  public Key getContactID() { return (Key)getFieldValue(CONTACT_PROP.get()); }
  
  public void setContactID(Key value)
  {
    setFieldValue(CONTACT_PROP.get(), value);
  }
  
  /**
   * Casts the link value to UserContact, with the true argument marking the bean view rather than
   * the key view. The Credential, Organization and UserSettings links repeat this pair.
   */
  public UserContact getContact()
  {
    return (UserContact)getFieldValue(CONTACT_PROP.get(), true);
  }
  
  public void setContact(UserContact value)
  {
    setFieldValue(CONTACT_PROP.get(), value, true);
  }
  
  /**
   * Hands the imported bean to the proxy's mergeForeignKeyBean for the Contact link; how the
   * fields are combined is decided there.
   */
  public void mergeImportedContact(UserContact oldBean) {
    mergeForeignKeyBean(CONTACT_PROP.get(), oldBean);
  }
  

  public Key getCredentialID() { return (Key)getFieldValue(CREDENTIAL_PROP.get()); }
  
  public void setCredentialID(Key value)
  {
    setFieldValue(CREDENTIAL_PROP.get(), value);
  }
  
  public Credential getCredential()
  {
    return (Credential)getFieldValue(CREDENTIAL_PROP.get(), true);
  }
  
  public void setCredential(Credential value)
  {
    setFieldValue(CREDENTIAL_PROP.get(), value, true);
  }
  
  public void mergeImportedCredential(Credential oldBean) {
    mergeForeignKeyBean(CREDENTIAL_PROP.get(), oldBean);
  }
  

  /**
   * Column and typekey values go through getFieldValueForCodegen and setFieldValueForCodegen,
   * while the link and array members use getFieldValue and the array helpers.
   */
  public String getDepartment() { return (String)getFieldValueForCodegen(DEPARTMENT_PROP.get()); }
  
  public void setDepartment(String value)
  {
    setFieldValueForCodegen(DEPARTMENT_PROP.get(), value);
  }
  
  public UserExperienceType getExperienceLevel() {
    return (UserExperienceType)getFieldValueForCodegen(EXPERIENCELEVEL_PROP.get());
  }
  
  public void setExperienceLevel(UserExperienceType value)
  {
    setFieldValueForCodegen(EXPERIENCELEVEL_PROP.get(), value);
  }
  
  /**
   * Returns a boxed Boolean, so a caller that unboxes it to boolean throws NullPointerException
   * whenever the stored value is null.
   */
  public Boolean isExternalUser() {
    return (Boolean)getFieldValueForCodegen(EXTERNALUSER_PROP.get());
  }
  
  public void setExternalUser(Boolean value)
  {
    setFieldValueForCodegen(EXTERNALUSER_PROP.get(), value);
  }
  
  public GroupUser[] getGroupUsers()
  {
    return (GroupUser[])getFieldValue(GROUPUSERS_PROP.get());
  }
  
  public void addToGroupUsers(GroupUser element)
  {
    addArrayElement(GROUPUSERS_PROP.get(), element);
  }
  
  public void removeFromGroupUsers(Key id)
  {
    removeArrayElement(GROUPUSERS_PROP.get(), getBundle().loadBean(id));
  }
  
  public void removeFromGroupUsers(GroupUser element)
  {
    removeArrayElement(GROUPUSERS_PROP.get(), element);
  }
  

  public String getJobTitle() { return (String)getFieldValueForCodegen(JOBTITLE_PROP.get()); }
  
  public void setJobTitle(String value)
  {
    setFieldValueForCodegen(JOBTITLE_PROP.get(), value);
  }
  
  public LanguageType getLanguage() {
    return (LanguageType)getFieldValueForCodegen(LANGUAGE_PROP.get());
  }
  
  public void setLanguage(LanguageType value)
  {
    setFieldValueForCodegen(LANGUAGE_PROP.get(), value);
  }
  
  public Integer getLoadCommandID() {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  
  /**
   * This setter is not declared in UserBaseStubI, so callers that hold only that interface cannot
   * reach it.
   */
  public void setLoadCommandID(Integer value)
  {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }
  

  public Key getOrganizationID() { return (Key)getFieldValue(ORGANIZATION_PROP.get()); }
  
  public void setOrganizationID(Key value)
  {
    setFieldValue(ORGANIZATION_PROP.get(), value);
  }
  
  public OrganizationBase getOrganization()
  {
    return (OrganizationBase)getFieldValue(ORGANIZATION_PROP.get(), true);
  }
  
  public void setOrganization(OrganizationBase value)
  {
    setFieldValue(ORGANIZATION_PROP.get(), value, true);
  }
  
  public void mergeImportedOrganization(OrganizationBase oldBean) {
    mergeForeignKeyBean(ORGANIZATION_PROP.get(), oldBean);
  }
  
  public UserRegion[] getRegions()
  {
    return (UserRegion[])getFieldValue(REGIONS_PROP.get());
  }
  
  public void addToRegions(UserRegion element)
  {
    addArrayElement(REGIONS_PROP.get(), element);
  }
  
  public void removeFromRegions(Key id)
  {
    removeArrayElement(REGIONS_PROP.get(), getBundle().loadBean(id));
  }
  
  public void removeFromRegions(UserRegion element)
  {
    removeArrayElement(REGIONS_PROP.get(), element);
  }
  
  public UserRole[] getRoles()
  {
    return (UserRole[])getFieldValue(ROLES_PROP.get());
  }
  
  public void addToRoles(UserRole element)
  {
    addArrayElement(ROLES_PROP.get(), element);
  }
  
  public void removeFromRoles(Key id)
  {
    removeArrayElement(ROLES_PROP.get(), getBundle().loadBean(id));
  }
  
  public void removeFromRoles(UserRole element)
  {
    removeArrayElement(ROLES_PROP.get(), element);
  }
  

  public SystemUserType getSystemUserType() { return (SystemUserType)getFieldValueForCodegen(SYSTEMUSERTYPE_PROP.get()); }
  
  public void setSystemUserType(SystemUserType value)
  {
    setFieldValueForCodegen(SYSTEMUSERTYPE_PROP.get(), value);
  }
  
  public TimeZoneType getTimeZone() {
    return (TimeZoneType)getFieldValueForCodegen(TIMEZONE_PROP.get());
  }
  
  public void setTimeZone(TimeZoneType value)
  {
    setFieldValueForCodegen(TIMEZONE_PROP.get(), value);
  }
  

  public Key getUserSettingsID() { return (Key)getFieldValue(USERSETTINGS_PROP.get()); }
  
  public void setUserSettingsID(Key value)
  {
    setFieldValue(USERSETTINGS_PROP.get(), value);
  }
  
  public UserSettingsBase getUserSettings()
  {
    return (UserSettingsBase)getFieldValue(USERSETTINGS_PROP.get(), true);
  }
  
  public void setUserSettings(UserSettingsBase value)
  {
    setFieldValue(USERSETTINGS_PROP.get(), value, true);
  }
  
  public void mergeImportedUserSettings(UserSettingsBase oldBean) {
    mergeForeignKeyBean(USERSETTINGS_PROP.get(), oldBean);
  }
  

  public VacationStatusType getVacationStatus() { return (VacationStatusType)getFieldValueForCodegen(VACATIONSTATUS_PROP.get()); }
  
  public void setVacationStatus(VacationStatusType value)
  {
    setFieldValueForCodegen(VACATIONSTATUS_PROP.get(), value);
  }
  
  /**
   * Reads the ValidationLevel stored on the user as a typekey column. This value is separate from
   * the ValidationLevel arguments passed through the reject methods to the delegate.
   */
  public ValidationLevel getValidationLevel() {
    return (ValidationLevel)getFieldValueForCodegen(VALIDATIONLEVEL_PROP.get());
  }
  
  public void setValidationLevel(ValidationLevel value)
  {
    setFieldValueForCodegen(VALIDATIONLEVEL_PROP.get(), value);
  }
}
