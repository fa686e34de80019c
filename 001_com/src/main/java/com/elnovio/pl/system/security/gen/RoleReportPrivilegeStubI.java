package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RoleReportPrivilege;

import gw.entity.EntityName;

/**
 * Privileges loaded from the database give the ReportGroups for the Role.  If the RoleReportPrivileges exist, the
 * Role can run ReportGroups represented by the report groups data.
 */
@EntityName(name="entity.RoleReportPrivilege")
@SuppressWarnings({"UnusedDeclaration"})
public interface RoleReportPrivilegeStubI extends VersionableBean {
  // Each property entry below pairs this TYPE with a property name string, so a renamed property
  // must be renamed in its string as well.
  public final static EntityIntrinsicTypeReference<RoleReportPrivilege> TYPE = new EntityIntrinsicTypeReference<RoleReportPrivilege>("entity.RoleReportPrivilege");
  // BEANVERSION_PROP and ID_PROP have no accessors declared in this interface.
  public final static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  // Both properties declared for this entity are links; there are no typekey columns, so no value
  // here is cast to a typelist.
  public final static LinkPropertyInfoCache REPORTGROUP_PROP = new LinkPropertyInfoCache(TYPE, "ReportGroup");
  public final static LinkPropertyInfoCache ROLE_PROP = new LinkPropertyInfoCache(TYPE, "Role");

  /**
   * The ReportGroupID whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   */
  public Key getReportGroupID();

  /**
   * The ReportGroup whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   *
   * @return The associated ReportGroup, or the proxy to it if the destination is a
   *         remote bundle.
   */
  public ReportGroup getReportGroup();
  // No setReportGroupID is declared, so through this interface the ReportGroup link is set only
  // from a bean.
  public void setReportGroup(ReportGroup value);

  /**
   * The ReportGroup whose privileges are represented by this entity.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.report.ReportGroup}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  public void mergeImportedReportGroup(ReportGroup destValue);

  /**
   * The ID of the Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  public Key getRoleID();

  /**
   * The Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @return The associated Role, or the proxy to it if the destination is a
   *         remote bundle.
   */
  public Role getRole();
  // Likewise, there is no setRoleID, so the Role link is set only from a Role bean.
  public void setRole(Role value);

  /**
   * The Role for which these privileges apply.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  public void mergeImportedRole(Role destValue);

}
