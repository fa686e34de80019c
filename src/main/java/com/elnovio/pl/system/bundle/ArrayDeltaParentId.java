/*
 * Identifies an array delta's owner by a single parent Key. Equality and hash depend only on that
 * key, so instances serve as map keys in ArrayDeltaMap, which removes and reinserts them around
 * rekey. The static loadAllChildIds asks the bundle's backing source for the child ids of a set of
 * such parents in one call and merges them.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.collect.Sets;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple implementation of a single Key for a parent id for an array delta
 */
class ArrayDeltaParentId extends ArrayDeltaKey {

  private Key _parentId;

  protected ArrayDeltaParentId(Key parentId) {
    _parentId = parentId;
  }

  @Override
  List<? extends KeyableBean> getParentBeans( EntityBundleImpl bundle ) {
    // The list holds whatever getBeanInBundle returns, which ArrayDeltaMap allows to be null when
    // the parent is not in the bundle.
    return Collections.singletonList( bundle.getBeanInBundle( _parentId ) );
  }

  @Override
  void rekey( Key oldId, Key newId ) {
    // Only a matching id is replaced, and replacing it changes hashCode, so the instance must not
    // sit in a hash structure while this runs.
    if ( _parentId.equals( oldId ) ) {
      if ( ArrayDeltaMap.DEBUG ) {
        System.out.println( "Rekey " + oldId + " to " + newId );
      }
      _parentId = newId;
    }
  }

  @Override
  Set<Key> getIds() {
    // A new set is built on each call, so callers may change it freely.
    Set<Key> ids = new HashSet<Key>();
    ids.add( _parentId );
    return ids;
  }

  @Override
  Set<Key> getParentIds( EntityBundleImpl bundle ) {
    Set<Key> ids = new HashSet<Key>();
    ids.add( _parentId );
    return ids;
  }

  static Set<Key> loadAllChildIds( Set<ArrayDeltaParentId> keys, EntityBundleImpl bundle, IArrayPropertyInfo array ) {
    // Child ids of all parents are merged into one set, so which parent each id came from is lost
    // and duplicates collapse.
    Map<Key, Set<Key>> childIds = bundle.getBackingEntitySource().loadArrayIds( parentIds(keys), array );
    Set<Key> result = Sets.newHashSet();
    for( Set<Key> keyset : childIds.values() ) {
      result.addAll( keyset );
    }
    return result;
  }

  private static Set<Key> parentIds( Set<ArrayDeltaParentId> keys ) {
    Set<Key> result = new HashSet<Key>( keys.size() );
    for( ArrayDeltaParentId key : keys ) {
      result.add( key._parentId );
    }
    return result;
  }

  @Override
  boolean isTemporary() {
    return _parentId.isTemporary();
  }

  @Override
  public boolean equals( Object o ) {
    if ( this == o ) return true;
    // Because getClass is compared, an instance of a subclass never equals an ArrayDeltaParentId.
    if ( o == null || getClass() != o.getClass() ) return false;

    ArrayDeltaParentId that = (ArrayDeltaParentId) o;

    if ( !_parentId.equals( that._parentId ) ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return _parentId.hashCode();
  }
}
