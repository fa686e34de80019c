package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.security.Role;

/**
 * Privileges loaded from the database give the ReportGroups for the Role.  If the RoleReportPrivileges exist, the
 * Role can run ReportGroups represented by the report groups data.
 */
public abstract class RoleReportPrivilegeStub extends AbstractVersionableBeanProxy implements RoleReportPrivilegeStubI {

  /**
   * The ReportGroupID whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   */
  @Override
  public Key getReportGroupID() {
    // Returns the stored Key of the ReportGroup link. getReportGroup reads this same entry with
    // the true flag to obtain the bean.
    return (Key)getFieldValue(REPORTGROUP_PROP.get());
  }
  /**
   * The ReportGroup whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   *
   * @return The associated ReportGroup, or the proxy to it if the destination is a
   *         remote bundle.
   */
  @Override
  public ReportGroup getReportGroup() {
    // Same REPORTGROUP_PROP entry as getReportGroupID; the true flag and the ReportGroup cast make
    // this return the bean rather than its key.
    return (ReportGroup)getFieldValue(REPORTGROUP_PROP.get(), true);
  }
  /**
   * The ReportGroup whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   */
  @Override
  public void setReportGroup(ReportGroup value) {
    // Writes REPORTGROUP_PROP, so both getReportGroupID and getReportGroup reflect the new value.
    setFieldValue(REPORTGROUP_PROP.get(), value, true);
  }

  /**
   * The ReportGroup whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  @Override
  public void mergeImportedReportGroup(ReportGroup destValue) {
    // Merges into the REPORTGROUP_PROP link, the same entry the ReportGroup getters and setter
    // use.
    mergeForeignKeyBean(REPORTGROUP_PROP.get(), destValue);
  }

  /**
   * The ID of the Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public Key getRoleID() {
    // Returns the Role link's key from ROLE_PROP without the true flag. getRole reads the same
    // entry to return the bean.
    return (Key)getFieldValue(ROLE_PROP.get());
  }
  /**
   * The Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @return The associated Role, or the proxy to it if the destination is a
   *         remote bundle.
   */
  @Override
  public Role getRole() {
    // Bean form of the ROLE_PROP link; the cast to Role fails if the link resolves to anything
    // else.
    return (Role)getFieldValue(ROLE_PROP.get(), true);
  }
  /**
   * The Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public void setRole(Role value) {
    // Writes ROLE_PROP, changing what both getRoleID and getRole return.
    setFieldValue(ROLE_PROP.get(), value, true);
  }

  /**
   * The Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  @Override
  public void mergeImportedRole(Role destValue) {
    // Merges into ROLE_PROP, the link shared by every Role accessor in this stub.
    mergeForeignKeyBean(ROLE_PROP.get(), destValue);
  }

}
