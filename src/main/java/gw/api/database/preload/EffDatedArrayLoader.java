/*
 * Loads an effective-dated array for a set of parent versions and returns, for each parent
 * version, the children effective at that version's traversal date. Those children are sliced at
 * that date when the parent version is itself a slice. The constructor groups the parents by
 * EffDatedKey into a multimap of Version records. Each call to iterator loads the arrays for all
 * grouped keys through the bundle in one call. It then matches every loaded child back to its
 * parent versions through ArrayProperty.parentOfChild.
 */
package gw.api.database.preload;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.PeekingIterator;
import com.google.common.collect.SetMultimap;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.proxy.EffDatedVersionListOverlapException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBase;
import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Used to load a given array on an {@link EffDatedBase}.
 * <p>
 * All parents must be in the same bundle.
 *
 * @param <P> Type of parent (this is the class that "owns" the array)
 * @param <C> Type of child (this is the class that is in the array)
 */
public final class EffDatedArrayLoader<P extends EffDatedBase, C extends EffDated> implements Iterable<C> {
  private final ArrayProperty _arrayProperty;
  private final EntityBundleImpl _bundle;
  /**
   * Several parent versions can share one EffDatedKey, such as one entity sliced at two dates; the
   * list multimap keeps every version so that a child can be emitted once per matching version.
   */
  private final ListMultimap<EffDatedKey, Version> _parentToVersion;

  /**
   * Loads the given effective dated array for all given parent versions.
   * A child is returned for each parent version it is effective at, and is
   * sliced at that version's date when the parent version is a slice.
   */
  public EffDatedArrayLoader(IArrayPropertyInfo arrayProperty, Iterable<P> parents) {
    // Only effective-dated arrays are accepted, because the matching below relies on EffDatedKey
    // and traversal dates.
    if (!InternalMethods.asIArrayPropInfoInternal(arrayProperty).isEffDated()) {
      throw new IllegalArgumentException("IArrayPropertyInfo is not effective dated.");
    }
    this._arrayProperty = new ArrayProperty(arrayProperty);
    this._parentToVersion = ArrayListMultimap.create();
    PeekingIterator<P> parentsPeeker = Iterators.peekingIterator(parents.iterator());
    // With no parents, _bundle stays null and the map stays empty, which makes iterator return an
    // empty iterator without touching the database.
    if (parentsPeeker.hasNext()) {
      P parent = parentsPeeker.peek();
      this._bundle = (EntityBundleImpl) parent.getBundle();
      buildParentVersionMap(parentsPeeker);
    } else {
      this._bundle = null;
    }
  }

  @SafeVarargs
  public EffDatedArrayLoader(IArrayPropertyInfo arrayProperty, P... parents) {
    this(arrayProperty, Arrays.asList(parents));
  }

  /**
   * Iterate over each item in the array property for the specified parents.
   *
   * @return A new iterator for each call of this method.
   */
  @Override
  public Iterator<C> iterator() {
    if (_bundle != null) {
      return loadChildren().iterator();
    }
    return ImmutableSet.<C>of().iterator();
  }

  private List<Version> getVersions(C child) {
    EffDatedKey parentOfChild = _arrayProperty.parentOfChild(child);
    // A child whose parent key was never registered gets an empty list here, so the loops in
    // getCorrectVersions emit nothing for it.
    return _parentToVersion.get(parentOfChild);
  }

  private void buildParentVersionMap(Iterator<P> parents) {
    while(parents.hasNext()) {
      P parent = parents.next();
      ensureParentIsInTheCorrectBundle(parent);
      EffDatedKey parentKey = parent.getEffDatedKey();
      // The list from get is a live view of the multimap, so adding to it registers the version
      // under parentKey.
      _parentToVersion.get(parentKey).add(new Version(parent));
    }
  }

  private void ensureParentIsInTheCorrectBundle(P parent) {
    if (!parent.getBundle().equals(_bundle)) {
      throw new IllegalArgumentException(parent + " is not in the same bundle as other parents.");
    }
  }

