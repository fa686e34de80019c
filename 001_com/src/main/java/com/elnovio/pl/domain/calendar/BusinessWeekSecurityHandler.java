/*
 * Wires the business-week permission keys to handlers. Create and view are plain system-permission
 * checks, while edit and delete also run a per-object check on the acting user. That shared check
 * admits users who have no organization or whose organization is a master admin.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.ObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class BusinessWeekSecurityHandler extends AbstractSecurityHandler
{

  @Override
  protected void addHandlersToMap( Map handlerMap )
  {
    // Edit and delete both use the manage permission type and hand canAccess to the same static
    // check. A user whose organization is not a master admin therefore fails that check for every
    // business week.
    addPermissionToMap( handlerMap, BusinessWeekPermissionKeys.EDIT,
        new ObjectPermissionHandler<BusinessWeek>( SystemPermissionType.TC_BUSWKMANAGE.get() ) {
          @Override
          protected boolean canAccess( UserBase user, BusinessWeek businessWeek ) {
            return DecentralizedAdminSecurityCheck( user, businessWeek );
          }
        }
      );

    addPermissionToMap( handlerMap, BusinessWeekPermissionKeys.DELETE,
        new ObjectPermissionHandler <BusinessWeek>( SystemPermissionType.TC_BUSWKMANAGE.get() ) {
          @Override
          protected boolean canAccess( UserBase user, BusinessWeek businessWeek ) {
            return DecentralizedAdminSecurityCheck( user, businessWeek );
          }
        }
      );

    // Create uses the same manage permission as edit and delete. View has its own view permission
    // type.
    addPermissionToMap( handlerMap, BusinessWeekPermissionKeys.CREATE,
      new StaticPermissionHandler( SystemPermissionType.TC_BUSWKMANAGE.get(),
              "Permission to create a BusinessWeek" ) );

    addPermissionToMap( handlerMap, BusinessWeekPermissionKeys.VIEW,
      new StaticPermissionHandler( SystemPermissionType.TC_BUSWKVIEW.get(),
              "Permission to view a list of BusinessWeeks or BusinessWeek details" ) );
  }

    @Override
  protected String getEntityName()
  {
    return "BusinessWeek";
  }

  /**
   * Example: a null user gives false. A user whose getOrganization() returns null gives true.
   * Otherwise the result is that organization's isMasterAdmin().
   */
  protected static boolean DecentralizedAdminSecurityCheck( UserBase user, BusinessWeek bswk )
  {
    if ( user == null ) return false;
    OrganizationBase userOrg = user.getOrganization();
    return ( userOrg == null || userOrg.isMasterAdmin() );
  }

    @Override
  protected IType getBeanClass()
  {
    return BusinessWeek.TYPE.get();
  }
}
