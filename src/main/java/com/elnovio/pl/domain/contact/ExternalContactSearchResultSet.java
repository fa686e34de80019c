/*
 * Holds the contacts from an external search together with a more-results flag and a total count,
 * and serializes the contacts indirectly. writeReplace captures each contact's bundle and ID key
 * into parallel arrays, and readResolve looks each contact up again in its bundle by that key,
 * then clears both arrays.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class ExternalContactSearchResultSet  implements Serializable{
  /**
   * Transient, so it is never written directly; readResolve rebuilds it from the bundle and key
   * arrays.
   */
  public transient Contact[] results;
  public boolean moreResults = false;
  public int totalResultCount = 0;
  private Bundle[] _bundles = null;
  private Key[] _keys = null;

  public Object writeReplace() throws ObjectStreamException {
    // serialize each contact as its bundle and key instead of the entity itself
    _bundles = new Bundle[results.length];
    _keys = new Key[results.length];
    for(int i = 0; i < results.length; ++i){
      _bundles[i] = results[i].getBundle();
      _keys[i] = results[i].getID();
    }
    return this;
  }

  public Object readResolve() throws ObjectStreamException {
    // restore the contacts from their bundles and keys
    results = new Contact[_bundles.length];
    for(int i = 0; i < _bundles.length; ++i){
      results[i] = (Contact) InternalMethods.asBundleInternal(_bundles[i]).getBeanInBundle(_keys[i]);
    }
    _bundles = null;
    _keys = null;
    return this;
  }
}