  @SuppressWarnings("unchecked")
  private List<C> loadChildren() {
    // The arrays are loaded per distinct parent key, so two versions of one parent cause a single
    // load of its array.
    List<KeyableBean> children = _bundle.loadArrays(_arrayProperty._arrayProperty,
      (Set) _parentToVersion.keySet().stream().map(ArrayDeltaKey::createKey).collect(Collectors.toSet()));
    return getCorrectVersions((List<C>) (List) children);
  }

  @SuppressWarnings("unchecked")
  private List<C> getCorrectVersions(List<C> children) {
    // Version does not override equals or hashCode, so each Version object keys its own set of
    // child keys, even when two versions share a date.
    SetMultimap<Version, EffDatedKey> childrenKeys = HashMultimap.create();
    ImmutableList.Builder<C> filteredChildren = ImmutableList.builder();
    for (C child : children) {
      for (Version parentVersion : getVersions(child)) {
        Set<EffDatedKey> childKeys = childrenKeys.get(parentVersion);
        // Only children effective at the parent version's date are kept; a parent with versions at
        // two dates, whose child is effective at only one of them, yields that child once.
        if (child.isEffective(parentVersion._traversalDate)) {
          EffDatedKey key = child.getEffDatedKey();
          // Two loaded child versions with the same EffDatedKey, both effective at one date, mean
          // the child's version list overlaps, so loading stops with an exception.
          if (childKeys.contains(key)) {
            throw new EffDatedVersionListOverlapException("More than one " + child.getIntrinsicType() + " with FixedID:" + child.getFixedId() + " found for effective date " + parentVersion._traversalDate);
          }
          // The child is first reduced to its unsliced form, so that the optional slice is always
          // taken from that form.
          child = (C) child.getUnslicedUntyped();
          if (parentVersion._isSlice) {
            child = (C) child.getSliceUntyped(parentVersion._traversalDate);
          }
          childKeys.add(key);
          filteredChildren.add(child);
        }
      }
    }
    return filteredChildren.build();
  }

  @Override
  public String toString() {
    return _arrayProperty.toString();
  }

  private final static class ArrayProperty {
    private final IArrayPropertyInfo _arrayProperty;

    private ArrayProperty(IArrayPropertyInfo arrayProperty) {
      this._arrayProperty = arrayProperty;
    }

    private EffDatedKey parentOfChild(EffDated child) {
      ILinkPropertyInfo  field = childPropertyForParent();
      Key parentId = (Key) InternalMethods.asKeyableBeanInternal(child).getRawFieldValue(field);
      // For a branch parent, the key is built from the child's branch ID and period ID rather than
      // from the raw link value.
      if (InternalMethods.asIEntityTypeInternal(parentId.getRootType()).isEffDatedBranch()) {
        entity.EffDatedBranch branch = InternalMethods.asEffDatedInternal(child).getBranchUntyped();
        return new EffDatedKey(branch.getID(), branch.getPeriodId());
      }
      // Otherwise the parent key pairs the child's branch ID with the raw parent ID from the link
      // field.
      return new EffDatedKey(InternalMethods.asEffDatedInternal(child).getBranchId(), parentId);
    }

    private ILinkPropertyInfo childPropertyForParent() {
      return InternalMethods.asIArrayPropInfoInternal(_arrayProperty).getAssociatedProperty();
    }

    @Override
    public String toString() {
      return _arrayProperty.toString();
    }
  }

  private static final class Version {
    private Date _traversalDate;
    private boolean _isSlice;

    /**
     * The slice flag and traversal date are read once here, from the parent passed to the
     * constructor.
     */
    private Version(EffDatedBase effDatedBase) {
      _isSlice = effDatedBase.isSlice();
      _traversalDate = InternalMethods.asEffDatedBaseInternal(effDatedBase).getTraversalDate();
    }

    @Override
    public String toString() {
      return "Version as of " + _traversalDate + (_isSlice ? ", sliced" : "");
    }
  }
}
