/*
 * Declares the internal contract of an effective-dated branch: creating beans inside it, deriving
 * new branches and periods, tracking period ranges, preempting and future branches, and checking
 * changed beans for gaps and overlaps. Several pieces of per-branch state come as set, query and
 * clear groups, namely the commit context, the temporary-branch mark and the diff item cache. The
 * interface also declares getMaster and getSlices with the same signatures as
 * EffDatedBaseInternalMethods.
 */
package com.elnovio.pl.domain.persistence.core.effdate.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.entity.proxy.EffDatedCommitContext;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.EffDatedContainer;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface EffDatedBranchInternal {

  @OverridesAccessor
  void setCancellationDate(Date cancellationDate);

  EffDated newBeanInstance(IEntityType entityType, List<?> args);

  /**
   * Two ways to create an unsliced bean: this one takes an effective and an expiration date, and
   * the next takes a numeric id. Both take the same trailing argument list.
   */
  EffDated newUnslicedBeanInstance(IEntityType entityType, Date effectiveDate, Date expirationDate, List<?> args);

  EffDated newUnslicedBeanInstance(IEntityType entityType, long id, List<?> args);

  void promoteBranch();

  EffDatedBranch createNewBranch();

  EffDatedBranch createNewBranchFromUnlocked();

  /**
   * Overloaded with a variant that also takes a cancellation date. Both take an initialLock flag,
   * as does the two-argument createNewBranch below, which adds a cloneEdges flag.
   */
  EffDatedBranch createNewPeriod(Date newEffDate, Date newExpDate, boolean initialLock);

  EffDatedBranch createNewPeriod(Date newEffDate, Date newExpDate, Date newCancellationDate, boolean initialLock);

  EffDatedBranch createNewPeriodWithHistory(Date newEffDate, Date newExpDate, boolean initialLock);

  EffDatedBranch getBasedOnUntyped();

  boolean isBranchEdited();

  Set<EffDatedBranch> getBranchesToLock();

  EffDatedContainer getEffDatedContainer();

  void checkBranchVersionMostRecent();

  void handleBranchChange();

  EffDatedBranch getEditSlice();

  EffDatedCommitContext getCommitContext();

  void setTemporaryBranch();

  boolean isTemporaryBranch();

  void checkForOverlapsAndGaps();

  Iterable<IEntityType> getReferencingTypesInDB();

  DateRange getPeriodRange();

  void clearTemporaryBranch();

  void setContainerId(Key id);

  List<EffDated> getBeansInBundle();

  Iterable<IEntityType> getReferencingTypes();

  void setPreempted();

  Date getTerminationDate();

  EffDatedBranch copyBranchIntoNewContainer(EffDatedContainer newContainer);

  List<? extends EffDatedBranch> getPreemptingBranches();

  boolean isNewPeriodWithHistory();

  EffDatedBranch createNewBranch(boolean initialLock, boolean cloneEdges);

  /**
   * These two return per-bean version lists, while checkForOverlapsAndGaps returns nothing, so a
   * caller that needs the affected beans uses these instead.
   */
  List<EffDatedVersionList> getChangedBeansWithGaps();

  List<EffDatedVersionList> getChangedBeansWithOverlaps();

  List<EffDatedBranch> getFuturePeriodsListInternal();

  List<EffDatedDiffItem> getDiffItems();

  List<? extends EffDatedBranch> getPreemptedBranches();

  List<? extends EffDatedBranch> getFuturePeriodsList();

  void initNewBeanInstance(EffDated eb, List<?> args);

  void initUnslicedBeanInstance(EffDated eb, Date effectiveDate, Date expirationDate, List<?> args);

  boolean isEntirelyCanceled();

  boolean wasPeriodChanged();

  DateRange getOriginalPeriodRange();

  boolean inSamePeriod(EffDatedBranch that);

  boolean hasCommitContext();

  void clearCommitContext();

  void setCommitContext(EffDatedCommitContext dummyCommitContext);

  List<EffDatedDiffItem> getDiffItemCache();

  void clearDiffItemCache();

  void setDiffItemCache(List<EffDatedDiffItem> diffItems);

  boolean isFuturePeriod(EffDatedBranch that);

  void clearOOSDateCache();

  /**
   * Takes an effective and expiration date pair, unlike the unconditional clearOOSDateCache above.
   */
  void clearOOSDateCacheIfNeeded(Date theEffDate, Date theExpDate);

  boolean shouldExcludeFromAllEffectiveDates(IEntityType type);

  EffDatedBase getMaster();

  Collection<EffDatedBase> getSlices();

  boolean isEffective(Date sliceDate);

  void uncancel();
}
