/*
 * Holds the values of a group search: an exclude-root-group flag, a group name, a group type, an
 * organization and a parent group. The three scalar fields go through getFieldValueForCodegen and
 * setFieldValueForCodegen. Each link has a Key form and a bean form over a single property, plus a
 * merge hook for imported beans.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class GroupSearchCriteriaBaseStub extends AbstractVersionableBeanProxy
      implements GroupSearchCriteriaBaseStubI {

  /**
   * The cast passes a null stored value through unchanged; unboxing that result into a primitive
   * boolean would throw NullPointerException.
   */
  @Override
  public Boolean isExcludeRootGroup() {
    return (Boolean) getFieldValueForCodegen(EXCLUDEROOTGROUP_PROP.get());
  }

  @Override
  public void setExcludeRootGroup( Boolean value ) {
    setFieldValueForCodegen(EXCLUDEROOTGROUP_PROP.get(), value);
  }

  @Override
  public String getGroupName() {
    return (String) getFieldValueForCodegen(GROUPNAME_PROP.get());
  }

  @Override
  public void setGroupName( String value ) {
    setFieldValueForCodegen(GROUPNAME_PROP.get(), value);
  }

  @Override
  public GroupType getGroupType() {
    return (GroupType) getFieldValueForCodegen(GROUPTYPE_PROP.get());
  }

  @Override
  public void setGroupType( GroupType value ) {
    setFieldValueForCodegen(GROUPTYPE_PROP.get(), value);
  }

  /**
   * The ID form of the Organization link shares ORGANIZATION_PROP with getOrganization, so
   * setOrganizationID replaces whatever setOrganization stored, and the reverse.
   */
  @Override
  public Key getOrganizationID() {
    return (Key) getFieldValue(ORGANIZATION_PROP.get());
  }

  @Override
  public void setOrganizationID( Key value ) {
    setFieldValue(ORGANIZATION_PROP.get(), value);
  }

  @Override
  public OrganizationBase getOrganization() {
    return (OrganizationBase) getFieldValue(ORGANIZATION_PROP.get(), true);
  }

  @Override
  public void setOrganization( OrganizationBase value ) {
    setFieldValue(ORGANIZATION_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedOrganization( OrganizationBase value ) {
    mergeForeignKeyBean( ORGANIZATION_PROP.get(), value );
  }

  @Override
  public Key getParentGroupID() {
    return (Key) getFieldValue(PARENTGROUP_PROP.get());
  }

  @Override
  public void setParentGroupID( Key value ) {
    setFieldValue(PARENTGROUP_PROP.get(), value);
  }

  @Override
  public GroupBase getParentGroup() {
    return (GroupBase) getFieldValue(PARENTGROUP_PROP.get(), true);
  }

  @Override
  public void setParentGroup( GroupBase value ) {
    setFieldValue(PARENTGROUP_PROP.get(), value, true);
  }

  /**
   * An imported parent bean goes to mergeForeignKeyBean under PARENTGROUP_PROP instead of being
   * assigned through setParentGroup.
   */
  @Override
  public void mergeImportedParentGroup( GroupBase value ) {
    mergeForeignKeyBean( PARENTGROUP_PROP.get(), value );
  }

}
