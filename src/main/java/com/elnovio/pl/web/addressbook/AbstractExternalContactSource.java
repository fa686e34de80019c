/*
 * Base for external contact sources: it holds the bundle provider that subclasses use to place
 * contacts, and a guard that rejects contacts which can persist to the database. The default
 * provider asks the navigator for the top location's bundle on every call. The bundle therefore
 * follows whichever location is on top at that moment.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import gw.api.contact.ExternalContactSource;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;

public abstract class AbstractExternalContactSource implements ExternalContactSource
{
  private final BundleProvider _bundleProvider;
  private static final BundleProvider CURRENT_LOCATION_BUNDLE_PROVIDER = new BundleProvider()
  {
    @Override
    public Bundle getBundle()
    {
      return PLDependencies.getNavigator().getTopLocation().getBundle();
    }
  };

  protected AbstractExternalContactSource( BundleProvider bundleProvider )
  {
    _bundleProvider = bundleProvider;
  }

  protected AbstractExternalContactSource()
  {
    this( CURRENT_LOCATION_BUNDLE_PROVIDER );
  }

  protected final Bundle getCurrentBundle()
  {
    return _bundleProvider.getBundle();
  }

  protected final void checkNonPersisting( Contact contact )
  {
    if( InternalMethods.asContactInternal( contact ).canPersistToDatabase() )
    {
      throw new IllegalArgumentException( "Cannot call method on persisting Contact" );
    }
  }
}
