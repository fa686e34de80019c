package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.BulkDBDeleteOperation;
import com.elnovio.pl.system.bundle.BulkDBWriteOperation;
import com.elnovio.pl.system.bundle.BulkSafeOrderedUpdate;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import typekey.EffDatedChangeType;

/**
 * Update the effective dates for all effdated objects in the branch identified by the given branchId
 * to conform to the suppled dateRange.
 */
class EffDatedPeriodChange extends BulkSafeOrderedUpdate {

  private Key _branchId;
  private DateRange _oldRange;
  private DateRange _newRange;
  private final Supplier<Set<IEntityType>> _typesInBranch;

  /**
   * Creates an unapplied object for changing the effective period of all entities in an effdated branch from the
   * old range to the new range.
   * <p/>
   * The set of effdated types in the branch is obtained through the supplier, which is memoized and only queried
   * when the change is applied to the database.
   */
  public EffDatedPeriodChange(Key branchId, DateRange oldRange, DateRange newRange, Supplier<Set<IEntityType>> effDatedBranchTypesSupplier) {
    super(InternalMethods.asIEntityTypeInternal(branchId.getType()).getTraversedTypes());
    _branchId = branchId;
    _oldRange = oldRange;
    _newRange = newRange;
    // In expand-only mode the new range contains the old one, so the delete, zero-width and
    // date-clearing steps, whose restrictions target rows outside the new range, are not queued
    // and only scalable values are adjusted.
    if (isExpandOnly()) {
      addBulkDBOperation(new AdjustScalableValues());
    } else {
      addBulkDBOperation(new DeleteNonBasedOnZeroWidthRows());
      addBulkDBOperation(new UpdateZeroWithRows());
      // This runs before AdjustEffDates because that step nulls effective dates at or before the
      // new start. Afterwards, a row whose effective date equalled the new start would match this
      // step's null-date test.
      addBulkDBOperation(new AdjustScalableValues());
      addBulkDBOperation(new AdjustEffDates());
      addBulkDBOperation(new AdjustExpDates());
    }
    // Memoized because shouldApplyToDatabase is called once per type, but the branch types should
    // be looked up at most once.
    _typesInBranch = Suppliers.memoize(effDatedBranchTypesSupplier);
  }

  public void applyToBundle() {
    boolean expandOnly = isExpandOnly();
    // Only beans already loaded in the bundle are touched; ids with no bean in the bundle are
    // skipped.
    for (Key id : getBundle().getEffDatedMap().getAllIdsForBranch(_branchId)) {
      KeyableBean bean = getBundle().getBeanInBundle(id);
      if (bean == null) {
        continue;
      }

      // Nothing was deleted in expand-only mode, so no bean is evicted then.
      if (!expandOnly && wasDeletedInDatabase(bean)) {
        // non-based-on objects lying outside the new range were deleted in the database, so evict them from the bundle
        getBundle().evict(id);
      } else {
        // The bulk updates changed rows underneath the bundle, so the bean's row is marked to load
        // again lazily.
        InternalMethods.asKeyableBeanInternal(bean).setLazyLoadedRow();
      }
    }
  }

  private boolean wasDeletedInDatabase(KeyableBean bean) {
    if (!(bean instanceof EffDated)) {
      return false;
    }
    EffDated effDated = (EffDated) bean;

    // Boundaries are inclusive. A row expiring exactly at the new start, or starting exactly at
    // the new end, counts as outside. This is the same date test DeleteNonBasedOnZeroWidthRows
    // uses.
    return !InternalMethods.asEffDatedInternal(effDated).isBasedOn() &&
            (effDated.getExpirationDate().compareTo(_newRange.getStart()) <= 0 ||
                    effDated.getEffectiveDate().compareTo(_newRange.getEnd()) >= 0);
  }

  public void applyToCache(GlobalCache cache, CacheChangeBatch batch) {
    // The whole branch is evicted at once because the bulk statements changed rows that are not
    // known individually.
    CacheChange bulkChange = CacheChange.evictBranch(_branchId);
    bulkChange.applyToCache(cache);
    batch.addUpdated(Collections.singletonList(bulkChange));
  }

