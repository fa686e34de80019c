/*
 * Declares a plugin contract for contact searching, in which one method maps a
 * ContactSearchCriteriaBase to an ExtContactSrchResult and may fail with RemoteException.
 */
package gw.plugin.contact;

import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.rmi.RemoteException;

@PublishInGosu
public interface IContactSearchAdapter extends InternalPlugin
{
  /**
   * Compile-time constant 25 shared by every implementer, though the interface itself never
   * applies it to searchContacts.
   */
  public static final @Scriptable int MAX_CONTACT_SEARCH_RESULTS = 25;
  
  @Scriptable( ScriptabilityModifier.ALL )
  public ExtContactSrchResult  searchContacts(ContactSearchCriteriaBase contactSearchCriteria) throws RemoteException;
}
