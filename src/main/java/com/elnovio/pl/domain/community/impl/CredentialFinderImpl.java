package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.CredentialFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.Credential;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Iterator;

/**
 * Implementation of {@link CredentialFinder}.
 */
public class CredentialFinderImpl extends Finder implements CredentialFinder {

  /**
   * Registers the single instance. The constructor is private, so this is the only way to create
   * one.
   */
  public static void init() {
    PLDependencies.setCredentialFinder(new CredentialFinderImpl());
  }

  private CredentialFinderImpl() {
  }

  /**
   * Returns a iterable query object that iterates onto all credential records.
   */
  @Override
  public IQueryBeanResult getAllCredentials() {
    return baseGetAllInstances( Credential.TYPE.get() );
  }

  /**
   * Returns the key for the given credential name, or null if it doesnt exist.
   * Rather than loading an object, only the key is read from the result.
   * Throws if more than one credential has the given name.
   */
  @Override
  public Key getCredentialIDByName(String strName) {
    Key result;

    Query<Credential> query = new QueryImpl<>( Credential.TYPE.get() );
    Restriction res = query.getPrimaryTableObject().getRestriction();
    res.compareEquals( Credential.USERNAME_PROP.get(), strName, true );
    IQueryBeanResult<Credential> qp = query.getProcessor();
    // Only keys are read, so no Credential bean is loaded.
    Iterator<Key> iterator = qp.keyIterator();
    result = (iterator.hasNext()) ? iterator.next() : null;
    // A second key means the name is ambiguous. This throws IllegalStateException, not
    // MultipleMatchesException.
    if (iterator.hasNext()) {
      throw new IllegalStateException("Found more than one credential with the name " + strName);
    }
    return result;
  }
}
