/*
 * Declares the domain contract for a branch of effective-dated data: its period ID and window,
 * checks for overlaps and gaps against a start/end pair, and cancel, uncancel, lock and preemption
 * operations. It also gives access to the branch's container and error-message factory. Eleven
 * static property references name one link and ten columns of the branch.
 */
package com.elnovio.pl.domain.persistence.core.effdate;

import com.elnovio.commons.entity.effdate.EffDatedErrorMessageFactory;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.EffDatedContainer;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.List;

@PublishInGosu()
@EntityInterface( InterfaceVisibility.DOMAIN )
public interface EffDatedBranch {
  /**
   * The only link-property reference here, built from a single name, unlike BASEDONID_DYNPROP in
   * EffDatedBasePublicMethods, which takes two.
   */
  public final static DynamicEntityPropertyInfoReference<ILinkPropertyInfo> PERIODID_DYNPROP =
      new LinkDynPropertyInfo( "PeriodID" );

  /**
   * Each column reference from here down is built from one name, unlike RETIRED_DYNPROP in
   * RetireablePublicMethods, which takes two.
   */
  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> PERIOD_START_DYNPROP =
      new ColumnDynPropertyInfo( "PeriodStart" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> PERIOD_END_DYNPROP =
      new ColumnDynPropertyInfo( "PeriodEnd" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> ALLOW_GAPS_BEFORE_DYNPROP =
      new ColumnDynPropertyInfo( "AllowGapsBefore" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> EDIT_EFFECTIVEDATE_DYNPROP =
      new ColumnDynPropertyInfo( "EditEffectiveDate" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> BASEDON_DATE_DYNPROP =
      new ColumnDynPropertyInfo( "BasedOnDate" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> MODELNUMBER_INDEX_DYNPROP =
      new ColumnDynPropertyInfo( "ModelNumberIndex" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> MOST_RECENT_MODEL_DYNPROP =
      new ColumnDynPropertyInfo( "MostRecentModel" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> MOST_RECENT_MODEL_INDEX_DYNPROP =
      new ColumnDynPropertyInfo( "MostRecentModelIndex" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> TEMPORARY_BRANCH_DYNPROP =
      new ColumnDynPropertyInfo( "TemporaryBranch" );

  public final static DynamicEntityPropertyInfoReference<IColumnPropertyInfo> FUTURE_PERIODS_DYNPROP =
      new ColumnDynPropertyInfo( "FuturePeriods" );

  Key getPeriodId();

  java.util.List<java.util.Date> getAllEffectiveDates();

  @OverridesAccessor
  public void setPeriodStart( java.util.Date value );

  @OverridesAccessor
  public void setPeriodEnd( java.util.Date value );

  void setPeriodWindow( java.util.Date start, java.util.Date end );

  boolean isCanceled();

  /**
   * The overlap and gap queries all take a start/end pair. This one answers yes or no, while
   * getOverlappingBoundPeriods returns the matching branches as a list.
   */
  boolean isOverlappingBoundPeriods( java.util.Date start, java.util.Date end );

  boolean hasGapAfter( java.util.Date start, java.util.Date end );

  boolean hasGapBefore( java.util.Date start, java.util.Date end );

  List<entity.EffDatedBranch> getOverlappingBoundPeriods( java.util.Date start, java.util.Date end );

  boolean isNewSubmission();

  boolean isNewPeriod();

  /**
   * This flag has a matching clear method but no setter in this interface.
   */
  boolean isResolveWithFuturePeriods();

  void clearResolveWithFuturePeriods();

  EffDatedErrorMessageFactory getErrorMessageFactory();

  /**
   * The container is reachable two ways: as the untyped entity, or as its Key through
   * getContainerId.
   */
  EffDatedContainer getContainerUntyped();

  Key getContainerId();

  void lockBranch();

  void uncancel();

  /**
   * Returns entity.EffDatedBranch, the entity type from the entity package, which shares this
   * interface's simple name. That is why it is written fully qualified here.
   */
  entity.EffDatedBranch createNewBranchForPreemption();

  void removeMergeBases();
}
