/*
 * Configures how organization properties are synced between beans. The root group reference is
 * skipped. The name is copied as usual, and the same name is then also written to the target
 * organization's root group, so organization and root group names stay equal.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.beansyncer.AbstractPropertyHandlerMap;
import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.ColumnSyncHandler;

import gw.entity.IEntityPropertyInfo;

/**
 * This class handles the 'name' property for organization
 *
 * 
 */
public class OrganizationBasePropertySyncHandlerMap extends AbstractPropertyHandlerMap {

  public OrganizationBasePropertySyncHandlerMap(boolean failIfNoMatch) {
    super(failIfNoMatch);
    // Skips the root group reference so sync never repoints the target at the source's root group;
    // only the name is pushed into it.
    skipProperty(OrganizationBase.ROOTGROUP_PROP.get());
    handleProperty(OrganizationBase.NAME_PROP.get(), OrgNameSyncHandler.INSTANCE);
  }

  /**
   * This handler syncs the organization's name to the root group's name.
   *
   */
  private static final class OrgNameSyncHandler extends ColumnSyncHandler {

    /**
     * Stateless, so one shared instance serves every map.
     */
    static OrgNameSyncHandler INSTANCE = new OrgNameSyncHandler();

    @Override
    public void syncProperty(final BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
      // The normal column copy runs first. The name read from the source is then written to the
      // root group, which must already exist on the target.
      super.syncProperty(beanSyncer, target, source, property);
      OrganizationBase targetOrg = (OrganizationBase) target;
      targetOrg.getRootGroup().setName((String) property.getAccessor().getValue(source));
    }
  }
}
