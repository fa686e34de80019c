/*
 * Ordered list of links, started from one link and extended with add, that maps a target key back
 * to keys of the first link's source type. Resolution recurses to the end of the list, then
 * applies the links from last to first, each turning every key from the step after it into its
 * source keys. The bundle variant loads each intermediate bean from the target's bundle and asks
 * each link for its bundle result.
 */
package com.elnovio.pl.system.graph;

import com.google.common.collect.Lists;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Chain
{
  private List<Link> _links;

  private LinkFactory _linkFactory;

  public Chain (LinkFactory linkFactory, Link first)
  {
    _linkFactory = linkFactory;
    _links = Lists.newArrayList( first );
  }


  public Set getSourceIds( Key target )
  {
    return getSourceIds( target, _links.iterator() );
  }

  public Set getSourceIdsViaBundleIfPossible( KeyableBean target )
  {
    return getSourceIdsFromBundleIfPossible( target, _links.iterator() );
  }

  public Chain add( Link link )
  {
    Link last = getLast();
    IEntityType lastTargetType = last.getTargetType();
    IEntityType nextSourceType = link.getSourceType();
    // A link fits when its source type and the current last target type are assignable in either
    // direction, so a subtype or a supertype is accepted.
    if( !lastTargetType.isAssignableFrom( nextSourceType ) &&
        !nextSourceType.isAssignableFrom( lastTargetType ) )
    {
      throw new IllegalArgumentException( "Link cannot be added to chain: " +
          "\"" + last.getTargetType() + "\"" + " is not compatible with " +
          "\"" + link.getSourceType() + "\"" );
    }
    _links.add( link );
    return this;
  }

  public Link getLast()
  {
    // The constructor always puts one element in the list, so this index is never negative.
    return _links.get( _links.size() - 1 );
  }

  public Link getFirst()
  {
    return _links.get( 0 );
  }

  public Chain getPrefix()
  {
    // Rebuilds a fresh chain through the factory from all links but the last; a chain of length
    // one gives null.
    List<Link> allButLast = getAllButLast();
    Chain prefix = null;
    for( Link link : allButLast )
    {
      if( prefix == null )
      {
        prefix = _linkFactory.createChain( link );
      }
      else
      {
        prefix.add( link );
      }
    }
    return prefix;
  }

  public int getLength()
  {
    return _links.size();
  }

  protected List<Link> getAllButLast()
  {
    return _links.subList( 0, _links.size() - 1 );
  }

  List<Link> getLinks()
  {
    return _links;
  }

  /**
   * Computes the source ids (based on the link data from the link) for all of the targets.
   *
   * @param target    target
   * @param linkIter an iterator for the links
   * @return the set of source keys
   */
  private Set<Key> getSourceIdsFromBundleIfPossible( KeyableBean target, Iterator<Link> linkIter )
  {
    if( !linkIter.hasNext() ) {
      // With no links left, the target itself is the only key.
      return Collections.singleton( target.getId() );
    }
    Link link = linkIter.next();
    Set<Key> targetIds = getSourceIdsFromBundleIfPossible( target, linkIter );
    Set<Key> result = new HashSet<Key>();
    for (Key targetId : targetIds) {
      // Each intermediate key is loaded as a bean from the target's bundle so the link can read
      // fields on it.
      KeyableBean targetBean = target.getBundle().loadBean( targetId );
      for (Object o : link.getSourceIdsFromBundleIfPossible(targetBean)) {
        result.add( (Key) o );
      }
    }
    return result;
  }

  /**
   * Computes the source ids (based on the link data from the link) for all of the targets.
   *
   * @param target the target key
   * @param linkIter an iterator for the links
   *
   * @return the set of source keys
   */
  private Set<Key> getSourceIds( Key target, Iterator<Link> linkIter )
  {
    if( !linkIter.hasNext() )
    {
      return Collections.singleton( target );
    }
    Link link = linkIter.next();
    // Example: for links [A, B] and key t, the innermost call returns {t}, B maps t to {s1, s2},
    // and the union of A's results for s1 and s2 is returned.
    Set<Key> targetIds = getSourceIds( target, linkIter );
    Set<Key> result = new HashSet<Key>();
    for( Key targetId : targetIds )
    {
      for( Object o : link.getSourceIds( targetId ) )
      {
        result.add( (Key) o );
      }
    }
    return result;
  }

  public String toString()
  {
    return _links.toString();
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass()))
    {
      return false;
    }

    Chain chain = (Chain) o;

    if (!_links.equals(chain._links))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    return _links.hashCode();
  }

  public Chain cloneChain()
  {
    // The chain from createChain(null) has its list replaced by a copy, so adding to the clone
    // leaves this chain unchanged while the Link objects stay shared.
    Chain clone = _linkFactory.createChain(null);
    clone._linkFactory = _linkFactory;
    clone._links = new ArrayList<Link>(this._links);
    return clone;
  }

  public boolean hasLink( Link link )
  {
    return _links.contains(link);
  }
}
