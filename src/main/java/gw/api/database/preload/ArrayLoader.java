package gw.api.database.preload;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.PeekingIterator;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Used to load a given array on an {@link KeyableBean}.
 * <p>
 * All parents must be in the same bundle.
 *
 * @param <P> Type of parent (this is the class that "owns" the array)
 * @param <C> Type of child (this is the class that is in the array)
 */
public final class ArrayLoader<P extends KeyableBean, C extends KeyableBean> implements Iterable<C> {
  private final ArrayProperty arrayProperty;
  private final EntityBundleImpl bundle;
  private final Set<Key> parentIds;

  /**
   * The array(s) of the specified array property for
   * the specified collection of parents is loaded.
   *
   * @param arrayProperty The array property of the parent type that holds the iterated contents
   * @param parents       A collection of parents whose array properties are to be
   *                      iterated.
   */
  public ArrayLoader(IArrayPropertyInfo arrayProperty, Iterable<P> parents) {
    this.arrayProperty = new ArrayProperty(arrayProperty);
    // Peeking reads the first parent's bundle without consuming it, so parentIds() still checks
    // that parent along with all the others.
    PeekingIterator<P> parentsPeeker = Iterators.peekingIterator(parents.iterator());
    if (parentsPeeker.hasNext()) {
      this.bundle = (EntityBundleImpl) parentsPeeker.peek().getBundle();
      this.parentIds = parentIds(parentsPeeker);
    } else {
      // With no parents there is no bundle, and iterator() then yields nothing without touching
      // the database.
      this.bundle = null;
      this.parentIds = ImmutableSet.of();
    }
  }

  /**
   * The array(s) of the specified array property for
   * the specified collection of parents is loaded.
   *
   * @param arrayProperty The array property of the parent type that holds the iterated contents
   * @param parents A collection of parents whose array properties are to be
   *                iterated.
   */
  public ArrayLoader(IArrayPropertyInfo arrayProperty, P[] parents){
    this(arrayProperty, Lists.newArrayList(parents));
  }

  /**
   * The array(s) of the specified array property for the specified collection of parent keys
   * is loaded.
   *
   * @param arrayProperty The array property of the parent type that holds the iterated contents
   * @param parentIds     A collection of parentIds whose array properties are to be
   *                      iterated.
   * @param bundle        The {@link Bundle} to look for child entities
   */
  public ArrayLoader(IArrayPropertyInfo arrayProperty, Iterable<Key> parentIds, Bundle bundle) {
    this.arrayProperty = new ArrayProperty(arrayProperty);
    this.bundle = (EntityBundleImpl) bundle;
    // Parents are not checked against the bundle here. Duplicate keys collapse into one entry.
    this.parentIds = Sets.newHashSet(parentIds);
  }

  /**
   * Iterate over each item in the array property for the specified parents,
   * loading all of them.
   */
  public void iterateOverAllElements() {
    // The body is empty on purpose: iterating runs the bundle scan and the database load, leaving
    // every child loaded in the bundle.
    for (KeyableBean bean : this) {
      // no op
    }
  }

  /**
   * Iterate over each item in the array property for the specified parent.
   * Does <i>not</i> return any Child entities that have been marked for delete
   * in the bundle.
   *
   * @return A new iterator for each call of this method.
   */
  @Override
  public Iterator<C> iterator() {
    // A null array property or an empty parent list gives an empty iterator.
    if (arrayProperty.arrayProperty == null || bundle == null) {
      return Collections.emptyIterator();
    }
    // The bundle is scanned again on every call, so the result reflects the bundle as it stands at
    // that time.
    return loadChildren().iterator();
  }

  private ImmutableSet<Key> parentIds(Iterator<P> parents) {
    ImmutableSet.Builder<Key> parentKeys = ImmutableSet.builder();
    while (parents.hasNext()) {
      P parent = parents.next();
      ensureParentIsInTheCorrectBundle(parent);
      parentKeys.add(parent.getID());
    }
    return parentKeys.build();
  }

  private Iterable<C> loadChildren() {
    // The bundle is scanned before any database load, so children loaded later are not counted as
    // already in the bundle.
    ImmutableMap<Key, C> childrenAlreadyInBundle = childrenAlreadyInBundle();
    // Children already returned from the bundle are excluded from the database result, so no child
    // appears twice.
    Iterable<C> dbChildrenAddedToBundle = new ChildrenFromDB(childrenAlreadyInBundle::containsKey);
    // Iterables.concat is lazy: the database load starts only once the bundle children have been
    // iterated.
    return Iterables.concat(childrenAlreadyInBundle.values(), dbChildrenAddedToBundle);
  }


