/*
 * Declares the contract for the generated User entity, together with the metadata handles its
 * implementation uses to reach each property. TYPE names the entity type, and each *_PROP constant
 * pairs TYPE with one property name. UserBaseStub calls get() on these handles and passes the
 * result to its proxy's field accessors. Array, link, column and typekey handles are separate
 * cache classes, matching the kinds of accessors declared below. The interface also extends
 * EditableRetireableBean and Validatable, so an implementation has to supply that behaviour as
 * well.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBackup;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserSettingsBase;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.community.tl.SystemUserType;
import com.elnovio.pl.domain.community.tl.TimeZoneType;
import com.elnovio.pl.domain.community.tl.UserExperienceType;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.entity.EntityName;

/**
 * The annotation names the same entity string that TYPE is constructed from.
 */
@EntityName(name="entity.User")
public abstract interface UserBaseStubI
  extends EditableRetireableBean, Validatable
{
  /**
   * Shared reference to the entity.User type; every handle below is constructed from it, so all of
   * them resolve their property names against the same type.
   */
  public static final EntityIntrinsicTypeReference<UserBase> TYPE = new EntityIntrinsicTypeReference("entity.User");
  /**
   * Array handles back the array getter, add and remove methods. Apart from TYPE, the name string
   * is the only thing that identifies the property.
   */
  public static final ArrayPropertyInfoCache ATTRIBUTES_PROP = new ArrayPropertyInfoCache(TYPE, "Attributes");
  public static final ArrayPropertyInfoCache BACKUPUSERS_PROP = new ArrayPropertyInfoCache(TYPE, "BackupUsers");
  /**
   * Column handles cover plain stored values; UserBaseStub reads the ones it exposes through
   * getFieldValueForCodegen.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Link handles cover properties that reference another bean; for each link it exposes,
   * UserBaseStub reads the value both as a Key and as a bean.
   */
  public static final LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache(TYPE, "Contact");
  public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final LinkPropertyInfoCache CREDENTIAL_PROP = new LinkPropertyInfoCache(TYPE, "Credential");
  public static final ColumnPropertyInfoCache DEPARTMENT_PROP = new ColumnPropertyInfoCache(TYPE, "Department");
  /**
   * Typekey handles cover values drawn from a type list, such as UserExperienceType here, and are
   * also read through getFieldValueForCodegen.
   */
  public static final TypekeyPropertyInfoCache EXPERIENCELEVEL_PROP = new TypekeyPropertyInfoCache(TYPE, "ExperienceLevel");
  public static final ColumnPropertyInfoCache EXTERNALUSER_PROP = new ColumnPropertyInfoCache(TYPE, "ExternalUser");
  public static final ArrayPropertyInfoCache GROUPUSERS_PROP = new ArrayPropertyInfoCache(TYPE, "GroupUsers");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache JOBTITLE_PROP = new ColumnPropertyInfoCache(TYPE, "JobTitle");
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = new TypekeyPropertyInfoCache(TYPE, "Language");
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final LinkPropertyInfoCache ORGANIZATION_PROP = new LinkPropertyInfoCache(TYPE, "Organization");
  public static final ArrayPropertyInfoCache REGIONS_PROP = new ArrayPropertyInfoCache(TYPE, "Regions");
  public static final ArrayPropertyInfoCache ROLES_PROP = new ArrayPropertyInfoCache(TYPE, "Roles");
  public static final TypekeyPropertyInfoCache SYSTEMUSERTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "SystemUserType");
  public static final TypekeyPropertyInfoCache TIMEZONE_PROP = new TypekeyPropertyInfoCache(TYPE, "TimeZone");
  public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final LinkPropertyInfoCache USERSETTINGS_PROP = new LinkPropertyInfoCache(TYPE, "UserSettings");
  public static final TypekeyPropertyInfoCache VACATIONSTATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "VacationStatus");
  public static final TypekeyPropertyInfoCache VALIDATIONLEVEL_PROP = new TypekeyPropertyInfoCache(TYPE, "ValidationLevel");
  

  /**
   * The Key and bean accessors for one link are declared together. UserBaseStub backs both with
   * CONTACT_PROP, so they report the same link.
   */
  public abstract Key getContactID();
  
  public abstract void setContactID(Key paramKey);
  
  public abstract UserContact getContact();
  
  public abstract void setContact(UserContact paramUserContact);
  
  /**
   * Merges an imported Contact bean into this user's link; UserBaseStub delegates this to
   * mergeForeignKeyBean.
   */
  public abstract void mergeImportedContact(UserContact paramUserContact);
  

  public abstract Key getCredentialID();
  
  public abstract void setCredentialID(Key paramKey);
  
  public abstract Credential getCredential();
  
  public abstract void setCredential(Credential paramCredential);
  
  public abstract void mergeImportedCredential(Credential paramCredential);
  

  public abstract String getDepartment();
  
  public abstract void setDepartment(String paramString);
  
  public abstract UserExperienceType getExperienceLevel();
  
  public abstract void setExperienceLevel(UserExperienceType paramUserExperienceType);
  
  /**
   * Uses the is prefix with a boxed Boolean return type, which permits null, so callers that unbox
   * it need a null check.
   */
  public abstract Boolean isExternalUser();
  
  public abstract void setExternalUser(Boolean paramBoolean);
  
  public abstract String getJobTitle();
  
  public abstract void setJobTitle(String paramString);
  
  public abstract LanguageType getLanguage();
  
  public abstract void setLanguage(LanguageType paramLanguageType);
  
  /**
   * Only a getter is declared for LoadCommandID; setLoadCommandID exists in UserBaseStub but is
   * not part of this interface.
   */
  public abstract Integer getLoadCommandID();
  
  public abstract Key getOrganizationID();
  
  public abstract void setOrganizationID(Key paramKey);
  
  public abstract OrganizationBase getOrganization();
  
  public abstract void setOrganization(OrganizationBase paramOrganizationBase);
  
  public abstract void mergeImportedOrganization(OrganizationBase paramOrganizationBase);
  
  public abstract SystemUserType getSystemUserType();
  
  public abstract void setSystemUserType(SystemUserType paramSystemUserType);
  
  public abstract TimeZoneType getTimeZone();
  
  public abstract void setTimeZone(TimeZoneType paramTimeZoneType);
  
  public abstract Key getUserSettingsID();
  
  public abstract void setUserSettingsID(Key paramKey);
  
  public abstract UserSettingsBase getUserSettings();
  
  public abstract void setUserSettings(UserSettingsBase paramUserSettingsBase);
  
  public abstract void mergeImportedUserSettings(UserSettingsBase paramUserSettingsBase);
  
  public abstract VacationStatusType getVacationStatus();
  
  public abstract void setVacationStatus(VacationStatusType paramVacationStatusType);
  
  public abstract ValidationLevel getValidationLevel();
  
  public abstract void setValidationLevel(ValidationLevel paramValidationLevel);
  
  /**
   * Each array property has a getter, an add method and two removers: one takes the element and
   * one takes its Key.
   */
  public abstract AttributeUser[] getAttributes();
  
  public abstract void addToAttributes(AttributeUser paramAttributeUser);
  
  /**
   * The Key overload lets a caller remove an element without holding the bean; UserBaseStub loads
   * the bean from its bundle before removing it.
   */
  public abstract void removeFromAttributes(Key paramKey);
  
  public abstract void removeFromAttributes(AttributeUser paramAttributeUser);
  
  public abstract UserBackup[] getBackupUsers();
  
  public abstract void addToBackupUsers(UserBackup paramUserBackup);
  
  public abstract void removeFromBackupUsers(Key paramKey);
  
  public abstract void removeFromBackupUsers(UserBackup paramUserBackup);
  
  public abstract GroupUser[] getGroupUsers();
  
  public abstract void addToGroupUsers(GroupUser paramGroupUser);
  
  public abstract void removeFromGroupUsers(Key paramKey);
  
  public abstract void removeFromGroupUsers(GroupUser paramGroupUser);
  
  public abstract UserRegion[] getRegions();
  
  public abstract void addToRegions(UserRegion paramUserRegion);
  
  public abstract void removeFromRegions(Key paramKey);
  
  public abstract void removeFromRegions(UserRegion paramUserRegion);
  
  public abstract UserRole[] getRoles();
  
  public abstract void addToRoles(UserRole paramUserRole);
  
  public abstract void removeFromRoles(Key paramKey);
  
  public abstract void removeFromRoles(UserRole paramUserRole);
}
