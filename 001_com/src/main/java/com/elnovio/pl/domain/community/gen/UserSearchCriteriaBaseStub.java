/*
 * Gives typed accessors for the fields of a user search criteria bean, each a cast over the
 * untyped field store inherited from AbstractVersionableBeanProxy. Every accessor finds its
 * property through a constant from UserSearchCriteriaBaseStubI and calls get() on that constant on
 * every call. Plain values, such as group name, group type, the three Boolean flags and username,
 * go through getFieldValueForCodegen and setFieldValueForCodegen. The four linked fields are
 * Contact, Organization, ParentGroup and Role. Each has an ID pair, a bean pair and a merge
 * method, all keyed on one link property.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.security.Role;

abstract public class UserSearchCriteriaBaseStub
    extends AbstractVersionableBeanProxy implements UserSearchCriteriaBaseStubI
{
  
  /**
   * Reads the Contact link as a raw Key through the single-argument getFieldValue. getContact
   * reads the same property with a trailing true and casts the result to the bean type instead.
   */
  public Key getContactID() {
    return (Key)getFieldValue(CONTACT_PROP.get());
  }
  
  /**
   * Writes the Key under the same property that setContact uses, so the two setters are
   * alternative ways to fill one link.
   */
  public void setContactID(Key param) {
    setFieldValue(CONTACT_PROP.get(), param);
  }
  
  public ContactSearchCriteriaBase getContact() {
    return (ContactSearchCriteriaBase)getFieldValue(CONTACT_PROP.get(), true);
  }
  
  public void setContact(ContactSearchCriteriaBase param) {
    setFieldValue(CONTACT_PROP.get(), param, true);
  }

  /**
   * Passes the bean to mergeForeignKeyBean under the Contact property with no flag, unlike
   * setContact. The Organization, ParentGroup and Role merge methods follow the same pattern.
   */
  public void mergeImportedContact(ContactSearchCriteriaBase param) {
    mergeForeignKeyBean(CONTACT_PROP.get(), param);
  }
  
  public String getGroupName() {
    return (String)getFieldValueForCodegen(GROUPNAME_PROP.get());
  }
  
  public void setGroupName(String param) {
    setFieldValueForCodegen(GROUPNAME_PROP.get(), param);
  }

  /**
   * GroupType is a typekey property, yet it goes through the same codegen call as the plain string
   * columns.
   */
  public GroupType getGroupType() {
    return (GroupType)getFieldValueForCodegen(GROUPTYPE_PROP.get());
  }

  public void setGroupType(GroupType param) {
    setFieldValueForCodegen(GROUPTYPE_PROP.get(), param);
  }

  /**
   * Returns the boxed Boolean, so a caller that unboxes it gets a NullPointerException whenever no
   * value is stored.
   */
  public Boolean isIncludeDefaultOwner() {
    return (Boolean)getFieldValueForCodegen(INCLUDEDEFAULTOWNER_PROP.get());
  }
  
  public void setIncludeDefaultOwner(Boolean param) {
    setFieldValueForCodegen(INCLUDEDEFAULTOWNER_PROP.get(), param);
  }

  public Boolean isIncludeSystemUsers() {
    return (Boolean)getFieldValueForCodegen(INCLUDESYSTEMUSERS_PROP.get());
  }
  
  public void setIncludeSystemUsers(Boolean param) {
    setFieldValueForCodegen(INCLUDESYSTEMUSERS_PROP.get(), param);
  }

  public Boolean isNotInAnyGroup() {
    return (Boolean)getFieldValueForCodegen(NOTINANYGROUP_PROP.get());
  }
  
  public void setNotInAnyGroup(Boolean param) {
    setFieldValueForCodegen(NOTINANYGROUP_PROP.get(), param);
  }

  public Key getOrganizationID() {
    return (Key)getFieldValue(ORGANIZATION_PROP.get());
  }
  
  public void setOrganizationID(Key param) {
    setFieldValue(ORGANIZATION_PROP.get(), param);
  }
  
  public OrganizationBase getOrganization() {
    return (OrganizationBase)getFieldValue(ORGANIZATION_PROP.get(), true);
  }
  
  public void setOrganization(OrganizationBase param) {
    setFieldValue(ORGANIZATION_PROP.get(), param, true);
  }

  public void mergeImportedOrganization(OrganizationBase param) {
    mergeForeignKeyBean(ORGANIZATION_PROP.get(), param);
  }
  
  public Key getParentGroupID() {
    return (Key)getFieldValue(PARENTGROUP_PROP.get());
  }
  
  public void setParentGroupID(Key param) {
    setFieldValue(PARENTGROUP_PROP.get(), param);
  }
  
  public GroupBase getParentGroup() {
    return (GroupBase)getFieldValue(PARENTGROUP_PROP.get(), true);
  }
  
  public void setParentGroup(GroupBase param) {
    setFieldValue(PARENTGROUP_PROP.get(), param, true);
  }

  public void mergeImportedParentGroup(GroupBase param) {
    mergeForeignKeyBean(PARENTGROUP_PROP.get(), param);
  }
  
  /**
   * The Role link repeats the Contact pattern, with the ID and bean accessors sharing ROLE_PROP.
   */
  public Key getRoleID() {
    return (Key)getFieldValue(ROLE_PROP.get());
  }
  
  public void setRoleID(Key param) {
    setFieldValue(ROLE_PROP.get(), param);
  }
  
  public Role getRole() {
    return (Role)getFieldValue(ROLE_PROP.get(), true);
  }
  
  public void setRole(Role param) {
    setFieldValue(ROLE_PROP.get(), param, true);
  }

  public void mergeImportedRole(Role param) {
    mergeForeignKeyBean(ROLE_PROP.get(), param);
  }
  
  /**
   * Username is a plain column, read and written like GroupName.
   */
  public String getUsername() {
    return (String)getFieldValueForCodegen(USERNAME_PROP.get());
  }
  
  public void setUsername(String param) {
    setFieldValueForCodegen(USERNAME_PROP.get(), param);
  }
  
}
