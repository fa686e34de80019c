package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.admin.BaseAdminUtil;

import java.util.Map;

/**
 * Security handler for decentralized administration.
 * If a user belongs to an organization and decentralized administration enabled pl parameter
 * then the user is restricted to only being able to modify information for that organization.
 *
 * The exceptional cases are:
 * <ul>
 * <li>New object creation
 * <li>Users belonging to the master administration organization
 * </ul>
 */
public abstract class DecentralizedAdminSecurityHandler extends AbstractSecurityHandler {

  /*
   * Add a create permission check to the security handler map
   *
   * @param handlerMap - the security handler map
   * @param permKey - the permission key
   * @param sysPermType - the Elnovio internal permission key used to validate
   * the create permission
   * @param description - text that describes the create permission
   */
  protected void addCreatePermission(Map handlerMap, PermissionKeys.PermissionKey permKey, SystemPermissionType sysPermType, String description) {
    // Create applies no organization test, only the system permission. This matches the creation
    // exception in the class comment.
    addPermissionToMap(handlerMap,
        permKey,
        new StaticPermissionHandler(sysPermType, description));
  }

  /*
   * Add a view permission check to the security handler map
   *
   * @param handlerMap - the security handler map
   * @param permKey - the permission key
   * @param sysPermType - the Elnovio internal permission key used to validate
   * the view permission
   */
  protected void addViewPermission(Map handlerMap, PermissionKeys.PermissionKey permKey, SystemPermissionType sysPermType) {
    addPermissionToMap(handlerMap,
        permKey,
        new ObjectPermissionHandler<EditableBean>(sysPermType) {
          protected boolean canAccess(UserBase user, EditableBean bean) {
            return canViewEntity(user, bean);
          }
        });
  }

  /*
   * Add a edit permission check to the security handler map
   *
   * @param handlerMap - the security handler map
   * @param permKey - the permission key
   * @param sysPermType - the Elnovio internal permission key used to validate
   * the edit permission
   */
  protected void addEditPermission(Map handlerMap, PermissionKeys.PermissionKey permKey, SystemPermissionType sysPermType) {
    addPermissionToMap(handlerMap,
        permKey,
        new ObjectPermissionHandler<EditableBean>(sysPermType) {
          protected boolean canAccess(UserBase user, EditableBean bean) {
            // Edit and delete share canModifyBean, so they differ only in the system permission
            // checked.
            return canModifyBean(user, bean);
          }
        });
  }

  /*
   * Add a delete permission check to the security handler map
   *
   * @param handlerMap - the security handler map
   * @param permKey - the permission key
   * @param sysPermType - the Elnovio internal permission key used to validate the delete permission
   */
  protected void addDeletePermission(Map handlerMap, PermissionKeys.PermissionKey permKey, SystemPermissionType sysPermType) {
    addPermissionToMap(handlerMap,
        permKey,
        new ObjectPermissionHandler<EditableBean>(sysPermType) {
          protected boolean canAccess(UserBase user, EditableBean bean) {
            return canModifyBean(user, bean);
          }
        });
  }

  /**
   * Does validation to see if a user can modify (edit or delete) the information for the object
   *
   * @param user the user to validate
   * @param bean the bean to validate
   * @return true if user, object combination is valid
   */
  private boolean canModifyBean(UserBase user, EditableBean bean) {
    // The user must be non-null; it is dereferenced before any other check.
    OrganizationBase userOrg = user.getOrganization();
    OrganizationBase beanOrg = null;

    // Beans that carry no organization are never restricted here.
    if (bean instanceof IDecentralizedAdminEntity) {
      beanOrg = ((IDecentralizedAdminEntity) bean).getOrganization();

      // A user with no organization, or one in the master admin organization, counts as super and
      // may modify a bean of any organization.
      boolean isUserOrgSuper = userOrg == null || userOrg.isMasterAdmin();
      boolean isBeanOrgSame = beanOrg != null && beanOrg.equals(userOrg);
      // Any one condition grants access: a new bean, a super user, a matching organization, or
      // decentralized admin turned off. Example: a user in org A editing a saved bean of org B is
      // refused only while the parameter is on.
      boolean result = bean != null && ( bean.isNew() || isUserOrgSuper || isBeanOrgSame || !BaseAdminUtil.isDecentralizedAdminEnabled());

      return result;
    }

    return true;
  }

  /**
   * Standard implementation of the can view method in DecentralizedAdminSecurityHandler class
   *
   * @param user the user to validate
   * @param bean the bean to validate
   * @return true if user, object combination is valid
   */
  public static boolean canViewEntity(UserBase user, EditableBean bean) {
    // The user must be non-null; it is dereferenced before any other check.
    OrganizationBase userOrg = user.getOrganization();
    OrganizationBase beanOrg = null;

    if (bean instanceof IDecentralizedAdminEntity) {
      beanOrg = ((IDecentralizedAdminEntity) bean).getOrganization();

      // The user must belong to the same organization as the object; or;
      // The object must belong to the master administration organization; or;
      // The Decentralized Administration pl parameter is false
      boolean isBeanOrgSuper = beanOrg == null || beanOrg.isMasterAdmin();
      boolean isBeanOrgSame = beanOrg != null && beanOrg.equals(userOrg);
      // Unlike modify, view is decided by the bean's organization. New beans get no exemption. A
      // user with no organization sees only beans with no organization or in master admin, unless
      // the parameter is off.
      return bean == null || isBeanOrgSame || isBeanOrgSuper || !BaseAdminUtil.isDecentralizedAdminEnabled();
    }

    return true;
  }
}
