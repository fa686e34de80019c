/*
 * Property handler map for the bean syncer when copying organizations. The root group reference is
 * never copied. The name is copied by a handler that also renames the target's own root group.
 * `failIfNoMatch` is passed straight to the base map.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.beansyncer.AbstractPropertyHandlerMap;
import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.ColumnSyncHandler;

import entity.Organization;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public class OrganizationBasePropertySyncHandlerMap extends AbstractPropertyHandlerMap
{
  public OrganizationBasePropertySyncHandlerMap( boolean failIfNoMatch )
  {
    super( failIfNoMatch );

    // Excluding `RootGroup` means the target keeps the root group it already has.
    skipProperty( Organization.ROOTGROUP_PROP.get() );
    handleProperty( Organization.NAME_PROP.get(), OrgNameSyncHandler.INSTANCE );
  }

  private static final class OrgNameSyncHandler extends ColumnSyncHandler
  {
    /**
     * A single stateless instance shared by every map.
     */
    static OrgNameSyncHandler INSTANCE = new OrgNameSyncHandler();

    public void syncProperty( BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property )
    {
      // Copies the name column first, then gives the target's root group the source's name, so the
      // organization and its root group match. The target must already have a root group.
      super.syncProperty( beanSyncer, target, source, property );
      // Need to set root group name to match
      Organization targetOrg = (Organization) target;
      targetOrg.getRootGroup().setName( (String) property.getAccessor().getValue( source ) );
    }
  }

}
