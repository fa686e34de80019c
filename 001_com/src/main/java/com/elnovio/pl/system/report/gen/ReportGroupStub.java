/*
 * Implements the report group entity's Name column and its Reports and Roles arrays on the
 * versionable bean proxy. Name goes through the codegen field accessors. Each array has a getter
 * plus add and remove methods. Removal by key first loads the element from this bean's bundle.
 */
package com.elnovio.pl.system.report.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.security.RoleReportPrivilege;

public abstract class ReportGroupStub extends AbstractVersionableBeanProxy
    implements ReportGroupStubI {
  public String getName() {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }

  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  public ReportGroupReport[] getReports() {
    return (ReportGroupReport[]) (ReportGroupReport[]) getFieldValue(REPORTS_PROP.get());
  }

  public void addToReports(ReportGroupReport element) {
    addArrayElement(REPORTS_PROP.get(), element);
  }

  public void removeFromReports(Key elementID) {
    // The key is resolved to a bean through this bean's own bundle, then removed exactly as the
    // bean overload does.
    removeArrayElement(REPORTS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromReports(ReportGroupReport element) {
    removeArrayElement(REPORTS_PROP.get(), element);
  }

  public RoleReportPrivilege[] getRoles() {
    return (RoleReportPrivilege[]) (RoleReportPrivilege[]) getFieldValue(ROLES_PROP.get());
  }

  public void addToRoles(RoleReportPrivilege element) {
    addArrayElement(ROLES_PROP.get(), element);
  }

  public void removeFromRoles(Key elementID) {
    removeArrayElement(ROLES_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromRoles(RoleReportPrivilege element) {
    removeArrayElement(ROLES_PROP.get(), element);
  }
}
