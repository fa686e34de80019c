package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 'Holder' class for transporting search results from external search
 */
public class ExternalContactSearchResultSet implements Serializable {
  public transient Contact[] results; //the results of the search
  public boolean moreResults; //true if there are more results
  public int totalResultCount; //the total number of results

  private EntityBundle[] _bundles = null;  //bundles of the results, kept while serialized
  private Key[] _keys = null;  //keys of the results, kept while serialized

  /**
   * Swaps each Contact for its bundle and key before serializing, because results is transient and
   * would otherwise be lost. A null results array throws here.
   */
  public Object writeReplace() throws ObjectStreamException {
    _bundles = new EntityBundle[results.length];
    _keys = new Key[results.length];

    for (int i = 0; i < results.length; i++) {
      _bundles[i] = results[i].getBundle();
      _keys[i] = results[i].getId();
    }
    return this;
  }

  /**
   * Rebuilds results by looking up each key in the bundle at the same index, so _bundles and _keys
   * must be the same length. Clearing them afterwards leaves results as the only holder.
   */
  public Object readResolve() throws ObjectStreamException {
    results = new Contact[_bundles.length];

    for (int i = 0; i < _bundles.length; i++) {
      results[i] = (Contact) _bundles[i].getBeanInBundle(_keys[i]);
    }
    _bundles = null;
    _keys = null;

    return this;
  }
}
