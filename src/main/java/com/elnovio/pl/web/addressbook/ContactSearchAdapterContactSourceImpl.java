/*
 * Read-only contact source for contacts found through a search adapter. Loading and creating local
 * copies only copy the given non-persisting contact graph into the current bundle, and related
 * contacts are never fetched. delete, newContact and isNewContact throw
 * UnsupportedOperationException, and every support flag reports false.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.pl.system.bundle.BundleUtil;

import entity.Contact;

import gw.api.contact.ExternalContact;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.BundleProvider;

public class ContactSearchAdapterContactSourceImpl extends AbstractExternalContactSource
{
  public ContactSearchAdapterContactSourceImpl()
  {
    super();
  }

  /**
   * Lets code in this package supply its own bundle provider.
   */
  ContactSearchAdapterContactSourceImpl( BundleProvider bundleProvider )
  {
    super( bundleProvider );
  }

  @Override
  public ExternalContact wrap( Contact contact )
  {
    return new ContactSearchAdapterExternalContact( this, contact );
  }

  @Override
  public Contact loadContact( Contact contact, boolean onlyPrimaryRelationships )
  {
    checkNonPersisting( contact );
    // No lookup is made and onlyPrimaryRelationships is ignored; the contact graph is copied as
    // given.
    return BundleUtil.copyBeanGraphToBundle( contact, getCurrentBundle() );
  }

  @Override
  public void populateRelatedContacts( Contact loadedContact )
  {
    //Intentionally blank, related contacts are not supported by this source.
  }

  @Override
  public Contact createLocal( Contact contact )
  {
    checkNonPersisting( contact );

    // Unlike the address book source, related contacts are not synced before the graph is
    // recreated in the current bundle.
    contact = (Contact)( BundleUtil.createNewBeanGraph( contact, getCurrentBundle() ) );

    return contact;
  }

  @Override
  public void delete( Contact contact )
  {
    throw new UnsupportedOperationException( "Delete not supported" );
  }

  @Override
  public Contact newContact( IType newContactType )
  {
    throw new UnsupportedOperationException( "Update operations not supported" );
  }

  @Override
  public boolean supportsUpdate()
  {
    return false;
  }

  @Override
  public boolean supportsDelete()
  {
    return false;
  }

  @Override
  public boolean supportsLinking()
  {
    return false;
  }

  @Override
  public boolean isNewContact( Contact contact )
  {
    throw new UnsupportedOperationException( "Update operations not supported" );
  }
}
