/*
 * Base for external contact sources: it supplies the entity bundle that contact copies go into,
 * and a guard that rejects persisting contacts. By default the bundle comes from the navigator's
 * top location and is looked up on every call, so subclasses get whatever location is current at
 * that time. A caller can pass its own provider instead.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.contact.ExternalContactSource;

public abstract class AbstractExternalContactSource implements ExternalContactSource {
  private final BundleProvider _bundleProvider;

  /**
   * Resolves the bundle on each getBundle call rather than once, so the result follows navigation.
   */
  private static final BundleProvider CURRENT_LOCATION_BUNDLE_PROVIDER = new BundleProvider() {
    public EntityBundle getBundle() {
      return PLDependencies.getNavigator().getTopLocation().getBundle();
    }
  };

  protected AbstractExternalContactSource(BundleProvider bundleProvider) {
    _bundleProvider = bundleProvider;
  }

  protected AbstractExternalContactSource() {
    this(CURRENT_LOCATION_BUNDLE_PROVIDER);
  }

  protected final EntityBundle getCurrentBundle() {
    return _bundleProvider.getBundle();
  }

  /**
   * Throws IllegalArgumentException for any contact that can persist to the database, so only
   * non-persisting contacts get past this check.
   */
  protected final void checkNonPersisting(Contact contact) {
    if (contact.canPersistToDatabase()) {
      throw new IllegalArgumentException("Cannot call method on persisting Contact");
    }
  }

}
