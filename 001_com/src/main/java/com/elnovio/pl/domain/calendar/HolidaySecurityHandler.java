/*
 * Wires the holiday permission keys to handlers. Create and view are plain system-permission
 * checks, while edit and delete also run a per-object check on the acting user. That check admits
 * users who have no organization or whose organization is a master admin.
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

public class HolidaySecurityHandler extends AbstractSecurityHandler
{

  @Override
  protected void addHandlersToMap( Map handlerMap )
  {
    // Edit and delete share the holiday manage permission and the same static check, so a change
    // to who may edit also changes who may delete.
    addPermissionToMap( handlerMap, HolidayPermissionKeys.EDIT,
        new ObjectPermissionHandler<Holiday>( SystemPermissionType.TC_HOLIDAYMANAGE.get() ) {
          @Override
          protected boolean canAccess( UserBase user, Holiday hol ) {
            return DecentralizedAdminSecurityCheck( user, hol );
          }
        }
      );

    addPermissionToMap( handlerMap, HolidayPermissionKeys.DELETE,
        new ObjectPermissionHandler<Holiday>( SystemPermissionType.TC_HOLIDAYMANAGE.get() ) {
          @Override
          protected boolean canAccess( UserBase user, Holiday hol ) {
            return DecentralizedAdminSecurityCheck( user, hol );
          }
        }
      );

    addPermissionToMap( handlerMap, HolidayPermissionKeys.CREATE,
      new StaticPermissionHandler( SystemPermissionType.TC_HOLIDAYMANAGE.get(),
              "Permission to create a holiday" ) );

    // View is the only key here that uses the holiday view permission type.
    addPermissionToMap( handlerMap, HolidayPermissionKeys.VIEW,
      new StaticPermissionHandler( SystemPermissionType.TC_HOLIDAYVIEW.get(),
              "Permission to view a list of holidays or holiday details" ) );
  }

  @Override
  protected String getEntityName()
  {
    return "Holiday";
  }

  /**
   * Example: a null user gives false. A user with a null organization gives true. Otherwise the
   * result is that organization's isMasterAdmin().
   */
  protected static boolean DecentralizedAdminSecurityCheck( UserBase user, Holiday hol )
  {
    if ( user == null ) return false;
    OrganizationBase userOrg = user.getOrganization();
    return ( userOrg == null || userOrg.isMasterAdmin() );
  }

  @Override
  protected IType getBeanClass()
  {
    return Holiday.TYPE.get();
  }
}
