/*
 * Declares the ReportGroup entity's type reference, property caches and accessors. Column caches
 * cover BeanVersion, ID and Name. Array caches cover Reports, which holds ReportGroupReport link
 * rows, and Roles. Each cache is built from TYPE, and interface fields initialise in order, so
 * TYPE must stay declared first.
 */
package com.elnovio.pl.system.report.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.security.RoleReportPrivilege;

import gw.entity.EntityName;

@EntityName(name = "entity.ReportGroup")
public interface ReportGroupStubI extends VersionableBean  {
  public static final EntityIntrinsicTypeReference<ReportGroup> TYPE = new EntityIntrinsicTypeReference<ReportGroup>("entity.ReportGroup");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  /**
   * This array holds ReportGroupReport link rows, not SREEReport beans directly. Each row names
   * one report.
   */
  public static final ArrayPropertyInfoCache REPORTS_PROP = new ArrayPropertyInfoCache(TYPE, "Reports");

  /**
   * This array holds the RoleReportPrivilege rows tied to this group.
   */
  public static final ArrayPropertyInfoCache ROLES_PROP = new ArrayPropertyInfoCache(TYPE, "Roles");

  public String getName();

  public void setName(String value);

  public ReportGroupReport[] getReports();

  public void addToReports(ReportGroupReport element);

  public void removeFromReports(Key elementID);

  public void removeFromReports(ReportGroupReport element);

  public RoleReportPrivilege[] getRoles();

  public void addToRoles(RoleReportPrivilege element);

  public void removeFromRoles(Key elementID);

  public void removeFromRoles(RoleReportPrivilege element);
}
