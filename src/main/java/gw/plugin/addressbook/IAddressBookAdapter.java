package gw.plugin.addressbook;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Contact;
import entity.ContactFindMatchResult;
import entity.ContactRelationshipSpec;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactUpdateResult;
import entity.UpdateBatch;

import java.rmi.RemoteException;

/**
 * Plugin that connects the application to an address book: finds, searches and retrieves its
 * contacts and sends it the updates made to them.
 */
public interface IAddressBookAdapter extends InternalPlugin
{
  public ContactFindMatchResult findDefinitiveMatch( Contact contactData ) throws RemoteException;

  public ContactSearchResult findPotentialMatches( Contact contactData, AddressBookRemotableSearchResultSpec searchResultSpec ) throws RemoteException;

  /**
   * @param contactRelationshipSpec which related contacts to fetch with it
   */
  public Contact retrieveContact( String addressBookId, ContactRelationshipSpec contactRelationshipSpec ) throws RemoteException;

  public Contact retrieveRelatedContacts( Contact contact, ContactRelationshipSpec contactRelationshipSpec ) throws RemoteException;

  public ContactSearchResult searchContact( ContactSearchCriteria searchCriteria, AddressBookRemotableSearchResultSpec searchResultSpec ) throws RemoteException;

  public ContactUpdateResult submitUpdates( UpdateBatch updates, Contact contact ) throws RemoteException;
}
