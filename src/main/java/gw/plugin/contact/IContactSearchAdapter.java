package gw.plugin.contact;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.ContactSearchCriteria;
import entity.ExtContactSrchResult;

import gw.lang.PublishInGosu;

import java.rmi.RemoteException;

@PublishInGosu
/**
 *
 * @deprecated Since 8.0.  This is a legacy plugin for 3rd party CMS integration. Should implement {@link gw.plugin.contact.ContactSystemPlugin} instead.
 *
 */
@gw.lang.Deprecated("Since 8.0.  This is a legacy plugin for 3rd party CMS integration. Should implement gw.plugin.contact.ContactSystemPlugin instead.")
public interface IContactSearchAdapter extends InternalPlugin {
  /**
   * Remote failures surface as RemoteException, which callers must handle; the criteria object
   * carries every search input for one call.
   */
  public ExtContactSrchResult searchContacts(ContactSearchCriteria criteria) throws RemoteException ;
}
