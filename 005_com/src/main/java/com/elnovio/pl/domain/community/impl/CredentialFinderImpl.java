/*
 * Looks up Credential records with queries: one method returns every Credential, another turns a
 * username into the key of its one matching Credential. The static init builds the only instance
 * that the private constructor allows and registers it with PLDependencies, so callers reach it
 * through that registry.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.CredentialFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.Credential;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Iterator;

public class CredentialFinderImpl extends Finder implements CredentialFinder
{
  
  public static void init()
  {
    PLDependencies.setCredentialFinder(new CredentialFinderImpl());
  }
  
  /**
   * Singleton
   */
  private CredentialFinderImpl()
  {

  }
  
  public IQueryBeanResult getAllCredentials()
  {
    return baseGetAllInstances(Credential.TYPE.get());
  }

  public Key getCredentialIDByName(final String name)
  {
    Query query = new QueryImpl<Credential>(Credential.TYPE.get()); 
    query.getPrimaryTableObject().getRestriction().compareEquals(Credential.USERNAME_PROP.get(), name, true);
    IQueryBeanResult qp = query.getProcessor();
    
    Key result = null;
    Iterator<Key> iterator = qp.keyIterator();
    // Returns null when no credential has the name; a second key from the same iterator means the
    // name is not unique, so it throws instead of picking one.
    if (iterator.hasNext()) {
      result = iterator.next();
    }

    if (iterator.hasNext()) {
      throw new IllegalStateException("Found more than one credential with the name " + name);
    }
    
    return result;
  }
}
