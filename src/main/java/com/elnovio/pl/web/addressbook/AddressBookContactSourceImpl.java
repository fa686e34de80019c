/*
 * Contact source backed by the address book. Contacts are looked up by their address book UID
 * through the contact finder and copied into the current bundle. Local copies are created after
 * their related contacts are synced, deletes go to the address book, and new contacts are made in
 * the current bundle, marked as not persisting. createLocal, delete and isNewContact first reject
 * contacts that can persist to the database.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.AddressBookContactNotFoundException;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanUtil;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Contact;
import entity.ContactContact;

import gw.api.contact.ExternalContact;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.BundleProvider;

public class AddressBookContactSourceImpl extends AbstractExternalContactSource
{
  public AddressBookContactSourceImpl()
  {
    super();
  }

  public AddressBookContactSourceImpl( BundleProvider bundleProvider )
  {
    super( bundleProvider );
  }

  @Override
  public ExternalContact wrap( Contact contact )
  {
    return new AddressBookExternalContact( this, contact );
  }

  @Override
  public Contact loadContact( Contact contact, boolean onlyPrimaryRelationships )
  {
    Contact ret;
    try
    {
      // Primary-only loads use SYNCABLE relationships; full loads use ALL.
      ContactRelationshipLookupType lookupType = onlyPrimaryRelationships ? ContactRelationshipLookupType.SYNCABLE : ContactRelationshipLookupType.ALL;
      ret = loadContactFromAB( contact.getAddressBookUID(), lookupType, contact.getIntrinsicType() );
    }
    catch( RuntimeException e )
    {
      // Any RuntimeException from the lookup or the copy is swallowed and null is returned, so
      // callers must handle a null contact.
      ret = null;
    }
    return ret;
  }

  @Override
  public void populateRelatedContacts( Contact loadedContact )
  {
    // Always fetches ALL relationships for the contact's own type, whatever was used to load it.
    AddressBookPluginGateway.retrieveRelatedContacts( loadedContact, ContactRelationshipLookupType.ALL.toRelationshipSpec( loadedContact.getIntrinsicType() ) );
  }

  @Override
  public Contact createLocal( Contact contact )
  {
    checkNonPersisting( contact );

    // Reload the contact with its syncable relationships from the address book
    contact = loadContactFromAB( contact.getAddressBookUID(), ContactRelationshipLookupType.SYNCABLE, contact.getIntrinsicType() );

    // Each related contact whose address book UID differs from the reloaded contact's is synced to
    // the address book without its own relations, and its graph is marked nonpersistent before the
    // whole graph is copied. The target loop below does the same for related contacts.
    for( ContactContact cc: contact.getSourceRelatedContacts())
    {
      Contact sourceContact = cc.getSourceContact();
      if( !sourceContact.getAddressBookUID().equals( contact.getAddressBookUID() ) )
      {
        sourceContact.syncToABWithoutRelatedContacts();
        BeanUtil.markBeanGraphAsNonpersistent( sourceContact );
      }
    }

    for( ContactContact cc: contact.getTargetRelatedContacts())
    {
      Contact relatedContact = cc.getRelatedContact();
      if( !relatedContact.getAddressBookUID().equals( contact.getAddressBookUID() ) )
      {
        relatedContact.syncToABWithoutRelatedContacts();
        BeanUtil.markBeanGraphAsNonpersistent( relatedContact );
      }
    }

    // The prepared graph is recreated as new beans in the current bundle, and that copy is
    // returned.
    contact = (Contact)( BundleUtil.createNewBeanGraph( contact, getCurrentBundle() ) );

    return contact;
  }

  @Override
  public void delete( Contact contact )
  {
    checkNonPersisting( contact );
    try
    {
      contact.deleteFromAddressBook();
    }
    catch( AddressBookUnavailableException e )
    {
      // Only an unavailable address book is turned into a user-displayable error naming the
      // contact; other failures propagate unchanged.
      throw new UserDisplayableException( new DisplayKey( "Java.AddressBook.Error.Delete" ), new Object[]{contact}, e );
    }
  }

  @Override
  public Contact newContact( IType newContactType )
  {
    // newContactType must be an entity type. The contact is marked not persisting so that
    // checkNonPersisting accepts it later.
    Contact newContact = (Contact)getCurrentBundle().newBeanInstance( (IEntityType)newContactType );
    InternalMethods.asContactInternal( newContact ).markAsNotPersisting();
    return newContact;
  }

  @Override
  public boolean supportsUpdate()
  {
    return true;
  }

  @Override
  public boolean supportsDelete()
  {
    return true;
  }

  @Override
  public boolean supportsLinking()
  {
    return true;
  }

  @Override
  public boolean isNewContact( Contact contact )
  {
    checkNonPersisting( contact );
    // A contact counts as new exactly when it has no address book UID yet.
    return contact.getAddressBookUID() == null;
  }

  private Contact loadContactFromAB(String addressBookUid, ContactRelationshipLookupType relationshipLookupType, IEntityType contactType )
  {
    Contact loadedContact = PLDependencies.getContactFinder().findAddressBookContactByAddressBookUID( addressBookUid, relationshipLookupType, contactType );
    if( loadedContact == null )
    {
      // A missing contact raises an exception here, and createLocal lets it propagate.
      throw new AddressBookContactNotFoundException( addressBookUid );
    }
    return BundleUtil.copyBeanGraphToBundle( loadedContact, getCurrentBundle() );
  }
}
