/*
 * Represents an ordered path of links and maps a target key back to every source key that reaches
 * it. Links are stored first to last, and add checks each new link's source type against the
 * previous link's target type. Both lookups recurse to the end of the list first and then walk
 * back. Each link's source IDs become targets for the link before it, so the last link resolves
 * first. getPrefix and cloneChain create their chains through the factory.
 */
package com.elnovio.pl.system.graph;

import com.google.common.collect.Lists;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Chain {
  private List<Link> _links;
  private LinkFactory _linkFactory;

  public Chain(LinkFactory linkFactory, Link first) {
    _linkFactory = linkFactory;
    _links = Lists.newArrayList(first);
  }

  /**
   * Each link is asked once per key produced by the link after it. For example, if the last link
   * returns three keys, the link before it is called three times.
   */
  public Set getSourceIds(Key target) {
    return getSourceIds(target, _links.iterator());
  }

  /**
   * Loads each intermediate key's bean from the target's bundle, so each link can use in-memory
   * data where it supports that.
   */
  public Set getSourceIdsViaBundleIfPossible(KeyableBean target) {
    return getSourceIdsFromBundleIfPossible(target, _links.iterator());
  }

  public Chain add(Link link) {
    Link last = getLast();
    IEntityType lastTargetType = last.getTargetType();
    IEntityType nextSourceType = link.getSourceType();
    // Compatibility in either direction is accepted, so a supertype can follow a subtype and the
    // reverse.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(lastTargetType, nextSourceType) &&
        !TypeUtil.isNominallyOrStructurallyAssignable(nextSourceType, lastTargetType)) {
      throw new IllegalArgumentException("Link cannot be added to chain: " +
          "\"" + last.getTargetType() + "\" is not compatible with \"" + link.getSourceType() + "\"");
    }

    _links.add(link);
    return this;
  }

  /**
   * The constructor always stores one element, so the list is never empty here.
   */
  public Link getLast() {
    return _links.get(_links.size() - 1);
  }

  public Link getFirst() {
    return _links.get(0);
  }

  /**
   * Rebuilds a chain from all links except the last, and returns null for a one-link chain. The
   * links are re-added, so the compatibility check in add runs again.
   */
  public Chain getPrefix() {
    List<Link> allButLast = getAllButLast();
    Chain prefix = null;
    for (Link link : allButLast) {
      if (prefix == null) {
        prefix = _linkFactory.createChain(link);
      } else {
        prefix.add(link);
      }
    }

    return prefix;
  }

  public int getLength() {
    return _links.size();
  }

  /**
   * Returns a view backed by _links, not a copy.
   */
  protected List<Link> getAllButLast() {
    return _links.subList(0, _links.size() - 1);
  }

  List<Link> getLinks() {
    return _links;
  }

  private Set<Key> getSourceIdsFromBundleIfPossible(KeyableBean target, Iterator<Link> linkIter) {
    // Past the last link, the target's own ID is the only key.
    if (!linkIter.hasNext()) {
      return Collections.singleton(target.getID());
    }

    Link link = linkIter.next();
    Set<Key> targetIds = getSourceIdsFromBundleIfPossible(target, linkIter);
    Set<Key> result = new HashSet<Key>();
    for (Key targetId : targetIds) {
      // Every intermediate key is turned back into a bean from the same bundle before the earlier
      // link sees it.
      KeyableBean targetBean = target.getBundle().loadBean(targetId);
      for (Object o : link.getSourceIdsFromBundleIfPossible(targetBean)) {
        result.add((Key) o);
      }
    }
    return result;
  }

  private Set<Key> getSourceIds(Key target, Iterator<Link> linkIter) {
    if (!linkIter.hasNext()) {
      return Collections.singleton(target);
    }

    Link link = linkIter.next();
    // Recursing before using this link makes the later links resolve first.
    Set<Key> targetIds = getSourceIds(target, linkIter);
    Set<Key> result = new HashSet<Key>();
    for (Key targetId : targetIds) {
      for (Object o : link.getSourceIds(targetId)) {
        result.add((Key) o);
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return _links.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Chain chain = (Chain) o;

    if (!_links.equals(chain._links)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return _links.hashCode();
  }

  public Chain cloneChain() {
    // The placeholder chain from createChain gets a copy of this chain's list. The clone shares
    // the links but can grow without changing this chain.
    Chain clone = _linkFactory.createChain(null);
    clone._linkFactory = _linkFactory;
    clone._links = new ArrayList<Link>(_links);
    return clone;
  }

  public boolean hasLink(Link link) {
    // Relies on Link.equals, which for AbstractLink compares the link properties.
    return _links.contains(link);
  }
}