  /**
   * Applies to the database for every effdated type in the branch, not only for types with beans in the bundle.
   */
  @Override
  protected boolean shouldApplyToDatabase(IEntityType type) {
    return _typesInBranch.get().contains(type);
  }

  private Restriction getBranchRestriction(IEntityType type, QueryImpl<KeyableBean> query) {
    Restriction r = query.getPrimaryTableObject().getRestriction();
    // Every bulk operation is limited to rows of this one branch.
    r.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), _branchId, true);
    return r;
  }

  /**
   * Returns true if this period change simply expands the effdated dates, rather than both
   * expanding and contracting them
   *
   * @return True if only an expansion is happening
   */
  private boolean isExpandOnly() {
    // A new start equal to the old start, or a new end equal to the old end, counts as not moved.
    // If both match, the change is expand-only.
    return !isStartMovedForward() && !isEndMovedBack();
  }

  private boolean isStartMovedForward() {
    return _oldRange.getStart().compareTo(_newRange.getStart()) < 0;
  }

  private boolean isEndMovedBack() {
    return _oldRange.getEnd().compareTo(_newRange.getEnd()) > 0;
  }


  /*
  ** BULK DATABASE OPERATIONS
  ** The effective period change breaks into several bulk database operations running in a particular order.  This
  ** is necessary because each operation's DB restriction is based on the new or old period dates and on the
  ** database contents left by the previous operations.
  */

  /**
   * For based-on objects lying outside the new range, sets both the effective and expiration dates to the new start
   * date, making them zero-width.  This runs before the date adjustments, which skip zero-width rows.
   */
  private class UpdateZeroWithRows implements BulkDBWriteOperation {
    public boolean apply(IEntityType type) {
      return true;
    }

    public Map getFieldValues(IEntityType type) {
      Map<IColumnPropertyInfo, Date> values = new HashMap<IColumnPropertyInfo, Date>();
      values.put(EffDated.EFFECTIVEDATE_DYNPROP.get(type), _newRange.getStart());
      values.put(EffDated.EXPIRATIONDATE_DYNPROP.get(type), _newRange.getStart());
      return values;
    }

    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);

      Restriction r = getBranchRestriction(type, query);
      // Only based-on rows match. The two date tests below are alternatives, so rows before the
      // new start or after the new end both qualify.
      r.compare(EffDated.BASEDONID_DYNPROP.get(type), Relop.NE_RELOP, null, false);

      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.LE_RELOP, _newRange.getStart(), true);

      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.GE_RELOP, _newRange.getEnd(), true);

      return query;
    }
  }

  /**
   * Deletes the non-based-on effdated rows of the branch whose change type is not MergeBase and which lie entirely
   * outside the new range.
   */
  private class DeleteNonBasedOnZeroWidthRows implements BulkDBDeleteOperation {

    public boolean apply(IEntityType type) {
      return true;
    }

    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);
      Restriction mainRestriction = getBranchRestriction(type, query);

      // non-based-on objects
      mainRestriction.compareEquals(EffDated.BASEDONID_DYNPROP.get(type), null, false);

      // changetype of null or something other than MergeBase
      Restriction effDatedChangeTypeRestriction = mainRestriction.createAndRestriction();
      // A not-equal test alone would not match a null change type, so null is accepted by a
      // separate alternative.
      effDatedChangeTypeRestriction.createOrRestriction().compare(EffDated.CHANGETYPE_DYNPROP.get(type), Relop.NE_RELOP, EffDatedChangeType.TC_MERGE_BASE.get(), false);
      effDatedChangeTypeRestriction.createOrRestriction().compareEquals(EffDated.CHANGETYPE_DYNPROP.get(type), null, false);

      // outside of the new range
      Restriction outsideNewRangeRestriction = mainRestriction.createAndRestriction();
      // Rows ending at or before the new start, or beginning at or after the new end, match. Both
      // comparisons include the boundary.
      outsideNewRangeRestriction.createOrRestriction().compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.LE_RELOP, _newRange.getStart(), true);
      outsideNewRangeRestriction.createOrRestriction().compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.GE_RELOP, _newRange.getEnd(), true);

      return query;
    }
  }

  /**
   * Abstract class for the one-sided DB changes that clear the adjusted-upon date.
   * The NE_RELOP in the restriction ensures that zero-width entities are left untouched.
   */
  private abstract class AdjustEffExpDates implements BulkDBWriteOperation {

    private DynamicEntityPropertyInfoReference<IColumnPropertyInfo> _dateProp;
    private DynamicEntityPropertyInfoReference<IColumnPropertyInfo> _otherDateProp;
    private Relop _relop;
    private Date _periodDate;

    protected AdjustEffExpDates(DynamicEntityPropertyInfoReference<IColumnPropertyInfo> dateProp, Relop relop, Date periodDate, DynamicEntityPropertyInfoReference<IColumnPropertyInfo> otherDateProp) {
      _dateProp = dateProp;
      _relop = relop;
      _periodDate = periodDate;
      _otherDateProp = otherDateProp;
    }

    public boolean apply(IEntityType type) {
      return true;
    }

    public Map getFieldValues(IEntityType type) {
      Map<IColumnPropertyInfo, Object> values = new HashMap<IColumnPropertyInfo, Object>();
      values.put(_dateProp.get(type), null);
      return values;
    }

    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);
      Restriction r = getBranchRestriction(type, query);
      r.compare(_dateProp.get(type), _relop, _periodDate, true);

      // skip zero-width rows, whose eff and exp dates are equal
      Restriction otherDateNull = r.createOrRestriction();
      otherDateNull.compareEquals(_otherDateProp.get(type), null, false);

      Restriction datesNotEqual = r.createOrRestriction();
      datesNotEqual.compareColumns(_dateProp.get(type), Relop.NE_RELOP, _otherDateProp.get(type), query.getPrimaryTableObject());
      return query;
    }
  }

  /**
   * Clears effective dates at or before the new start.
   */
  private class AdjustEffDates extends AdjustEffExpDates {

    private AdjustEffDates() {
      super(EffDated.EFFECTIVEDATE_DYNPROP, Relop.LE_RELOP, _newRange.getStart(), EffDated.EXPIRATIONDATE_DYNPROP);
    }
  }

  /**
   * Clears expiration dates at or after the new end.
   */
  private class AdjustExpDates extends AdjustEffExpDates {

    private AdjustExpDates() {
      super(EffDated.EXPIRATIONDATE_DYNPROP, Relop.GE_RELOP, _newRange.getEnd(), EffDated.EFFECTIVEDATE_DYNPROP);
    }
  }

  /**
   * Updates the scalable values of the rows whose effective date is unset or earlier than the new start, or whose
   * expiration date is unset or later than the new end, skipping beans that are updated in the bundle.
   */
  private class AdjustScalableValues implements BulkDBWriteOperation {
    public boolean apply(IEntityType type) {
      // Types with no scalable fields are skipped entirely.
      return !type.getTypeInfo_Entity().getCachedScalableFields().isEmpty();
    }

    public Map getFieldValues(IEntityType type) {
      // The new values are derived from both the new and the old range.
      return ScalableUtil.getScalableFieldValues(type, _newRange, _oldRange, false, false);
    }

    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);

      Restriction r = getBranchRestriction(type, query);

      // A null effective date or one before the new start qualifies, as does a null expiration
      // date or one after the new end. A row exactly at the new boundaries is left alone.
      Restriction atStart = r.createOrRestriction();
      atStart.compareEquals(EffDated.EFFECTIVEDATE_DYNPROP.get(type), null, true);
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.LT_RELOP, _newRange.getStart(), true);

      Restriction atEnd = r.createOrRestriction();
      atEnd.compareEquals(EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, true);
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.GT_RELOP, _newRange.getEnd(), true);

      Collection<KeyableBean> beansToBeUpdated = getBundle().getUpdatedBeans();
      for (KeyableBean updatedBean : beansToBeUpdated) {
        // One not-equal restriction is added per updated bundle bean of a matching type. The
        // bundle writes those rows itself, so the bulk update must not overwrite them.
        if (TypeUtil.isNominallyOrStructurallyAssignable(type, updatedBean.getIntrinsicType())) {
          r.createAndRestriction().compare(EffDated.ID_DYNPROP.get(type), Relop.NE_RELOP, updatedBean.getID(), true);
        }
      }

      return query;
    }
  }
}
