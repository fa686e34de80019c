/*
 * Applies a change of one branch's period range from an old to a new DateRange as bulk database
 * operations over the effective-dated types in that branch, and brings bundle and cache in line.
 * The constructor picks the operations. When the range only grows, just scalable values are
 * rescaled. Otherwise, in order, rows outside the new range are deleted or collapsed, scalable
 * values are rescaled, and effective and expiration dates at or past the new bounds are nulled.
 * Every operation is limited to the branch through getBranchRestriction, and the branch's beans in
 * the bundle are reset while the branch is evicted from the cache.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.BulkDBDeleteOperation;
import com.elnovio.pl.system.bundle.BulkDBWriteOperation;
import com.elnovio.pl.system.bundle.BulkUpdate;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.util.DateRange;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EffDatedPeriodChange extends BulkUpdate {
  private Key _branchId;
  private DateRange _oldRange;
  private DateRange _newRange;
  private final Supplier<Set<IEntityType>> _typesInBranch;

  public EffDatedPeriodChange(final Key branchId, DateRange oldRange, DateRange newRange, Supplier<Set<IEntityType>> effDatedBranchTypesSupplier)
  {
    // The superclass receives every type traversed from the branch id's type;
    // shouldApplyToDatabase separately checks each type against the branch's own types.
    super(branchId.getType().getTraversedTypes());
    _branchId = branchId;
    _oldRange = oldRange;
    _newRange = newRange;

    // The fields must be set before this point, because isExpandOnly reads both ranges and
    // AdjustEffDates and AdjustExpDates copy _newRange's bounds in their constructors. Example:
    // old 10–20 to new 5–25 only expands, while new 12–20 moves the start forward and takes the
    // full path.
    if (isExpandOnly()) {
      setBulkDBOperations(
          new AdjustScalableValues()
      );
    }
    else {
      setBulkDBOperations(
          new DeleteNonBasedOnZeroWidthRows(),
          new UpdateZeroWithRows(),
          new AdjustScalableValues(),
          new AdjustEffDates(),
          new AdjustExpDates()
      );
    }
    // Memoized so the supplier runs at most once, on the first shouldApplyToDatabase call, and its
    // set is reused for every later type.
    _typesInBranch = Suppliers.memoize(effDatedBranchTypesSupplier);
  }

  @Override
  public void applyToBundle()
  {
    // Ids whose beans are not loaded in the bundle give null and are skipped; only loaded beans
    // are reset with setLazyLoadedRow.
    for (Key id : getBundle().getEffDatedMap().getAllIdsForBranch(_branchId)) {
      KeyableBean bean = getBundle().getBeanInBundle(id);
      if (bean != null) {
        ((AbstractKeyableBeanProxy) bean).setLazyLoadedRow();
      }
    }
  }

  @Override
  public void applyToCache(CacheChangeHandler cache, CacheChangeBatch batch) {
    // One eviction covers the whole branch; the same change is applied to the cache immediately
    // and added to the batch as its only updated entry.
    CacheChange bulkChange = CacheChange.evictBranch(_branchId);
    bulkChange.applyToCache(cache);
    batch.addUpdated(Collections.singletonList(bulkChange));
  }

  @Override
  protected boolean shouldApplyToDatabase(IEntityType type) {
    return _typesInBranch.get().contains(type);
  }

  private class DeleteNonBasedOnZeroWidthRows implements BulkDBDeleteOperation {
    @Override
    public boolean apply(IEntityType type) {
      return true;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<>(type);
      Restriction r = getBranchRestriction(type, query);
      // Rows without a based-on row that lie outside the new range
      r.compareEquals(EffDated.BASEDONID_DYNPROP.get(type), null, false);
      // The two or-restrictions give the alternatives: expires at or before the new start, or
      // takes effect at or after the new end, so a row touching a bound counts as outside.
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.LE_RELOP, _newRange.getStart(), true);
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.GE_RELOP, _newRange.getEnd(), true);
      return query;
    }
  }

  private class UpdateZeroWithRows implements BulkDBWriteOperation {
    @Override
    public boolean apply(IEntityType type) {
      return true;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Map getFieldValues(IEntityType type) {
      // Both dates become the new start, so a collapsed row has equal, non-null dates and the
      // later AdjustEffExpDates operations, which need the dates to differ or the other date to be
      // null, leave it alone.
      Map<IColumnPropertyInfo, Date> values = new HashMap<IColumnPropertyInfo, Date>();
      values.put(EffDated.EFFECTIVEDATE_DYNPROP.get(type), _newRange.getStart());
      values.put(EffDated.EXPIRATIONDATE_DYNPROP.get(type), _newRange.getStart());
      return values;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<>(type);
      Restriction r = getBranchRestriction(type, query);
      // Rows with a based-on row that lie outside the new range are collapsed to zero width at the new start
      r.compare(EffDated.BASEDONID_DYNPROP.get(type), Relop.NE_RELOP, null, false);
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.LE_RELOP, _newRange.getStart(), true);
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.GE_RELOP, _newRange.getEnd(), true);
      return query;
    }
  }

  /**
   * Nulls the effective date of branch rows that take effect at or before the new start.
   */
  private class AdjustEffDates extends AdjustEffExpDates {
    private AdjustEffDates() {
      super(EffDated.EFFECTIVEDATE_DYNPROP, Relop.LE_RELOP, _newRange.getStart(), EffDated.EXPIRATIONDATE_DYNPROP);
    }
  }

  /**
   * Nulls the expiration date of branch rows that expire at or after the new end.
   */
  private class AdjustExpDates extends  AdjustEffExpDates {
    private AdjustExpDates() {
      super(EffDated.EXPIRATIONDATE_DYNPROP, Relop.GE_RELOP, _newRange.getEnd(), EffDated.EFFECTIVEDATE_DYNPROP);
    }
  }

  /**
   * Sets _dateProp to null on branch rows where it compares with _periodDate by _relop, but only
   * when the other date is null or differs from this one, which excludes zero-width rows.
   */
  private abstract class AdjustEffExpDates implements BulkDBWriteOperation {
    private ColumnDynPropertyInfo _dateProp;
    private ColumnDynPropertyInfo _otherDateProp;
    private Relop _relop;
    private Date _periodDate;

    protected AdjustEffExpDates(ColumnDynPropertyInfo dateProp, Relop relop, Date periodDate, ColumnDynPropertyInfo otherDateProp) {
      _dateProp = dateProp;
      _relop = relop;
      _periodDate = periodDate;
      _otherDateProp = otherDateProp;
    }

    @Override
    public boolean apply(IEntityType type) {
      return true;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Map getFieldValues(IEntityType type) {
      Map<IColumnPropertyInfo, Object> values = new HashMap<IColumnPropertyInfo, Object>();
      values.put(_dateProp.get(type), null);
      return values;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<>(type);
      Restriction r = getBranchRestriction(type, query);
      r.compare(_dateProp.get(type), _relop, _periodDate, true);
      Restriction otherDateNull = r.createOrRestriction();
      otherDateNull.compareEquals(_otherDateProp.get(type), null, false);
      Restriction datesNotEqual = r.createOrRestriction();
      datesNotEqual.compareColumns(
          _dateProp.get(type), Relop.NE_RELOP,
          _otherDateProp.get(type),
          query.getPrimaryTableObject());
      return query;
    }
  }

  private class AdjustScalableValues implements BulkDBWriteOperation {
    @Override
    public boolean apply(IEntityType type) {
      // Types without cached scalable fields are skipped entirely.
      return !((IEntityTypeInfo)type.getTypeInfo()).getCachedScalableFields().isEmpty();
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Map getFieldValues(IEntityType type) {
      return ScalableUtil.getScalableFieldValues(type, _newRange, _oldRange, false, false);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Query getRestriction(IEntityType type) {
      QueryImpl<KeyableBean> query = new QueryImpl<>(type);

      Restriction r = getBranchRestriction(type, query);

      // Matches rows whose effective date is null or before the new start, or whose expiration
      // date is null or after the new end; these comparisons are strict, unlike the inclusive ones
      // used for deletion.
      Restriction atStart = r.createOrRestriction();
      atStart.compareEquals(EffDated.EFFECTIVEDATE_DYNPROP.get(type), null, true);
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.LT_RELOP, _newRange.getStart(), true);
      Restriction atEnd = r.createOrRestriction();
      atEnd.compareEquals(EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, true);
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.GT_RELOP, _newRange.getEnd(), true);

      
      // Beans already being updated in the bundle are excluded from this bulk update.
      for (KeyableBean updatedBean : getBundle().getBeansToBeUpdated()) {
        if (type.isAssignableFrom(updatedBean.getEntityIntrinsicType())) {
          r.createAndRestriction().compare(EffDated.ID_DYNPROP.get(type), Relop.NE_RELOP, updatedBean.getId(), true);
        }
      }
      
      return query;
    }
  }

  /**
   * Every restriction starts on the query's primary table with the branch id equal to _branchId;
   * callers add their own conditions to the returned restriction.
   */
  private Restriction getBranchRestriction(IEntityType type, QueryImpl<KeyableBean> query) {
    Restriction r = query.getPrimaryTableObject().getRestriction();
    r.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), _branchId, true);
    return r;
  }

  private boolean isExpandOnly() {
    return !isStartMovedForward() && !isEndMovedBack();
  }

  /**
   * Only a strictly later new start counts; an equal start is not a move.
   */
  @SuppressWarnings({"RedundantIfStatement"})
  private boolean isStartMovedForward() {
    if (_oldRange.getStart().compareTo(_newRange.getStart()) < 0) {
      return true;
    }
    return false;
  }

  /**
   * Only a strictly earlier new end counts; an equal end is not a move.
   */
  @SuppressWarnings({"RedundantIfStatement"})
  private boolean isEndMovedBack() {
    if (_oldRange.getEnd().compareTo(_newRange.getEnd()) > 0) {
      return true;
    }
    return false;
  }

}
