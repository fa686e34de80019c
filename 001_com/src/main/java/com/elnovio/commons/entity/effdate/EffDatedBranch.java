/*
 * Declares a branch, the effective-dated root that carries a period window, an edit effective
 * date, a cancellation date, model numbering, and lock, temporary and preemption flags, each
 * backed by a dynamic property descriptor. Beyond accessors, it declares factories returning
 * EffDated instances of a given entity type. It also declares calls that promote or lock the
 * branch or derive new branches and periods from it, and checks for overlapping bound periods and
 * coverage gaps. The EffDatedErrorMessageFactory it returns words the failures of these checks. It
 * links back to an EffDatedContainer both by instance and by ID.
 */
package com.elnovio.commons.entity.effdate;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.List;

@PublishInGosu
@EntityName(name = "entity.EffDatedBranch")
public interface EffDatedBranch extends EffDatedBase, EditableRetireableBean {
  /**
   * PERIODID is the only link descriptor here; the others describe plain columns, including some,
   * such as ModelNumberIndex and Preempted, with no accessor declared on this interface.
   */
  LinkDynPropertyInfo   PERIODID_DYNPROP             = new LinkDynPropertyInfo("PeriodID");
  ColumnDynPropertyInfo PERIOD_START_DYNPROP         = new ColumnDynPropertyInfo("PeriodStart");
  ColumnDynPropertyInfo PERIOD_END_DYNPROP           = new ColumnDynPropertyInfo("PeriodEnd");
  ColumnDynPropertyInfo ALLOW_GAPS_BEFORE_DYNPROP    = new ColumnDynPropertyInfo("AllowGapsBefore");
  ColumnDynPropertyInfo EDIT_EFFECTIVEDATE_DYNPROP   = new ColumnDynPropertyInfo("EditEffectiveDate");
  ColumnDynPropertyInfo CANCELLATIONDATE_DYNPROP     = new ColumnDynPropertyInfo("CancellationDate");
  ColumnDynPropertyInfo BASEDON_DATE_DYNPROP         = new ColumnDynPropertyInfo("BasedOnDate");
  ColumnDynPropertyInfo MODELNUMBER_DYNPROP          = new ColumnDynPropertyInfo("ModelNumber");
  ColumnDynPropertyInfo MODELNUMBER_INDEX_DYNPROP    = new ColumnDynPropertyInfo("ModelNumberIndex");
  ColumnDynPropertyInfo MODELDATE_DYNPROP            = new ColumnDynPropertyInfo("ModelDate");
  ColumnDynPropertyInfo MOST_RECENT_MODEL_DYNPROP    = new ColumnDynPropertyInfo("MostRecentModel");
  ColumnDynPropertyInfo MOST_RECENT_MODEL_INDEX_DYNPROP    = new ColumnDynPropertyInfo("MostRecentModelIndex");
  ColumnDynPropertyInfo LOCKED_DYNPROP               = new ColumnDynPropertyInfo("Locked");
  ColumnDynPropertyInfo TEMPORARY_BRANCH_DYNPROP     = new ColumnDynPropertyInfo("TemporaryBranch");
  ColumnDynPropertyInfo FUTURE_PERIODS_DYNPROP       = new ColumnDynPropertyInfo("FuturePeriods");
  ColumnDynPropertyInfo PREEMPTED_DYNPROP            = new ColumnDynPropertyInfo("Preempted");

  @Scriptable(ScriptabilityModifier.ALL)
  Key getPeriodId();

  @Scriptable(ScriptabilityModifier.ALL)
  List<Date> getAllEffectiveDates();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setPeriodStart(Date periodStart);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setPeriodEnd(Date periodEnd);

  /**
   * Sets both bounds in one call and is visible to Gosu, whereas the single-bound setters are
   * hidden.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setPeriodWindow(Date periodStart, Date periodEnd);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  Date getPeriodStart();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  Date getPeriodEnd();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setEditEffectiveDate(Date editEffectiveDate);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  Date getEditEffectiveDate();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean isAllowGapsBefore();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setAllowGapsBefore(boolean allowGapsBefore);

  /**
   * Boxed Integer, so by its type the model number may be null, unlike the primitive flags beside
   * it.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Integer getModelNumber();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  Date getModelDate();
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean isMostRecentModel();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDated newBeanInstance(IEntityType entityType);

  /**
   * Unlike newBeanInstance, takes the period bounds to use for the new unsliced version.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDated newUnslicedBeanInstance(IEntityType entityType, Date periodStart, Date periodEnd);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void promoteBranch();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void lockBranch();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedBranch createNewBranch();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedBranch createNewBranchFromUnlocked();

  /**
   * Overloaded with a variant that also takes an edit effective date; this one leaves that date to
   * the implementation.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedBranch createNewPeriod(Date periodStart, Date periodEnd, boolean allowGapsBefore);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedBranch createNewPeriod(Date periodStart, Date periodEnd, Date editEffectiveDate, boolean allowGapsBefore);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedBranch createNewPeriodWithHistory(Date periodStart, Date periodEnd, boolean allowGapsBefore);

  /**
   * Narrows the based-on result to a branch; EffDatedBranch does not extend EffDated, so this is a
   * separate declaration rather than an override of the EffDated method of the same name.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedBranch getBasedOnUntyped();
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setCancellationDate(Date cancellationDate);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  Date getCancellationDate();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isCanceled();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void uncancel();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isOverlappingBoundPeriods(Date periodStart, Date periodEnd);

  /**
   * Determines if there is a gap in coverage after this period.
   * @param periodStart start date of the new period
   * @param periodEnd end date of the new period
   * @return true if there is a gap in coverage, false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasGapAfter(Date periodStart, Date periodEnd);

  /**
   * Mirror of hasGapAfter for the side before this period, taking the bounds of the new period.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasGapBefore(Date periodStart, Date periodEnd);

  /**
   * Returns the overlapping branches themselves, where isOverlappingBoundPeriods returns only a
   * boolean for the same arguments.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<EffDatedBranch> getOverlappingBoundPeriods(Date periodStart, Date periodEnd);

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isNewSubmission();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isNewPeriod();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isResolveWithFuturePeriods();

  @Scriptable(ScriptabilityModifier.ALL)
  void clearResolveWithFuturePeriods();

  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedErrorMessageFactory getErrorMessageFactory();

  boolean isTemporaryBranch();
  
  @Scriptable
  EffDatedContainer getContainerUntyped();
  
  @Scriptable
  Key getContainerId();
}
