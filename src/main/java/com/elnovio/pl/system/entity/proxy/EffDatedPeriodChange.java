/*
 * Bulk database update for an effective-dated branch whose period moves from an old date range to
 * a new one. The constructor registers the bulk operations this change needs, each limited to the
 * branch ID and to entity types in the memoized type set. If the period only grows, it adjusts
 * scalable values. Otherwise it also deletes or collapses rows left outside the new range and
 * nulls dates lying on the wrong side of the new boundaries. Afterwards applyToBundle makes
 * matching beans in the bundle reload lazily or evicts them. getCacheChanges evicts the branch
 * before the bean changes and the merge bases after them.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.BulkCacheChangeApplyOrder;
import com.elnovio.pl.system.bundle.BulkDBDeleteOperation;
import com.elnovio.pl.system.bundle.BulkDBWriteOperation;
import com.elnovio.pl.system.bundle.BulkSafeOrderedUpdate;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elnovio.commons.util.Relop.GE_RELOP;
import static com.elnovio.commons.util.Relop.GT_RELOP;
import static com.elnovio.commons.util.Relop.LE_RELOP;
import static com.elnovio.commons.util.Relop.LT_RELOP;
import static com.elnovio.commons.util.Relop.NE_RELOP;

//database updates that must be run as a bulk operation
class EffDatedPeriodChange extends BulkSafeOrderedUpdate {

  private Key _branchId;
  private DateRange _oldRange;
  private DateRange _newRange;
  /**
   * Memoized below, so the type set is built at most once, on the first shouldApplyToDatabase
   * call.
   */
  private final Supplier<Set<IEntityType>> _typesInBranch;

  public EffDatedPeriodChange( Key branchId, DateRange oldRange, DateRange newRange,
      Supplier<Set<IEntityType>> effDatedBranchTypesSupplier ) {
    super( InternalMethods.asIEntityTypeInternal( branchId.getType() ).getTraversedTypes() );
    _branchId = branchId;
    _oldRange = oldRange;
    _newRange = newRange;
    // If neither boundary moves inward, no row can end up outside the new range, so only scalable
    // values change. Otherwise the order matters. UpdateZeroWithRows gives rows equal effective
    // and expiration dates, so the later date-nulling operations, which require differing dates or
    // a null other date, leave those rows alone.
    if ( isExpandOnly() ) {
      addBulkDBOperation( new AdjustScalableValues() );
    } else {
      addBulkDBOperation( new DeleteNonBasedOnZeroWidthRows() );
      addBulkDBOperation( new UpdateZeroWithRows() );
      addBulkDBOperation( new AdjustScalableValues() );
      addBulkDBOperation( new AdjustEffDates() );
      addBulkDBOperation( new AdjustExpDates() );
    }
    _typesInBranch = Suppliers.memoize( effDatedBranchTypesSupplier );
  }

  @Override
  public void applyToBundle() {
    boolean expandOnly = isExpandOnly();
    for ( Key id : getBundle().getEffDatedMap().getAllIdsForBranch( _branchId ) ) {
      KeyableBean bean = getBundle().getBeanInBundle( id );
      if ( bean != null ) {
        // In expand-only mode nothing was deleted, so every bundled bean of the branch is marked
        // for lazy reload. Otherwise beans that match the delete criteria are evicted instead of
        // reloaded. Ids with no bean in the bundle are skipped.
        if ( expandOnly || !wasDeletedInDatabase( bean ) ) {
          InternalMethods.asKeyableBeanInternal( bean ).setLazyLoadedRow();
        } else {
          getBundle().evict( id );
        }
      }
    }
  }

  private boolean wasDeletedInDatabase( KeyableBean bean ) {
    if ( !( bean instanceof EffDated ) ) {
      return false;
    }
    EffDated effDated = (EffDated)bean;
    // Mirrors DeleteNonBasedOnZeroWidthRows using the bean's in-memory dates. With a new range of
    // Mar 1 to Dec 31, a bean with no based-on reference that expires Mar 1 or takes effect Dec 31
    // counts as deleted. A bean running Feb 1 to Apr 1 does not.
    return !InternalMethods.asEffDatedInternal( effDated ).isBasedOn() &&
        ( effDated.getExpirationDate().compareTo( _newRange.getStart() ) <= 0 ||
            effDated.getEffectiveDate().compareTo( _newRange.getEnd() ) >= 0 );
  }

  @Override
  public List<CacheChangeInstruction> getCacheChanges() {
    // Branch eviction is ordered before the bean changes, and merge-base eviction after them.
    return Arrays.asList(
        new CacheChangeInstruction( CacheChange.evictMergeBases( _branchId ),
            BulkCacheChangeApplyOrder.AFTER_BEAN_CHANGES ),
        new CacheChangeInstruction( CacheChange.evictBranch( _branchId ),
            BulkCacheChangeApplyOrder.BEFORE_BEAN_CHANGES )
    );
  }

  @Override
  protected boolean shouldApplyToDatabase( IEntityType type ) {
    // Every bulk operation skips types that are not in the supplied set.
    return _typesInBranch.get().contains( type );
  }


  private Restriction getBranchRestriction( IEntityType type, QueryImpl<KeyableBean> query ) {
    Restriction r = query.getPrimaryTableObject().getRestriction();
    // Every operation's query starts from this branch condition. The returned restriction belongs
    // to the query's primary table, so conditions added later narrow that same query.
    r.compareEquals( EffDated.BRANCHID_DYNPROP.get( type ), _branchId, true );
    return r;
  }

  private boolean isExpandOnly() {
    // Old Jan 1 to Dec 31 and new Dec 1 to the following Dec 31 is expand-only. New Jan 1 to Nov
    // 30 is not, because the end moved back.
    return !isStartMovedForward() && !isEndMovedBack();
  }

  private boolean isStartMovedForward() {
    return _oldRange.getStart().compareTo( _newRange.getStart() ) < 0;
  }

  private boolean isEndMovedBack() {
    return _oldRange.getEnd().compareTo( _newRange.getEnd() ) > 0;
  }

  private class DeleteNonBasedOnZeroWidthRows implements BulkDBDeleteOperation {

    @Override
    public boolean apply( IEntityType type ) {
      return true;
    }

    @Override
    public Query getRestriction( IEntityType type ) {
      QueryImpl<KeyableBean> query = new QueryImpl( type );
      Restriction r = getBranchRestriction( type, query );
      // Only rows with no based-on reference are removed here. Based-on rows in the same position
      // are collapsed by UpdateZeroWithRows instead.
      r.compareEquals( EffDated.BASEDONID_DYNPROP.get( type ), null, false );
      // These alternatives match rows lying wholly outside the new range: those expiring on or
      // before the new start, or taking effect on or after the new end.
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare( EffDated.EXPIRATIONDATE_DYNPROP.get( type ), LE_RELOP, _newRange.getStart(),
          true );
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare( EffDated.EFFECTIVEDATE_DYNPROP.get( type ), GE_RELOP, _newRange.getEnd(),
          true );
      return query;
    }

  }

  private class UpdateZeroWithRows implements BulkDBWriteOperation {

    @Override
    public boolean apply( IEntityType type ) {
      return true;
    }

    @Override
    public Map<IEntityPropertyInfo, Object> getFieldValues( IEntityType type ) {
      Map<IEntityPropertyInfo, Object> values = new HashMap<IEntityPropertyInfo, Object>();
      // Both dates become the new start. With a new start of Mar 1, a based-on row running Jan 1
      // to Feb 1 becomes Mar 1 to Mar 1.
      values.put( EffDated.EFFECTIVEDATE_DYNPROP.get( type ), _newRange.getStart() );
      values.put( EffDated.EXPIRATIONDATE_DYNPROP.get( type ), _newRange.getStart() );
      return values;
    }

    @Override
    public Query getRestriction( IEntityType type ) {
      QueryImpl<KeyableBean> query = new QueryImpl( type );
      Restriction r = getBranchRestriction( type, query );
      // This is the complement of the delete's based-on condition, so the same out-of-range
      // position yields collapse rather than deletion.
      r.compare( EffDated.BASEDONID_DYNPROP.get( type ), NE_RELOP, null, false );
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart.compare( EffDated.EXPIRATIONDATE_DYNPROP.get( type ), LE_RELOP, _newRange.getStart(),
          true );
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare( EffDated.EFFECTIVEDATE_DYNPROP.get( type ), GE_RELOP, _newRange.getEnd(),
          true );
      return query;
    }
  }


  private class AdjustEffDates extends AdjustEffExpDates {

    private AdjustEffDates() {
      // Rows whose effective date is on or before the new start get a null effective date. With a
      // new start of Mar 1, a row running Jan 1 to Jun 1 qualifies.
      super( EffDated.EFFECTIVEDATE_DYNPROP, LE_RELOP, _newRange.getStart(),
          EffDated.EXPIRATIONDATE_DYNPROP );
    }

  }

  private class AdjustExpDates extends AdjustEffExpDates {
    private AdjustExpDates() {
      // This is the symmetric case. Rows whose expiration date is on or after the new end get a
      // null expiration date.
      super( EffDated.EXPIRATIONDATE_DYNPROP, GE_RELOP, _newRange.getEnd(),
          EffDated.EFFECTIVEDATE_DYNPROP );
    }
  }

  private abstract class AdjustEffExpDates implements BulkDBWriteOperation {

    private DynamicEntityPropertyInfoReference<IColumnPropertyInfo> _dateProp;
    private DynamicEntityPropertyInfoReference<IColumnPropertyInfo> _otherDateProp;
    private Relop _relop;
    private Date _periodDate;

    protected AdjustEffExpDates(
        DynamicEntityPropertyInfoReference<IColumnPropertyInfo> dateProp, Relop relop,
        Date periodDate, DynamicEntityPropertyInfoReference<IColumnPropertyInfo> otherDateProp ) {
      _dateProp = dateProp;
      _relop = relop;
      _periodDate = periodDate;
      _otherDateProp = otherDateProp;
    }

    @Override
    public boolean apply( IEntityType type ) {
      return true;
    }

    @Override
    public Map<IEntityPropertyInfo, Object> getFieldValues( IEntityType type ) {
      Map<IEntityPropertyInfo, Object> values = new HashMap<IEntityPropertyInfo, Object>();
      // Only the one date column is written, and always as null. The other date is left unchanged.
      values.put( _dateProp.get( type ), null );
      return values;
    }

    @Override
    public Query getRestriction( IEntityType type ) {
      QueryImpl<KeyableBean> query = new QueryImpl( type );
      Restriction r = getBranchRestriction( type, query );
      // A row is matched when its date meets the boundary comparison and either the other date is
      // null or the two dates differ. The second condition keeps the zero-width rows made earlier
      // out of this update.
      r.compare( _dateProp.get( type ), _relop, _periodDate, true );
      Restriction otherDateNull = r.createOrRestriction();
      otherDateNull.compareEquals( _otherDateProp.get( type ), null, false );
      Restriction datesNotEqual = r.createOrRestriction();
      datesNotEqual.compareColumns( _dateProp.get( type ), NE_RELOP, _otherDateProp.get( type ),
          query.getPrimaryTableObject() );
      return query;
    }

  }

  private class AdjustScalableValues implements BulkDBWriteOperation {

    @Override
    public boolean apply( IEntityType type ) {
      // Types with no cached scalable fields are skipped for this operation.
      return !type.getTypeInfo_Entity().getCachedScalableFields().isEmpty();
    }

    @Override
    public Map<IEntityPropertyInfo, Object> getFieldValues( IEntityType type ) {
      return ScalableUtil.getScalableFieldValues( type, _newRange, _oldRange, false, false );
    }

    @Override
    public Query getRestriction( IEntityType type ) {
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>( type );
      Restriction r = getBranchRestriction( type, query );
      // These alternatives match rows that reach a boundary: those with a null or
      // earlier-than-new-start effective date, or a null or later-than-new-end expiration date.
      Restriction atStart = r.createOrRestriction();
      atStart.compareEquals( EffDated.EFFECTIVEDATE_DYNPROP.get( type ), null, true );
      Restriction beforeNewStart = r.createOrRestriction();
      beforeNewStart
          .compare( EffDated.EFFECTIVEDATE_DYNPROP.get( type ), LT_RELOP, _newRange.getStart(), true );
      Restriction atEnd = r.createOrRestriction();
      atEnd.compareEquals( EffDated.EXPIRATIONDATE_DYNPROP.get( type ), null, true );
      Restriction afterNewEnd = r.createOrRestriction();
      afterNewEnd.compare( EffDated.EXPIRATIONDATE_DYNPROP.get( type ), GT_RELOP, _newRange.getEnd(),
          true );
      Collection<KeyableBean> beansToBeUpdated = getBundle().getUpdatedBeans();
      // Each updated bean of an assignable type adds one ID-not-equal condition, so rows of beans
      // already updated in the bundle are left out of this update.
      for ( KeyableBean updatedBean : beansToBeUpdated ) {
        if ( TypeUtil.isNominallyOrStructurallyAssignable( type,
            updatedBean.getIntrinsicType() ) ) {
          r.createAndRestriction().compare( EffDated.ID_DYNPROP.get( type ), NE_RELOP,
              updatedBean.getID(), true );
        }
      }
      return query;
    }

  }


}
