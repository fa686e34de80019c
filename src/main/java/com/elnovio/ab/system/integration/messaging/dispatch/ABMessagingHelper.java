package com.elnovio.ab.system.integration.messaging.dispatch;

import com.elnovio.pl.system.entity.ResyncEvent;
import com.elnovio.pl.system.integration.messaging.dispatch.MessagingHelperImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EventAware;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

/**
 * The messaging helper of the product "ab": the platform's helper. A resync fires the resync event of the
 * primary object's type ("XResync", named like its "XAdded" and "XChanged" events) on the primary object for
 * the destination; the event-fired rules turn it into messages when the bundle commits. The product's messages
 * have no column for a primary object.
 */
public class ABMessagingHelper extends MessagingHelperImpl {

  public static final String RESYNC_EVENT_SUFFIX = "Resync";

  @Override
  protected void firePrimaryObjectResyncEvent(EventAware eventAware, int destID, Key primaryObjectKey) {
    String eventName = primaryObjectKey.getType().getRelativeName() + RESYNC_EVENT_SUFFIX;
    InternalMethods.asEventAwareInternal(eventAware).addEvent(new ResyncEvent(eventName, destID, primaryObjectKey));
  }

  @Override
  public String getSafeOrderObjectName(KeyableBean bean) {
    return bean.getDisplayName();
  }

  @Override
  public ILinkPropertyInfo getPrimaryObjectColumn(IEntityType primaryObjectType) {
    return null;
  }
}
