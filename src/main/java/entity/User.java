/*
 * Declares the user entity as an interface over a retireable, validatable row. It holds a type
 * reference, property references grouped by kind, and accessors for the user's contact,
 * credential, organization, locale settings, roles, regions, groups and backups. Single links
 * return one entity, array getters return child collections, and typekey getters return typekey
 * values. Child collections change through addTo and removeFrom methods rather than array setters.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The User entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface User extends Retireable, Validatable, com.elnovio.pl.domain.community.UserPublicMethods {
  /**
   * Declared first because every property reference below is constructed from TYPE, and interface
   * fields initialize top to bottom.
   */
  EntityTypeReference<User> TYPE = new EntityIntrinsicTypeReference<User>("entity.User");
  /**
   * The cache class used sets each property's kind. Contact, Credential, Organization and
   * UserSettings are links. The country, language, locale, system user type and vacation status
   * are typekeys. Defaultphonecountry, ExternalUser and ID are columns, and Roles is an array.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREDENTIAL_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Credential");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> DEFAULTCOUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "DefaultCountry");
  /**
   * The property name is spelled Defaultphonecountry with this casing, and lookups by name must
   * match it exactly.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DEFAULTPHONECOUNTRY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Defaultphonecountry");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTERNALUSER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExternalUser");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Language");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LOCALE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Locale");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Organization");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> ROLES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Roles");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SYSTEMUSERTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "SystemUserType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> USERSETTINGS_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UserSettings");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> VACATIONSTATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "VacationStatus");

  /**
   * Backups are the one child collection here with both an add and a remove method; attributes,
   * regions and roles can only be removed through this interface.
   */
  void addToBackupUsers(UserBackup value);

  AttributeUser[] getAttributes();

  UserBackup[] getBackupUsers();

  Person getContact();

  Credential getCredential();

  typekey.Country getDefaultCountry();

  GroupUser[] getGroupUsers();

  typekey.LanguageType getLanguage();

  typekey.LocaleType getLocale();

  Organization getOrganization();

  UserRegion[] getRegions();

  UserRole[] getRoles();

  Integer getSessionTimeoutSecs();

  typekey.SystemUserType getSystemUserType();

  UserSettings getUserSettings();

  UserUIPreferences getUserUIPreferences();

  UserUIPreferences[] getUserUIPreferencesArray();

  typekey.VacationStatusType getVacationStatus();

  typekey.ValidationLevel getValidationLevel();

  /**
   * Returns a primitive boolean, unlike the boxed Integer of getSessionTimeoutSecs, which can be
   * null.
   */
  boolean isExternalUser();

  void removeFromAttributes(AttributeUser value);

  void removeFromBackupUsers(UserBackup value);

  void removeFromRegions(UserRegion value);

  void removeFromRoles(UserRole value);

  /**
   * Takes a UserContact, a narrower parameter type than Contact, while getContact declares Person
   * as its return type.
   */
  void setContact(UserContact value);

  void setValidationLevel(typekey.ValidationLevel value);

  /**
   * Returns the Key of the linked Credential, for callers that need the identifier rather than the
   * entity from getCredential.
   */
  gw.pl.persistence.core.Key getCredentialID();

  gw.pl.persistence.core.Key getOrganizationID();
}