  private void ensureParentIsInTheCorrectBundle(P parent) {
    if (!parent.getBundle().equals(bundle)) {
      throw new IllegalArgumentException(parent + " is not in the same bundle as other parents.");
    }
  }

  private ImmutableMap<Key, C> childrenAlreadyInBundle() {
    ImmutableMap.Builder<Key, C> children = ImmutableMap.builder();
    IEntityType rootType = arrayProperty.childType().getRootType();
    // Beans are stored by root type, so subtypes of the child type are also found here; the check
    // below narrows them to the child type.
    Iterable<? extends KeyableBean> beansInBundle = bundle.getBeansByRootType(rootType);
    for (KeyableBean beanInBundle : beansInBundle) {
      // Children marked for delete are skipped, and so is any bean whose parent link does not
      // point at a requested parent.
      if (arrayProperty.isValueSameTypeAs(beanInBundle) && !bundle.isForDelete(beanInBundle.getID())) {
        Key parentId = arrayProperty.parentOfChild(beanInBundle);
        if (parentIds.contains(parentId)) {
          @SuppressWarnings("unchecked") C child = (C) beanInBundle;
          // ImmutableMap.Builder.build() throws if the same ID is put twice.
          children.put(child.getID(), child);
        }
      }
    }
    return children.build();
  }

  @Override
  public String toString() {
    return arrayProperty.toString();
  }

  private final class ChildrenFromDB implements Iterable<C> {
    private final Predicate<Key> notAlreadyInBundleOrRemoved;

    private ChildrenFromDB(Predicate<Key> childAlreadyInBundle) {
      // A key is fetched only if it was not returned from the bundle and is not marked for delete.
      this.notAlreadyInBundleOrRemoved = childAlreadyInBundle.negate()
              .and(key -> !bundle.isForDelete(key));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<C> iterator() {
      // loadBeans adds the loaded children to the bundle, so later lookups find them there.
      List<C> loadedInBundle = bundle.loadBeans(childKeys()); // all the children we need will be added to the bundle
      List<C> childrenFromDB = new ArrayList<>(loadedInBundle.size());
      for (C child : loadedInBundle) {
        // This keeps only the loaded children whose parent link, as loaded, still points at a
        // requested parent.
        if (parentIds.contains(arrayProperty.parentOfChild(child))) {
          childrenFromDB.add(child);
        }
      }
      return childrenFromDB.iterator();
    }

    private ImmutableSet<Key> childKeys() {
      // Parents that are new or marked for delete are left out of the database query. Children of
      // new parents come from the bundle only.
      Map<Key, Set<Key>> parentToChildren =
              bundle.getBackingEntitySource().loadArrayIds(nonInsertedNonRemovedParentIds(), arrayProperty.arrayProperty);
      ImmutableSet.Builder<Key> union = ImmutableSet.builder();
      // The ID sets of all parents are merged, and the set builder drops duplicates.
      parentToChildren.values().stream()
              .flatMap(Collection::stream)
              .filter(notAlreadyInBundleOrRemoved)
              .forEach(union::add);
      return union.build();
    }

    private ImmutableSet<Key> nonInsertedNonRemovedParentIds() {
      ImmutableSet.Builder<Key> nonInsertedNonRemovedIds = ImmutableSet.builder();
      for (Key id : parentIds) {
        if (!bundle.isForInsert(id) && !bundle.isForDelete(id)) {
          nonInsertedNonRemovedIds.add(id);
        }
      }
      return nonInsertedNonRemovedIds.build();
    }
  }

  static final class ArrayProperty {
    final IArrayPropertyInfo arrayProperty;

    ArrayProperty(IArrayPropertyInfo arrayProperty) {
      this.arrayProperty = arrayProperty;
    }

    boolean isValueSameTypeAs(KeyableBean bean) {
      return TypeUtil.isNominallyOrStructurallyAssignable(childType(), bean.getIntrinsicType());
    }

    Key parentOfChild(KeyableBean child) {
      return (Key) InternalMethods.asKeyableBeanInternal(child).getRawFieldValue(childPropertyForParent());
    }

    IEntityType childType() {
      return InternalMethods.asIArrayPropInfoInternal(arrayProperty).getComponentEntityType();
    }

    ILinkPropertyInfo childPropertyForParent() {
      return InternalMethods.asIArrayPropInfoInternal(arrayProperty).getAssociatedProperty();
    }

    @Override
    public String toString() {
      return arrayProperty.toString();
    }
  }
}
