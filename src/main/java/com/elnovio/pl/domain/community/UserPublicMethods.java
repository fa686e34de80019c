/*
 * Declares the domain-visible, Gosu-published methods of the user entity, covering activities,
 * account state, group and role membership, backup and vacationing users, settings and security
 * zones, plus setters marked @OverridesAccessor.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.impl.UserUtilImpl;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.Activity;
import entity.Group;
import entity.Organization;
import entity.Role;
import entity.SecurityZone;
import entity.User;
import entity.UserRole;
import entity.UserSettings;

import gw.api.community.PublicUserUtil;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.PhoneCountryCode;
import typekey.VacationStatusType;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface UserPublicMethods
{
  /**
   * Interface fields are implicitly public static final, so a single UserUtilImpl is created when
   * this interface initializes and is shared by every caller of util.
   */
  public static final PublicUserUtil util = new UserUtilImpl();

  public IQueryBeanResult<Activity> getOpenActivities();

  int getOpenActivityCount();

  public boolean isAccountLocked();

  public void setAccountLocked(boolean accountLocked);

  public boolean isUnrestrictedUser();

  /**
   * Returns true if this user is a system user e.g. 'su', 'default_owner' etc
   * Such user accounts should not be allowed special system administration
   */
  public boolean isSystemUser();

  public Group getRootGroup();

  /**
   * The raw List and Set declare no element type, so callers must cast the elements themselves.
   */
  public List getAllGroupUsers();

  public Set getAllGroups();

  public boolean isSupportingVacationingUsers();

  /**
   * Returns keys, not entities; callers load the users themselves.
   */
  public Key[] getVacationingUsers();

  public Key getBackupUserId();

  public User getBackupUser();

  /**
   * The backup user can be set either by key or by entity, through the two setters that follow.
   */
  public void setBackupUserId(Key backupUserId);

  public void setBackupUser(User backupUser);

  /**
   * Returns the user settings for this user. If there are none, it will create a new one
   * and save it in the database.
   */
  public UserSettings getOrCreateUserSettings();

  public boolean isSafeToDelete();

  public boolean isInOrganization(Organization organization);

    public boolean hasRole(Role role);

    public boolean restrictedToOwnOrg();

    public List<SecurityZone> getSecurityZones();

  /**
   * Takes role codes rather than Role entities and reports the outcome as a boolean.
   */
  public boolean syncRoles(String[] roleCodes);
  
  /**
   * Accessors with OverridesAccessor annotations.
   */
  @OverridesAccessor
  public void addToRoles(UserRole role);

  @OverridesAccessor
  public void setVacationStatus(VacationStatusType vacationStatus);

  @OverridesAccessor
  public void setLanguage(LanguageType language);

  @OverridesAccessor
  public void setLocale(LocaleType locale);

  @OverridesAccessor
  public void setDefaultCountry(Country country);

  @OverridesAccessor
   public void setDefaultPhoneCountry(PhoneCountryCode phoneCountryCode);

  @OverridesAccessor
  public void setUserSettings(UserSettings settings);
}
