/*
 * Models one effective-dated entity as a version list: the rows that share an EffDatedKey are
 * gathered from the bundle's effective-dated map and, for non-temporary keys, from the backing
 * entity source. Those rows are loaded through the bundle, filtered, unsliced and sorted by
 * effective date. As-of lookups, first and last version, gaps, merge and diff items all work from
 * that sorted sequence. An instance is backed either by a bundle plus key or by an EffDatedBase
 * that supplies both on demand. Static helpers batch the same gathering for many lists in one
 * bundle and build comparators over their effective ranges.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.elnovio.commons.collections.GWIterables;
import com.elnovio.commons.collections.GWIterators;
import com.elnovio.commons.entity.type2.VersionListITypeNameBuilder;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedDiffItem;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedDiffItemFactory;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedInternalMethods;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EffDatedKeyUtil;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import typekey.EffDatedChangeType;

import static com.elnovio.pl.system.entity.EffDatedKeyUtil.isBranch;
import static com.elnovio.pl.system.entity.EffDatedKeyUtil.isTemporary;
import static com.elnovio.pl.system.internal.InternalMethods.asBundleInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asEffDatedBranchInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asEffDatedInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIArrayPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityTypeInternal;

public class EffDatedVersionListImpl implements EffDatedVersionList, IGosuObject {

  /**
   * Orders lists by effective range, from the first non-merge-base version's effective date to the
   * last one's expiration date, with zero-width versions kept, then by fixed id. Each comparison
   * reloads all versions of both lists. Every list compared must be an EffDatedVersionListImpl or
   * the cast fails.
   */
  public static final Comparator<EffDatedVersionList> VERSION_LIST_COMPARATOR  = Comparator.<EffDatedVersionList, DateRange> comparing(vl -> ((EffDatedVersionListImpl) vl).getEffectiveRange(((EffDatedVersionListImpl) vl).getAllVersions(false)),
      Comparator.comparing(DateRange::getStart).thenComparing(DateRange::getEnd)).thenComparing(Comparator.comparing(vl -> vl.getKey().getFixedId()));

  /**
   * Set only by the public constructor and null when backed by _base; getKey and getBundle rely on
   * exactly one of _base or the _key/_bundle pair being non-null.
   */
  private final EffDatedKey _key;
  private final EntityBundleImpl _bundle;
  private final EffDatedBase _base;
  /**
   * Cached type name, filled on the first getIntrinsicType call; the IType itself is looked up by
   * name on every call.
   */
  private String _versionListTypeName;

  public EffDatedVersionListImpl(Bundle bundle, EffDatedKey key) {
    _bundle = (EntityBundleImpl) bundle;
    _key = key;
    _base = null;
  }

  protected EffDatedVersionListImpl(EffDatedBase base) {
    _base = base;
    _bundle = null;
    _key = null;
  }

  @Override
  public EffDatedKey getKey() {
    return _key != null ? _key : _base.getEffDatedKey();
  }

  /**
   * The key's branch id is loaded through the bundle and cast, so it must name an EffDatedBranch
   * row.
   */
  public EffDatedBranch getBranch() {
    return (EffDatedBranch) getBundle().loadBean(getKey().getBranchId());
  }

  @Override
  public List<EffDated> getAllVersionsUntyped() {
    return getAllVersions(true);
  }

  @Override
  public EffDated getVersionAsOf(Date effDate) {
    // need to perform a look a head to deal with overlapping versions that will represent dirty data
    Stream<EffDated> beanStream = getAllVersionsStream(true);
    // Keeps the zero-width-filtered versions effective at effDate, with a fresh overlap predicate
    // that throws on a second match for that date. If the single match is a merge base,
    // getFirstVersion skips it and null is returned.
    List<EffDated> beans = effectiveUnsliced(beanStream, effDate);
    if (beans.size() > 1) {
      throw new IllegalArgumentException("Only expected a single bean");
    }
    else if (beans.size() == 1) {
      return getFirstVersion(beans);
    }
    else {
      return null;
    }
  }

  @Override
  public List<EffDatedVersionList> getArray(IArrayPropertyInfo array) {
    return getArray(array, true);
  }

  /**
   * Returns the table rows for the specified array as of the specified date.
   *
   * @param array the array
   * @param effDate the date
   * @return a list containing zero or more table rows.
   */
  @Override
  public List<EffDated> getArrayAsOf(IArrayPropertyInfo array, Date effDate) {
    // Array rows owned by this list are found through an ArrayDeltaKey built from its key; the raw
    // double cast re-types the bundle's list. Unlike getVersionAsOf, zero-width rows are not
    // filtered out first.
    List<EffDated> beans = (List<EffDated>) (List) getBundle().loadArray(array, ArrayDeltaKey.createKey(getKey()));
    beans = effectiveUnsliced(beans.stream(), effDate);
    return beans;
  }

  @Override
  public void remove() {
    // Zero-width versions are already excluded, so the first remaining non-merge-base version is
    // sliced at its own effective date and removal is applied to that slice.
    EffDated firstSource = getFirstVersion(true);
    if (!asEffDatedInternal(firstSource).isZeroWidth()) {
      firstSource = (EffDated) firstSource.getSliceUntyped(firstSource.getEffectiveDate());
      firstSource.remove();
    }
  }

  @Override
  public void merge(EffDatedVersionList sourceVL) {
    List<EffDated> versions = getAllVersions(true);
    List<EffDated> sourceVersions = ((EffDatedVersionListImpl) sourceVL).getAllVersions(true);
    // This list must start no later than the source; equal start dates are allowed.
    if (getFirstVersion(versions).getEffectiveDate().after(getFirstVersion(sourceVersions).getEffectiveDate())) {
      throw new IllegalArgumentException("When merging the target must come after the source in effective time");
    }
    EffDated lastSource = getLastVersion(sourceVersions);
    EffDated lastTarget = getLastVersion(versions);
    // A gap means the source's last version starts after this list's last version expires. For
    // example, target last expiring on day 10 and source last starting on day 15 gives true. The
    // extended target version is then moved to start on day 15, and it now expires when the
    // source's last version does.
    boolean gap = lastSource.getEffectiveDate().after(lastTarget.getExpirationDate());
    asEffDatedInternal(lastTarget).extendExpirationDate(lastSource.getExpirationDate());
    if (gap) {
      lastTarget.setEffectiveDate(lastSource.getEffectiveDate());
    }
    // Field values are copied while the source still exists; removing it first would leave nothing
    // to read.
    setValues(sourceVL);
    sourceVL.remove();

  }

  @Override
  public boolean isBasedOn() {
    // Looks at the first non-merge-base version with zero-width versions included; isTerminated
    // does the same with the last version.
    return asEffDatedInternal(getFirstVersion(false)).isBasedOn();

  }

  public boolean isTerminated() {
    return asEffDatedInternal(getLastVersion(false)).isTerminated();
  }

  @Override
  public void addToArray(IArrayPropertyInfo array, EffDated elem) {
    Preconditions.checkArgument(!elem.isSlice(), "Can't add a sliced bean to an array");
    // Branch ids are compared with equals, so the element must belong to the same branch as this
    // list's key.
    Preconditions.checkArgument(getKey().getBranchId().equals(asEffDatedInternal(elem).getBranchId()), "Can't add a bean from a different branch");
    //This assumes a single column foreign key
    ILinkPropertyInfo fkToContainer = asIEntityPropInfoInternal(asIArrayPropInfoInternal(array).getAssociatedProperty()).asLink();
    // The element is added to the bundle, and on the returned bean the array's associated link
    // column is pointed at this list's fixed id.
    getBundle().add(elem).setFieldValue(fkToContainer, getKey().getFixedId());
  }

  @Override
  public boolean hasGaps() {
    // Runs the two-argument test over pairs of zero-width-filtered versions in effective-date
    // order; a pair counts as a gap when one version expires before the other starts. hasOverlaps
    // uses the reverse test.
    return GWIterables.any(getAllVersionsUntyped(), (lhs, rhs) -> lhs.getExpirationDate().before(rhs.getEffectiveDate()));
  }

  @Override
  public boolean hasOverlaps() {
    return GWIterables.any(getAllVersionsUntyped(), (lhs, rhs) -> lhs.getExpirationDate().after(rhs.getEffectiveDate()));
  }

  public List<EffDatedVersionList> getArray(IArrayPropertyInfo array, boolean filterZeroWidth) {
    return getArrays(ImmutableList.of(this), array, filterZeroWidth);
  }

  public static List<EffDatedVersionList> getArrays(List<EffDatedVersionList> VLs, IArrayPropertyInfo array, boolean filterZeroWidth) {
    Preconditions.checkArgument(asIArrayPropInfoInternal(array).isEffDated(), array + " is not effective dated");
    // The bundle comes from the first list, so an empty input fails here, and every list must be
    // an EffDatedVersionListImpl.
    EntityBundleImpl bundle = ((EffDatedVersionListImpl) VLs.iterator().next()).getBundle();
    Preconditions.checkArgument(isInSameBundle(VLs, bundle), "Too hard to try picking up all versions of version lists in disparate bundles");
    // A set of delta keys lets one loadArrays call serve all the lists at once.
    Set<ArrayDeltaKey> arrayDeltaKeys = VLs.stream().map(EffDatedVersionList::getKey).map(ArrayDeltaKey::createKey).collect(Collectors.toSet());
    return bundle.loadArrays(array, arrayDeltaKeys).stream()
      .map(EffDated.class::cast)
      .filter(hasRequiredRange(filterZeroWidth))
      // check for clustering problems
      .filter(isNonOverlapping(null))
      // get the version list
      .map(EffDated::getVersionListUntyped)
      // distinct (many locations will point to the same version list)
        .distinct()
        .collect(Collectors.toList());
  }

  public List<EffDated> getAllVersions(boolean filterZeroWidth) {
    return getAllVersionsStream(filterZeroWidth).collect(Collectors.toList());
  }

  public DateRange getEffectiveRange() {
    // Includes zero-width versions; the range runs from the first non-merge-base effective date to
    // the last non-merge-base expiration date.
    List<EffDated> versions = getAllVersions(false);
    return DateRange.allDatesBetween(
        getFirstVersion(versions).getEffectiveDate(),
        getLastVersion(versions).getExpirationDate());
  }

  private DateRange getEffectiveRange(List<EffDated> versions) {
    return DateRange.allDatesBetween(
        getFirstVersion(versions).getEffectiveDate(),
        getLastVersion(versions).getExpirationDate());
  }

  public EffDated getFirstVersion(boolean filterZeroWidth) {
    return getFirstVersion(getAllVersions(filterZeroWidth));
  }

  /**
   * Returns null when the list is empty or every version is a merge base; getLastVersion applies
   * the same rule walking back from the end.
   */
  private static EffDated getFirstVersion(List<EffDated> versions) {
    for (EffDated version : versions) {
      if (!EffDatedChangeType.TC_MERGE_BASE.equals(version.getChangeType())) {
        return version;
      }
    }
    return null;
  }

  public EffDated getLastVersion(boolean filterZeroWidth) {
    return getLastVersion(getAllVersions(filterZeroWidth));
  }

  private static EffDated getLastVersion(List<EffDated> versions) {
    // The iterator starts past the last element so previous() visits the list from the newest
    // version backwards.
    ListIterator<EffDated> it = versions.listIterator(versions.size());
    while (it.hasPrevious()) {
      EffDated version = it.previous();
      if (!EffDatedChangeType.TC_MERGE_BASE.equals(version.getChangeType())) {
        return version;
      }
    }
    return null;
  }

  public List<EffDatedDiffItem> getDiffItems() {
    return getDiffItems(false);
  }

  public List<EffDatedDiffItem> getDiffItems(boolean useMergeBases) {
    List<EffDatedDiffItem> diffItems = new ArrayList<>();
    List<EffDated> versions = getAllVersions(false);
    // An empty list also counts as all merge bases, so it yields no items, as do edge and
    // localization table types.
    if (isAllMergeBases(versions)) {
      return diffItems;
    }
    else if (asIEntityTypeInternal(getKey().getFixedId().getType()).isEdgeTableType()) {
      return diffItems;
    }
    else if (asIEntityTypeInternal(getKey().getFixedId().getType()).isLocalizationTableType()) {
      return diffItems;
    }
    else {
      EffDatedDiffItemFactory diffItemFactory = PLDependencies.getDiffItemFactory();
      if (!isBasedOn()) {
        // A version list not based on anything is reported only as a single add of its first
        // version.
        diffItems.add(diffItemFactory.newDiffAdd(getFirstVersion(versions)));
        return diffItems;
      }
      else if (isTerminated()) {
        // A terminated list gets a remove item but still goes on to collect property and window
        // changes.
        diffItems.add(diffItemFactory.newDiffRemove(getLastVersion(versions)));
      }
      Map<Date, EffDated> mergeBases;
      if (useMergeBases) {
        // Merge bases are keyed by effective date; Collectors.toMap throws IllegalStateException
        // if two merge bases share one.
        mergeBases = versions.stream()
          .filter(v -> EffDatedChangeType.TC_MERGE_BASE.equals(v.getChangeType()))
          .collect(Collectors.toMap(EffDated::getEffectiveDate, Function.identity()));
      }
      else {
        mergeBases = new HashMap<>();
      }
      boolean hasWindowChange = false;
      for (EffDated version : versions) {
        if (version.getChangeType() != null) {
          if (!asEffDatedInternal(version).isZeroWidth()) {
            // need to deal with the case where its a new branch and no merge has ever happened...
            EffDated mergeBase = mergeBases.get(version.getEffectiveDate());
            // A merge base at the same effective date takes priority over the version's own
            // based-on bean as the comparison base.
            EffDated base = mergeBase == null ? version.getBasedOnUntyped() : mergeBase;
            for (IPropertyInfo changedField : asEffDatedInternal(version).getChangedFields(base)) {
              diffItems.add(diffItemFactory.newDiffProperty(version, base, changedField));
            }
          }
        }
        if (Objects.equal(version.getChangeType(), EffDatedChangeType.TC_WINDOW)) {
          hasWindowChange = true;
        }
      }

      if (hasWindowChange) {
        // A new period without history has no prior list to compare with, so the branch period
        // range with no gaps stands in as the baseline.
        if (getBranch().isNewPeriod() && !asEffDatedBranchInternal(getBranch()).isNewPeriodWithHistory()) {
          Iterator<DateRange> gaps = Collections.emptyIterator();
          DateRange range = asEffDatedBranchInternal(getBranch()).getPeriodRange();
          hasWindowChange = isWindowChange(gaps, range);
        }
        else {
          // Otherwise the baseline is the version list behind the first version's based-on bean,
          // with its gaps and full range.
          EffDatedVersionListImpl basedOnVL = (EffDatedVersionListImpl) getFirstVersion(versions).getBasedOnUntyped().getVersionListUntyped();
          Iterator<DateRange> gaps = basedOnVL.getGaps();
          DateRange range = basedOnVL.getEffectiveRange();
          hasWindowChange = isWindowChange(gaps, range);
        }
        if (hasWindowChange) {
          diffItems.add(diffItemFactory.newDiffWindow(getFirstVersion(versions)));
        }
      }
      return diffItems;
    }
  }

  private boolean isAllMergeBases(List<EffDated> versions) {
    for (EffDated version : versions) {
      if (!EffDatedChangeType.TC_MERGE_BASE.equals(version.getChangeType())) {
        return false;
      }
    }
    // Vacuously true for an empty list.
    return true;
  }

  private void setValues(EffDatedVersionList sourceVL) {
    // Each source version is sliced at its effective date and paired with this list's version
    // effective then; source versions with no counterpart are skipped. getVersionAsOf reloads this
    // list's versions on every pass.
    for (EffDated sourceBean : sourceVL.getAllVersionsUntyped()) {
      Date effDate = sourceBean.getEffectiveDate();
      sourceBean = (EffDated) sourceBean.getSliceUntyped(effDate);
      EffDated targetBean = getVersionAsOf(effDate);
      if (targetBean != null) {
        targetBean = (EffDated) targetBean.getSliceUntyped(effDate);
        Set<IPropertyInfo> changedFields = asEffDatedInternal(targetBean).getChangedFields(sourceBean);
        for (IPropertyInfo prop : changedFields) {
          // Entity columns are copied as raw field values through setFieldValue; any other
          // property goes through its accessor.
          if (prop instanceof IEntityPropertyInfo) {
            targetBean.setFieldValue((IEntityPropertyInfo) prop, asEffDatedInternal(sourceBean).getRawFieldValue((IEntityPropertyInfo) prop));
          }
          else {
            prop.getAccessor().setValue(targetBean, prop.getAccessor().getValue(sourceBean));
          }
        }
      }
    }
  }

  private boolean isWindowChange(Iterator<DateRange> basedOnGaps, DateRange basedOnRange) {
    return isGapsChanged(basedOnGaps)
        || isEffectiveRangeChanged(basedOnRange);
  }

  private boolean isEffectiveRangeChanged(DateRange basedOnRange) {
    DateRange periodRange = asEffDatedBranchInternal(getBranch()).getPeriodRange();
    DateRange range = getEffectiveRange();
    // The end check is skipped for terminated lists. A moved end is excused only when it now
    // equals the period end and the period end moved earlier than the baseline end. For example,
    // baseline ending day 30 with period and list both ending day 20 is not a change.
    if (!isTerminated() && !range.getEnd().equals(basedOnRange.getEnd())) {
      boolean atPeriodEnd = range.getEnd().equals(periodRange.getEnd());
      boolean periodEndMovedBack = periodRange.getEnd().before(basedOnRange.getEnd());
      if (!atPeriodEnd || !periodEndMovedBack) {
        // end of range has changed and period recalcs have not pulled range in
        return true;
      }
    }
    // Mirrors the end check: a moved start is excused only when it equals the period start and the
    // period start moved later than the baseline start.
    if (!range.getStart().equals(basedOnRange.getStart())) {
      boolean atPeriodStart = range.getStart().equals(periodRange.getStart());
      boolean periodStartMovedForward = periodRange.getStart().after(basedOnRange.getStart());
      if (!atPeriodStart || !periodStartMovedForward) {
        // start of range has changed and period recalcs have not pulled range in
        return true;
      }
    }
    return false;
  }

  private boolean isGapsChanged(Iterator<DateRange> basedOnGaps) {
    // Gap ranges must match one for one in order, by DateRange equality.
    return !Iterators.elementsEqual(getGaps(), basedOnGaps);
  }

  /**
   * Walks adjacent versions in effective-date order and emits a range from one version's
   * expiration to the next one's effective date only when they do not touch; concat flattens these
   * into one iterator.
   */
  private Iterator<DateRange> getGaps() {
    // filter zero-widths
    return Iterators.concat(GWIterators.transform(Iterators.peekingIterator(getAllVersionsStream(true).iterator()), (lhs, rhs) ->
      lhs.getExpirationDate().before(rhs.getEffectiveDate())
          ? Iterators.singletonIterator(
          DateRange.allDatesBetween(lhs.getExpirationDate(), rhs.getEffectiveDate()))
          : Collections.emptyIterator()));
  }


  /**
   * A new overlap predicate is built per call, so the check only spans the beans of this stream.
   * Passing effDate makes a second effective bean raise the "More than one" message.
   */
  private List<EffDated> effectiveUnsliced(Stream<EffDated> beans, Date effDate) {
    return beans
        // filter all but matching effective range
        .filter(bean -> bean.isEffective(effDate))
        // find the match
        .filter(isNonOverlapping(effDate))
        // unslice the bean
        .map(EffDated::getUnslicedUntyped)
        // materialise the list
        .collect(Collectors.toList());
  }

  public EntityBundleImpl getBundle() {
    return _bundle != null ? _bundle : (EntityBundleImpl) _base.getBundle();
  }
  @Override
  public boolean equals(Object o) {
    // Equality depends only on class and key, so a bundle-backed and a base-backed instance for
    // the same key are equal; hashCode follows the same key.
    return this == o ||
      o != null && getClass() == o.getClass()
          && getKey().equals(((EffDatedVersionListImpl) o).getKey());
  }

  @Override
  public int hashCode() {
    return getKey().hashCode();
  }

  @Override
  public IType getIntrinsicType() {
    if (_versionListTypeName == null) {
      _versionListTypeName = VersionListITypeNameBuilder.getVersionListName(getKey().getFixedId().getType());
    }
    return TypeSystem.getByFullName(_versionListTypeName);
  }

  Stream<EffDated> getAllVersionsStream(boolean filterZeroWidth) {
    EffDatedKey key = getKey();
    // Branch keys are rejected; only versioned rows have version lists.
    if (isBranch(key)) {
      throw new IllegalArgumentException("Can't get all versions of a branch");
    }
    EntityBundleImpl bundle = getBundle();
    Set<Key> ids = new HashSet<>();
    // Ids come from the union of rows the bundle already holds for the key and, unless the key is
    // temporary, ids stored in the backing source. The set removes duplicates between the two.
    Set<Key> bundleIds = bundle.getEffDatedMap().getIds(key);
    ids.addAll(bundleIds);
    if (!isTemporary(key)) {
      ids.addAll(bundle.getBackingEntitySource().loadEffDatedIds(key));
    }
    List<?> loadedBeans = bundle.loadBeans(ids);
    // should never happen
    if (loadedBeans.size() < ids.size()) {
      // If fewer beans load than ids were found, the global cached version list is evicted, and
      // this call continues with the beans that did load.
      handleStaleVersionListCache(key);
    }
    return loadedBeans.stream()
      // cast bundle beans to EffDated
      .map(EffDated.class::cast)
      // filter removes (uses bundle link)
      .filter(isNotRemoved())
      // filter zero width
      .filter(hasRequiredRange(filterZeroWidth))
      // check for clustering problems
      .filter(isNonOverlapping(null))
      // always dealing with unsliced versions except when getting the slice at a date,
      // even if the bean was not slice loaded
      .map(EffDated::getUnslicedUntyped)
      // sort by effective date
      .sorted(EffDatedInternalMethods.EFFECTIVE_DATE_COMPARATOR);
  }

  public static Map<EffDatedVersionList, List<EffDated>> allVersions(boolean filterZeroWidth, Collection<EffDatedVersionList> VLs) {
    // Returns an immutable empty map for empty input, before the bundle is taken from the first
    // list.
    if (VLs.isEmpty()) {
      return Collections.emptyMap();
    }
    Preconditions.checkArgument(VLs.stream().map(EffDatedVersionList::getKey).noneMatch(EffDatedKeyUtil::isBranch), "Can't get all versions of a branch");
    EntityBundleImpl bundle = ((EffDatedVersionListImpl) VLs.iterator().next()).getBundle();
    Preconditions.checkArgument(isInSameBundle(VLs, bundle), "Too hard to try picking up all versions of version lists in disparate bundles");

    // versions of the VL that are both in the DB and the bundle
    SetMultimap<EffDatedVersionList, Key> versions = HashMultimap.create();

    // find versions in the bundle
    versionsInBundle(VLs, versions);

    // find versions in the DB (only applies to versions lists that are in the DB as vls based on another entity can not be in the DB if the vl is not)
    Stream<EffDatedVersionList> VLsInDB = VLs.stream()
        .filter(vl -> !isTemporary(vl.getKey()));
    // Temporary keys are skipped because such lists have no stored rows.
    loadEffDatedIdsForVLs(VLsInDB, bundle, versions);

    Map<EffDatedVersionList, List<EffDated>> result = Maps.newHashMapWithExpectedSize(VLs.size());
    // for each instance of the VL...
    for(EffDatedVersionList VL : VLs) {
      // ...find the union of the currently modified ids and non-modified versions
      Collection<Key> ids = versions.get(VL);
      // ...get the bean versions
      List<?> loadedBeans = bundle.loadBeans(ids);
      // should never happen
      if (loadedBeans.size() < ids.size()) {
        // Same stale-cache eviction as getAllVersionsStream, applied per list; processing
        // continues with what loaded.
        handleStaleVersionListCache(VL.getKey());
      }
      result.put(VL, loadedBeans.stream()
        // cast bundle beans to EffDated
        .map(EffDated.class::cast)
        // filter removes (uses bundle link)
        .filter(isNotRemoved())
        // filter zero width
        .filter(hasRequiredRange(filterZeroWidth))
        // check for clustering problems
        .filter(isNonOverlapping(null))
        // always dealing with unsliced versions except when getting the slice at a date,
        // even if the bean was not slice loaded
        .map(EffDated::getUnslicedUntyped)
        // sort by effective date
        .sorted(EffDatedInternalMethods.EFFECTIVE_DATE_COMPARATOR)
        // materialize
        .collect(Collectors.toList()));
    }
    return result;
  }

  private static void handleStaleVersionListCache(EffDatedKey effDatedKey) {
    PLDependencies.getGlobalCache().evictVersionList(effDatedKey);
  }

  private static void loadEffDatedIdsForVLs(Stream<EffDatedVersionList> VLs, EntityBundleImpl bundle, SetMultimap<EffDatedVersionList, Key> versions) {
    // group vl by type
    Collection<List<EffDatedVersionList>> VLsByType = VLs.collect(Collectors.groupingBy(EffDatedVersionListImpl::getEntityType)).values();
    for (List<EffDatedVersionList> VLsOfDistinctType : VLsByType) {
      // key the VLs by EffDatedKey
      Map<EffDatedKey, EffDatedVersionList> VLsByEffDatedKey = VLsOfDistinctType.stream()
        .collect(Collectors.toMap(EffDatedVersionList::getKey, Function.identity()));
      // batch load the ids for all the vls
      for (Map.Entry<EffDatedKey, Set<Key>> entry : bundle.getBackingEntitySource().loadEffDatedIds(VLsByEffDatedKey.keySet()).entrySet()) {
        // put into map
        versions.putAll(VLsByEffDatedKey.get(entry.getKey()), entry.getValue());
      }
    }
  }

  private static IEntityType getEntityType(EffDatedVersionList VL) {
    return VL.getKey().getFixedId().getType();
  }

  private static boolean isInSameBundle(Collection<EffDatedVersionList> VLs, EntityBundleImpl bundle) {
    // Each list must be an EffDatedVersionListImpl; bundles are compared with equals.
    return VLs
      .stream()
      .map(EffDatedVersionListImpl.class::cast)
      .map(EffDatedVersionListImpl::getBundle)
      .allMatch(bundle::equals);
  }

  private static Predicate<EffDated> isNonOverlapping(Date effDate) {
    // The detector keeps state across every bean the returned predicate sees, so each predicate
    // must serve a single stream.
    OverlapDetector overlapDetector = new OverlapDetector(true);
    return bean -> {
      DateRange overlap = overlapDetector.getOverlap(bean);
      if (overlap == null) {
        return true;
      }
      else if (effDate == null) {
        // With no date given, the message names the bean's fixed id and window and the range it
        // overlaps.
        throw new EffDatedVersionListOverlapException(
            bean.getIntrinsicType().getRelativeName()
                + " with FixedID:" + bean.getFixedId().getValue()
                + " and window " + asEffDatedInternal(bean).getEffectiveRange()
                + " overlaps with " + overlap
        );
      }
      else {
        throw new EffDatedVersionListOverlapException(
            "More than one " + bean.getIntrinsicType().getRelativeName()
                + " with FixedID:" + bean.getFixedId().getValue()
                + " found for effective date " + effDate
        );
      }
    };
  }

  public static Predicate<EffDated> hasRequiredRange(boolean rejectZeroWidth) {
    if (rejectZeroWidth) {
      // When rejectZeroWidth is false the predicate accepts every bean.
      return bean -> !asEffDatedInternal(bean).isZeroWidth();
    }
    else {
      return bean -> true;
    }
  }

  private static Predicate<EffDated> isNotRemoved() {
    // Checks delete marks in the bean's own bundle by its ID.
    return bean -> !asBundleInternal(bean.getBundle()).isForDelete(bean.getID());
  }

  private static void versionsInBundle(Collection<EffDatedVersionList> VLs, SetMultimap<EffDatedVersionList, Key> versions) {
    for(EffDatedVersionList VL : VLs) {
      // Reads from each list's own bundle; allVersions has already required them all to be the
      // same bundle.
      versions.putAll(VL, ((EffDatedVersionListImpl) VL).getBundle().getEffDatedMap().getIds(VL.getKey()));
    }
  }

  /**
   * Same ordering as VERSION_LIST_COMPARATOR but reads versions from the cache. The cache needs an
   * entry for every compared list, built with zero-width versions kept, such as a map from
   * allVersions(false).
   */
  public static Comparator<EffDatedVersionList> cachedComparator(Map<EffDatedVersionList, List<EffDated>> cache) {
    return Comparator.comparing(
        (EffDatedVersionList vl) -> ((EffDatedVersionListImpl) vl).getEffectiveRange(cache.get(vl)),
        Comparator.comparing(DateRange::getStart).thenComparing(DateRange::getEnd)
    ).thenComparing(Comparator.comparing((EffDatedVersionList vl) -> vl.getKey().getFixedId()));
  }
}
