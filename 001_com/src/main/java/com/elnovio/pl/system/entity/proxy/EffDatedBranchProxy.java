/*
 * Maintains an effective-dated branch: a row whose period id is either its own id, making it the
 * first branch of a period, or the id of the period it was branched from. The branch owns the
 * effdated child beans stored under its id. It holds the period window, cancellation, locking,
 * preemption and model numbering. New branches and periods follow one path: cloneBranch builds a
 * copy in a fresh bundle, then copyEffDatedGraph queues bulk copies, commits that bundle and pulls
 * the results back into this branch's bundle. At commit, the static handleEffDatedBranchChanges
 * takes container locks, checks versions, then runs insert and update handling, which checks
 * overlaps and gaps, marks preemption and assigns model numbers. The commit context and diff cache
 * live on the master proxy, and slices delegate to it.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedContainer;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.effdate.tl.EffDatedChangeType;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.BundleForeignKeyMap;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.util.DateRange;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.diff.DiffItem;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;

/**
 * Abstract base for branch entities. The empty hooks (checkForCommitRestraints, the before and
 * after insert and update callbacks, and the sets of types not to copy) are what subclasses
 * override.
 */
public abstract class EffDatedBranchProxy extends EffDatedBaseProxy implements EffDatedBranch, EditableRetireableBean {
  // Sorts branches by model number, highest first
  static final Comparator<EffDatedBranch> SORT_BY_MODEL_NUMBER = new Comparator<EffDatedBranch>() {
    public int compare(EffDatedBranch b1, EffDatedBranch b2) {
      // The arguments are swapped so the order is reversed. For branches with model numbers 3 and
      // 5, compare gives 5.compareTo(3) > 0, so the model 5 branch comes first. Both branches need
      // non-null model numbers.
      return b2.getModelNumber().compareTo(b1.getModelNumber());
    }
  };

  // Sorts branches by period start.  On equal starts a branch without a cancellation date sorts last; otherwise
  // the model date and then the id decide the order.
  static final Comparator<EffDatedBranch> SORT_BY_PERIOD_START = new Comparator<EffDatedBranch>() {
    public int compare(EffDatedBranch b1, EffDatedBranch b2) {
      int i = b1.getPeriodStart().compareTo(b2.getPeriodStart());
      if (i == 0) {
        if (b1.getCancellationDate() == null) {
          return 1;
        }
        if (b2.getCancellationDate() == null) {
          return -1;
        }
        // Reached only when both branches have cancellation dates. The earlier model date comes
        // first, and the id breaks any remaining tie.
        i = b1.getModelDate().compareTo(b2.getModelDate());
        if (i == 0) {
          return b1.getId().compareTo(b2.getId());
        }
      }
      return i;
    }
  };

  /**
   * Orders by the raw id value. In the TreeSets of handleEffDatedBranchChanges this comparator
   * also decides equality, so two proxies with the same id value count as one element.
   */
  static final Comparator<KeyableBean> SORT_BY_ID_VALUE = new Comparator<KeyableBean>() {
    public int compare(KeyableBean o1, KeyableBean o2) {
      return o1.getId().getObjValue().compareTo(o2.getId().getObjValue());
    }
  };

  /**
   * Answers the retirement queries for this bean and resets its retirement fields on clone.
   */
  private EditableRetirableProxyDelegate _delegate = new EditableRetirableProxyDelegate(this);
  /**
   * Per-commit state: the copied-from source, the promoted flag and the
   * multiple-non-promoted-branches flag. It is only ever held on the master; slices forward to it.
   * getCommitContext creates it lazily, and it is dropped after handleBranchChange and on
   * rollback.
   */
  private EffDatedCommitContext _commitContext;
  /**
   * Holds the diff items computed while the branch is locked in the database. It is kept on the
   * master only and is shared with clones through copyInstanceVariables.
   */
  private List<DiffItem> _diffItemCache;

  protected EffDatedBranchProxy() {
  }

  public boolean isOkToRetire() {
    return _delegate.isOkToRetire();
  }

  public Boolean isRetired() {
    return _delegate.isRetired();
  }

  public Integer getRetiredValue() {
    return _delegate.getRetired();
  }

  /**
   * Runs in four passes so that every container lock is taken before any version check, and every
   * version check passes before any branch is handled. The passes are: collect edited branches and
   * what they need locked; lock containers; check versions; handle each changed branch. The
   * registries of the locked containers are cleaned last.
   */
  public static void handleEffDatedBranchChanges(EntityBundle bundle) {
    // Sorted sets keep the processing order stable by id.
    Set<EffDatedBranchProxy> changedBranches = new TreeSet<EffDatedBranchProxy>(SORT_BY_ID_VALUE);
    Set<EffDatedBranchProxy> branchesToVersionCheck = new TreeSet<EffDatedBranchProxy>(SORT_BY_ID_VALUE);
    Set<EffDatedContainerProxy> containersToLock = new TreeSet<EffDatedContainerProxy>(SORT_BY_ID_VALUE);
    // Visits every branch id the bundle's effdated map knows of. Only branches with real edits
    // (isBranchEdited) take part.
    for (Key branchId : ((EntityBundleImpl)bundle).getEffDatedMap().getAllBranchIds()) {
      EffDatedBranchProxy changedBranch = (EffDatedBranchProxy) bundle.getBeanInBundle(branchId);
      if (changedBranch.isBranchEdited()) {
        changedBranches.add(changedBranch);
        // The returned set holds the branch itself when edited, plus the branch it was copied from
        // during this commit. This way the source of a copy is also version checked and its
        // container locked.
        Set<EffDatedBranchProxy> branchesToLock = changedBranch.getBranchesToLock();
        for (EffDatedBranchProxy branchToLock : branchesToLock) {
          branchesToVersionCheck.add(branchToLock);
          EffDatedContainerProxy containerToLock = branchToLock.getEffDatedContainer();
          // Branches with no container, or whose container is not lockable, still get the version
          // check. Containers shared by several branches are locked once because the set removes
          // duplicates.
          if (containerToLock != null && containerToLock.isLockable()) {
            containersToLock.add(containerToLock);
          }
        }
      }
    }

    // The TreeSet is iterated in id order, so containers are always locked in ascending id order.
    for (EffDatedContainerProxy container : containersToLock) {
      container.getExclusiveLock();
    }

    for (EffDatedBranchProxy branch : branchesToVersionCheck) {
      branch.checkBranchVersionMostRecent();
    }

    for (EffDatedBranchProxy branch : changedBranches) {
      branch.handleBranchChange();
    }
    
    // Clean the effdated registries of the locked containers once every branch has been handled
    for (EffDatedContainerProxy container : containersToLock) {
      container.cleanEffDatedRegistry();
    }
  }

  /**
   * For a slice, the removal is applied to the master after making sure the master is in the given
   * bundle. Removing a branch therefore always removes the whole branch, not one dated view of it.
   */
  public KeyableBean overrideBundleRemove(EntityBundle bundle) {
    if (isSlice()) {
      EffDatedBaseProxy master = (EffDatedBaseProxy) getMaster();
      master = (EffDatedBaseProxy) bundle.add(master);
      return bundle.remove(master);
    }
    return super.overrideBundleRemove(bundle);
  }

  public void assignPermanentId(Key id) {
    super.assignPermanentId(id);

    // fill unset index columns with placeholder values unique to this id
    if (getFieldValue(MODELNUMBER_INDEX_DYNPROP.get(getEntityIntrinsicType())) == null) {
      setFieldValue(MODELNUMBER_INDEX_DYNPROP.get(getEntityIntrinsicType()), "NULL:" + id);
    }
    if (getFieldValue(MOST_RECENT_MODEL_INDEX_DYNPROP.get(getEntityIntrinsicType())) == null) {
      setFieldValue(MOST_RECENT_MODEL_INDEX_DYNPROP.get(getEntityIntrinsicType()), "FALSE:" + id);
    }
  }

  /**
   * Drops the commit context so that a retried commit does not see flags from the failed one.
   */
  public void rollbackCleanup() {
    clearCommitContext();
  }

  /**
   * Walks the based-on chain. It returns true on reaching a branch with no based-on, and false on
   * reaching a promoted branch. For example, B based on promoted A is not a new submission, while
   * C based on unpromoted D, which has no based-on, is one.
   */
  public boolean isNewSubmission() {
    EffDatedBranch basedOn = getBasedOnUntyped();
    if (basedOn == null) {
      return true;
    }
    if (basedOn.isPromoted()) {
      return false;
    }
    return basedOn.isNewSubmission();
  }

  /**
   * A new submission never counts as a new period. A branch whose period id is its own id starts a
   * period. Otherwise the based-on chain is followed until a promoted branch (false) or a period
   * starter (true) is found.
   */
  public boolean isNewPeriod() {
    if (isNewSubmission()) {
      return false;
    }
    if (getPeriodId().equals(getId())) {
      // a branch whose period id is its own id starts the period
      return true;
    }
    // Not null here: isNewSubmission already returned false, and that needs a based-on branch.
    EffDatedBranch basedOn = getBasedOnUntyped();

    if (basedOn.isPromoted()) {
      return false;
    }
    return basedOn.isNewPeriod();
  }

  /**
   * A period start change only counts once the branch has a permanent id, while a period end
   * change always counts. Operator precedence groups the three start conditions together before
   * the OR.
   */
  boolean wasPeriodChanged() {
    return (getId() != null && !getId().isTemporary() && isFieldChanged(PERIOD_START_DYNPROP.get(getEntityIntrinsicType()))) ||
           isFieldChanged(PERIOD_END_DYNPROP.get(getEntityIntrinsicType()));
  }

  public Key getPeriodId() {
    return (Key) getFieldValue(getEntityIntrinsicType().getPeriodIdProperty());
  }

  public boolean inSamePeriod(EffDatedBranch branch) {
    return getPeriodId().equals(branch.getPeriodId());
  }

  public EffDatedKey getEffDatedKey() {
    // Pairs this branch's id with its period id. Branches in the same period share the second
    // part.
    return new EffDatedKey(getId(), getPeriodId());
  }

  public void initInBundle(Key id, EntityBundle bundle) {
    super.initInBundle(id, bundle);
    // A branch created without a period id becomes its own period. cloneBranch copies the source's
    // period id only when it is not making a new period.
    if (getPeriodId() == null) {
      // the branch is both a branch and a period
      getDataObject().setColumnValue(EffDatedBranch.PERIODID_DYNPROP.get(getEntityIntrinsicType()), getId());
    }
  }

  public boolean isAllowGapsBefore() {
    return (Boolean) getFieldValue(ALLOW_GAPS_BEFORE_DYNPROP.get(getEntityIntrinsicType()));
  }

  public void setAllowGapsBefore(boolean allowGaps) {
    setFieldValue(ALLOW_GAPS_BEFORE_DYNPROP.get(getEntityIntrinsicType()), Boolean.valueOf(allowGaps));
  }

  public Date getPeriodStart() {
    return (Date) getFieldValue(getEntityIntrinsicType().getPeriodStartProperty());
  }

  public Date getPeriodEnd() {
    return (Date) getFieldValue(getEntityIntrinsicType().getPeriodEndProperty());
  }

  Date getBasedOnDate() {
    return (Date) getFieldValue(BASEDON_DATE_DYNPROP.get(getEntityIntrinsicType()));
  }

  void setBasedOnDate(Date d) {
    setFieldValue(BASEDON_DATE_DYNPROP.get(getEntityIntrinsicType()), d);
  }

  public void setEditEffectiveDate(Date effDate) {
    setFieldValue(EDIT_EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType()), effDate);
  }

  public Date getEditEffectiveDate() {
    return (Date)getFieldValue(getEntityIntrinsicType().getEditEffectiveDateProperty());
  }

  public Integer getModelNumber() {
    return (Integer) getFieldValue(getEntityIntrinsicType().getModelNumberProperty());
  }

  public Date getModelDate() {
    return (Date) getFieldValue(getEntityIntrinsicType().getModelDateProperty());
  }

  public boolean isMostRecentModel() {
    return (Boolean) getFieldValue(MOST_RECENT_MODEL_DYNPROP.get(getEntityIntrinsicType()));
  }

  /**
   * The branch itself is effective on any date inside its period range.
   */
  protected boolean isEffectiveInternal(Date sliceDate) {
    return getPeriodRange().includes(sliceDate);
  }

  /**
   * Registers the type with the container and then creates the bean with the given effective and
   * expiration dates. The unsliced bean is returned. A branch without a container throws
   * IllegalStateException.
   */
  public EffDated newUnslicedBeanInstance(IEntityType type, Date effDate, Date expDate) {
    EffDatedContainerProxy container = (EffDatedContainerProxy) getContainerUntyped();
    checkHasContainer(container, "Cannot add an effdated to a branch with no container");
    container.addToEffDatedRegistry(type);
    EffDatedBeanProxy bean = newBeanInstanceInternal(type);
    bean.setEffectiveDateInternal(effDate);
    bean.setExpirationDateInternal(expDate);
    return bean;
  }

  /**
   * Unlike newUnslicedBeanInstance, the bean becomes effective at this branch's slice date. The
   * caller gets the bean's slice at that same date.
   */
  public EffDated newBeanInstance(IEntityType type) {
    EffDatedContainerProxy container = (EffDatedContainerProxy) getContainerUntyped();
    checkHasContainer(container, "Cannot add an effdated to a branch with no container");
    container.addToEffDatedRegistry(type);
    EffDatedBeanProxy bean =  newBeanInstanceInternal(type);
    bean.setEffectiveDateInternal(getSliceDate());
    return (EffDated) bean.getSliceUntyped(getSliceDate());
  }

  /**
   * Built from the container's referencing table names. getReferencingTypesInDB uses the registry
   * table names recorded in the database instead.
   */
  public Iterable<IEntityType> getReferencingTypes() {
    EffDatedContainerProxy container = (EffDatedContainerProxy) getContainerUntyped();
    checkHasContainer(container, "Cannot calculate the effdated type set on a branch with no container");
    return getReferencingTypes(container.getReferencingTableNames());
  }

  public Iterable<IEntityType> getReferencingTypesInDB() {
    EffDatedContainerProxy container = (EffDatedContainerProxy) getContainerUntyped();
    checkHasContainer(container, "Cannot calculate the effdated type set on a branch with no container");
    return getReferencingTypes(container.getEffDatedRegistryTableNamesInDB());
  }

  private void checkHasContainer(EffDatedContainerProxy container, String contextMessage) {
    if (container == null) {
      throw new IllegalStateException(contextMessage +
                                      ". Branch: " + this);
    }
  }

  /**
   * Maps each table name to its root table metadata, drops names with no metadata, and returns the
   * entity types. Guava transform and filter return lazy views, so the lookup runs again on every
   * iteration.
   */
  private static Iterable<IEntityType> getReferencingTypes(Iterable<String> tableNames) {
    return Iterables.transform(
            Iterables.filter(Iterables.transform(tableNames, new Function<String, TableMetadata>() {
              public TableMetadata apply(String from) {
                return DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName(from);
              }
            }), Predicates.notNull()),
            new Function<TableMetadata, IEntityType>() {
              public IEntityType apply(TableMetadata from) {
                return from.getType();
              }
            });
  }

  /**
   * A create permission check is set for the type and always cleared in the finally block. The new
   * bean is built outside any bundle, gets this branch's id as its branch id column, and is then
   * added to this branch's bundle. The bundle's copy is what gets returned.
   */
  private EffDatedBeanProxy newBeanInstanceInternal(IEntityType type) {
    PermCheck.setAndCheckCreate(type);
    try {
      EntityRow row = EntityRow.newInstanceForWrite(type);
      EffDatedBeanProxy bean = (EffDatedBeanProxy) newBeanInstanceWithoutBundle(row);
      bean.checkForeignKeyType(EffDated.BRANCHID_DYNPROP.get(type), getId());
      bean.getDataObject().setColumnValue(EffDated.BRANCHID_DYNPROP.get(type), getId());
      return (EffDatedBeanProxy) getBundle().add(bean);
    }
    finally {
      PermCheck.clear();
    }
  }

  @Override
  public void setPeriodStart(Date newStart) {
    setPeriodWindow(newStart, getPeriodEnd());
  }

  public void setPeriodEnd(Date newEnd) {
    setPeriodWindow(getPeriodStart(), newEnd);
  }

  @Override
  public void setPeriodWindow(Date newStart, Date newEnd) {
    // Null dates are rejected before anything else. Equal or reversed dates, by contrast, are only
    // rejected when the new range differs from the stored one.
    if (newStart == null) {
      throw new UserDisplayableException(getErrorMessageFactory().getNullPeriodStartDateMessage(this));
    }
    if (newEnd == null) {
      throw new UserDisplayableException(getErrorMessageFactory().getNullPeriodEndDateMessage(this));
    }

    DateRange oldRange = getPeriodRange();
    DateRange newRange = DateRange.allDatesBetween(newStart, newEnd);

    if (!oldRange.equals(newRange)) {
      if (newEnd.equals(newStart)) {
        throw new UserDisplayableException(getErrorMessageFactory().getPeriodEndEqualsPeriodStartMessage(this, newStart, newEnd));
      }
      if (newEnd.before(newStart)) {
        throw new UserDisplayableException(getErrorMessageFactory().getPeriodEndBeforePeriodStartMessage(this, newStart, newEnd));
      }

      // A canceled branch must keep its cancellation date inside the new window.
      if (isCanceled() && !newRange.includes(getCancellationDate())) {
        throw new UserDisplayableException(getErrorMessageFactory().getPeriodStartAfterCancellationDateMessage(this, newStart, newEnd));
      }

      List<EffDatedBeanProxy> beans = getBeansInBundle();

      // only the branch has a slice concept.  the effdated children get their slice adjusted accordingly
      if (adjustDateToPeriod(isSlice() ? getSliceDate() : null, newRange, oldRange.getStart())) {
        changeSlice(newStart);
        for (EffDated bean : beans) {
          ((EffDatedBaseProxy) bean).changeSlice(oldRange.getStart(), newStart);
        }
      }

      // The edit effective date follows the same rule. An edit date at or after the new end throws
      // inside adjustDateToPeriod.
      if (adjustDateToPeriod(getEditEffectiveDate(), newRange, oldRange.getStart())) {
        setEditEffectiveDate(newStart);
      }

      // Drops cached effectiveness results before the window is rewritten, so later checks use the
      // new dates.
      clearEffectiveCache();
      setFieldValue(PERIOD_START_DYNPROP.get(getEntityIntrinsicType()), newStart);
      setFieldValue(PERIOD_END_DYNPROP.get(getEntityIntrinsicType()), newEnd);

      // Each child gets the old range after the new dates are stored, so it can adjust its own
      // dates from old to new.
      for (EffDated bean : beans) {
        ((EffDatedBeanProxy) bean).setPeriodWindow(oldRange);
      }
    }
  }

  /**
   * Decides whether a date must move to the new start. Example with old start day 10 and new range
   * day 5 to day 100: day 3 gives true (before the start), day 10 gives true (the old start, and
   * the window moved earlier), day 50 gives false, and day 100 or later throws.
   */
  private boolean adjustDateToPeriod(Date d, DateRange newRange, Date oldStart) {
    if (d == null) {
      return true;
    }
    if (d.before(newRange.getStart())) {
      return true;
    }
    if (newRange.getStart().before(oldStart) && d.equals(oldStart)) {
      return true;
    }
    if (d.after(newRange.getEnd()) || d.equals(newRange.getEnd())) {
      throw new UserDisplayableException(getErrorMessageFactory().getPeriodEndBeforeEditEffectiveDateMessage(this, newRange.getStart(), newRange.getEnd()));
    }

    return false;
  }

  public EffDatedBranch getBasedOnUntyped() {
    return (EffDatedBranch) getFieldValue(BASEDONID_DYNPROP.get(getEntityIntrinsicType()), true);
  }

  /**
   * A canceled branch terminates at its cancellation date, an uncanceled one at its period end.
   */
  public Date getTerminationDate() {
    return isCanceled() ? getCancellationDate() : getPeriodEnd();
  }

  public boolean isEntirelyCanceled() {
    // True when the cancellation date equals the period start, so the canceled window holds no
    // dates.
    return getPeriodStart().equals(getTerminationDate());
  }

  // The cancellation date must fall within the period window.
  public void setCancellationDate(Date date) {
    if (date == null) {
      throw new IllegalArgumentException("Cancellation date must be non null.");
    }
    // isEffective checks the date against this branch's period range, through isEffectiveInternal.
    if (!isEffective(date)) {
      throw new IllegalArgumentException("Cancellation date must be within period window.");
    }
    setFieldValue(CANCELLATIONDATE_DYNPROP.get(getEntityIntrinsicType()), date);
  }

  public Date getCancellationDate() {
    return (Date) getFieldValue(CANCELLATIONDATE_DYNPROP.get(getEntityIntrinsicType()));
  }

  public boolean isCanceled() {
    return getCancellationDate() != null;
  }

  public void uncancel() {
    setFieldValue(CANCELLATIONDATE_DYNPROP.get(getEntityIntrinsicType()), null);
  }

  /**
   * Preconditions: not a new submission, not locked, and based on a promoted branch that has since
   * been preempted. The new branch is made from the preempting branch. This branch's own window
   * and cancellation edits, relative to its based-on branch, are replayed onto it, and this branch
   * is then locked.
   */
  public EffDatedBranch createNewBranchForPreemption() {
    if (isNewSubmission()) {
      throw new IllegalArgumentException("Can't handle preemptions on a new submission");
    }
    if (isLocked()) {
      throw new IllegalArgumentException("A locked branch cannot be preempted");
    }
    EffDatedBranch basedOnBranch = getBasedOnUntyped();
    if (!basedOnBranch.isPromoted()) {
      throw new IllegalArgumentException("Can't handle preemptions for a branch based on an unpromoted branch");
    }

    List<? extends EffDatedBranch> preemptingBranches = getPreemptingBranches();
    if (preemptingBranches.isEmpty()) {
      throw new IllegalArgumentException("Branch not preempted");
    }
    // getPreemptingBranchesInternal sorts by model number, highest first, so this is the most
    // recently promoted preempting branch.
    EffDatedBranchProxy preemptingBranch = (EffDatedBranchProxy) preemptingBranches.get(0);
    if (preemptingBranch.isEffective(getEditEffectiveDate())) {
      preemptingBranch = (EffDatedBranchProxy) preemptingBranch.getSliceUntyped(getEditEffectiveDate());
    }
    EffDatedBranchProxy newBranch = (EffDatedBranchProxy) preemptingBranch.createNewBranch();

    // carry period window and cancellation changes of this branch over to the new branch
    if (!getPeriodStart().equals(basedOnBranch.getPeriodStart()) || !getPeriodEnd().equals(basedOnBranch.getPeriodEnd())) {
      newBranch.setPeriodWindow(getPeriodStart(), getPeriodEnd());
    }

    // Example: this branch canceled and its based-on not canceled means the cancellation is
    // copied, if it falls inside the new window. Based-on canceled and this branch not canceled
    // means the new branch is uncanceled.
    if (isCanceled() && !basedOnBranch.isCanceled()) {
      if (newBranch.isEffective(getCancellationDate())) {
        newBranch.setCancellationDate(getCancellationDate());
      }
    }
    else if (basedOnBranch.isCanceled() && !isCanceled()) {
      newBranch.uncancel();
    }

    if (newBranch.isEffective(getEditEffectiveDate())) {
      newBranch.setEditEffectiveDate(getEditEffectiveDate());
    }

    // The caller gets the new branch's slice at its edit effective date.
    newBranch = (EffDatedBranchProxy) newBranch.getEditSlice();

    lockBranch();
    return newBranch;
  }

  /**
   * Branches from an unlocked source and keeps the source's based-on instead of pointing at the
   * source.
   */
  public EffDatedBranch createNewBranchFromUnlocked() {
    if (isLocked()) {
      throw new IllegalArgumentException("Can only create a branch from an unlocked, unpromoted branch");
    }
    return createNewBranch(true, false);
  }

  /**
   * Branches from a locked source and makes the new branch based on it.
   */
  public EffDatedBranch createNewBranch() {
    if (!isLocked()) {
      throw new IllegalArgumentException("Cannot create a new branch from a non-promoted branch");
    }
    return createNewBranch(true, true);
  }

  public EffDatedBranch createNewBranch(boolean allowMultipleNonPromotedBranches, boolean resetBasedOn) {
    // Resetting makes the source the based-on branch, which is only allowed once the source is
    // locked.
    if (!isLocked() && resetBasedOn) {
      throw new IllegalArgumentException("You cannot reset the basedOn if the source branch is unlocked");
    }
    // A source with unsaved edits cannot be copied, because the graph copy works from committed
    // rows.
    checkBranchNotEdited();
    EffDatedBranchProxy newBranch = (EffDatedBranchProxy) cloneBranch(false);
    // The flag is stored on the new branch's context, and handleBranchInsert checks it again when
    // the branch is committed.
    newBranch.getCommitContext().setAllowMultipleNonPromotedBranches(allowMultipleNonPromotedBranches);
    if (!allowMultipleNonPromotedBranches) {
      // The check runs for this branch's period, which the new branch shares.
      checkForExistingNonPromotedBranch();
    }
    newBranch = (EffDatedBranchProxy) copyEffDatedGraph(newBranch, resetBasedOn ? BasedOnHandling.Reset : BasedOnHandling.Preserve, null, false);
    return newBranch;
  }

  public EffDatedBranch createNewPeriod(Date startDate, Date endDate, boolean allowGapBefore) {
    // The new period inherits data as of the end of this period. createNewPeriodWithHistory passes
    // null instead, so the full history is copied.
    return createNewPeriod(startDate, endDate, getPeriodEnd(), allowGapBefore);
  }

  public EffDatedBranch createNewPeriodWithHistory(Date startDate, Date endDate, boolean allowGapBefore) {
    return createNewPeriod(startDate, endDate, null, allowGapBefore);
  }

  /**
   * Creates a new period from this promoted branch.
   * @param startDate           The new period start
   * @param endDate             The new period end
   * @param basedOnDate         The date the new period inherits its data from, or null to copy the history
   * @param allowGapBefore      Whether or not a gap before is permissible
   */
  public EffDatedBranch createNewPeriod(Date startDate, Date endDate, Date basedOnDate, boolean allowGapBefore) {
    // Only promoted branches can start a new period, and only without unsaved edits. The clone is
    // its own period, uncanceled, with the new window and the gap flag. It is checked for overlaps
    // and gaps before the graph copy, so a bad window fails before any bulk write.
    if (!isPromoted()) {
      throw new IllegalArgumentException("Cannot create a new period from a non-promoted branch");
    }
    checkBranchNotEdited();
    EffDatedBranchProxy newPeriod = cloneBranch(true);


    // the new period starts out uncanceled
    boolean wasCanceled = newPeriod.isCanceled();
    // Clearing comes before setPeriodWindow, because that method throws when a canceled branch's
    // new window excludes the cancellation date.
    if (wasCanceled) {
      newPeriod.setFieldValue(CANCELLATIONDATE_DYNPROP.get(newPeriod.getEntityIntrinsicType()), null);
    }

    // Set the edit effective date so that we resolve to the proper slice when going to checkForOverlapsAndGaps (if changing period dates)
    newPeriod.setEditEffectiveDate(startDate);
    newPeriod.setPeriodWindow(startDate, endDate);
    newPeriod.setAllowGapsBefore(allowGapBefore);
    newPeriod.checkForOverlapsAndGaps();

    newPeriod = (EffDatedBranchProxy) copyEffDatedGraph(newPeriod, BasedOnHandling.Reset, basedOnDate, true);
    if (wasCanceled) {
      newPeriod.uncancel();
    }
    return newPeriod;
  }

  /**
   * Copies this branch's graph into newBranch. It records the source (used later to version check
   * it), sets based-on (Reset means this id, Preserve means this branch's based-on, Clear means
   * none) and picks the types to copy. The copy is built in newBranch's bundle, and the results
   * then move into this branch's bundle.
   */
  protected EffDatedBranchProxy copyEffDatedGraph(EffDatedBranchProxy newBranch, BasedOnHandling basedOnHandling, Date basedOnDate, boolean newPeriod) {
    newBranch.getCommitContext().setCopiedFrom(this);
    if (basedOnHandling == BasedOnHandling.Reset) {
      newBranch.setBasedOnId(getId());
    }
    else if (basedOnHandling == BasedOnHandling.Preserve) {
      newBranch.setBasedOnId(getBasedOnId());
    }
    else if (basedOnHandling == BasedOnHandling.Clear) {
      newBranch.setBasedOnId(null);
    }
    newBranch.setBasedOnDate(basedOnDate);

    Set<IEntityType> typesNotToCopy = newPeriod ? getTypesToNotCopyOnNewPeriod() : getTypesToNotCopyOnNewBranch();
    // A new collection of the traversed types minus the excluded ones. It is passed to the bulk
    // copy.
    Collection types = CollectionUtils.subtract(getEntityIntrinsicType().getTraversedTypes(), typesNotToCopy);

    // Must run while newBranch still has a temporary id. It also locks the branch, and insert
    // events are suppressed until clearTemporaryBranch.
    newBranch.setTemporaryBranch();

    EntityBundleImpl targetBundle = (EntityBundleImpl) newBranch.getBundle();

    // reserve the id so the new branch can be found among the committed beans afterwards
    Key targetId = targetBundle.reserveId(newBranch);
    EffDatedBranchTypesSupplier typesInBranch = new EffDatedBranchTypesSupplier(this);
    targetBundle.addBulkWrite(new EffDatedBranchCopy(
              this.getId(),
              this.getPeriodRange(),
              targetId,
              newBranch.getPeriodRange(),
              basedOnDate,
              basedOnHandling,
              types,
              typesInBranch));
    // without a based-on date the copy is also adjusted to the new period window
    if (basedOnDate == null && !getPeriodRange().equals(newBranch.getPeriodRange())) {
      targetBundle.addBulkWrite(new EffDatedPeriodChange(
                targetId,
                this.getPeriodRange(),
                newBranch.getPeriodRange(),
                typesInBranch));
    }

    // Commits newBranch's own bundle, which cloneBranch created, together with the queued bulk
    // writes. That bundle is then emptied after its beans are captured.
    targetBundle.commit();
    ArrayList<KeyableBean> committedBeans = Lists.newArrayList(targetBundle.getBeansInBundle());
    targetBundle.clear();

    for (KeyableBean bean : committedBeans) {
      // add returns this bundle's copy of the bean, and that copy is what gets kept.
      bean = getBundle().add(bean);
      if (targetId.equals(bean.getId())) {
        newBranch = (EffDatedBranchProxy) bean;
      }
    }

    // A new period is viewed at its own start, and a new branch at this branch's slice date.
    Date sliceDate = newPeriod ? newBranch.getPeriodStart() : getSliceDate();
    newBranch = (EffDatedBranchProxy) newBranch.getSliceUntyped(sliceDate);
    // The id is permanent now, which clearTemporaryBranch requires. Clearing also unlocks the
    // branch.
    newBranch.clearTemporaryBranch();
    return newBranch;
  }

  /**
   * The clone is its own period, with no based-on, attached to the given container. The old
   * container's effdated registry is merged into the new one first. A new container and its new
   * connected beans move into the clone's bundle, so they are committed together with the copy.
   */
  public EffDatedBranch copyBranchIntoNewContainer(EffDatedContainer newContainer) {
    checkBranchNotEdited();
    EffDatedContainerProxy oldContainer = getContainerUntyped();
    checkHasContainer(oldContainer, "Cannot copy a branch with no container into a new container");

    ((EffDatedContainerProxy) newContainer).addEffDatedRegistry(oldContainer);

    EffDatedBranchProxy newBranch = cloneBranch(true);
    if (newContainer.isNew()) {
      transferContainerGraphToNewBranchBundle(newContainer, newBranch);
    }
    newBranch.setContainerId(newContainer.getId());
    newBranch = (EffDatedBranchProxy) copyEffDatedGraph(newBranch, BasedOnHandling.Clear, null, false);
    return newBranch;
  }

  private void transferContainerGraphToNewBranchBundle(EffDatedContainer newContainer, EffDatedBranchProxy newBranch) {
    BundleForeignKeyMap bundleForeignKeyMap;
    bundleForeignKeyMap = new BundleForeignKeyMap(getBundle());
    bundleForeignKeyMap.buildMap();
    // Collects the beans linked to the new container through foreign keys in this bundle. An empty
    // result means the container is not in this bundle.
    KeyableBean[] connectedBeans = bundleForeignKeyMap.getAllConnectedBeans(Collections.<KeyableBean>emptySet(), newContainer);
    if (connectedBeans.length == 0) {
      throw new IllegalArgumentException("When the container is new, it must be in the same bundle as the source branch.");
    }

    for (KeyableBean bean : connectedBeans) {
      // Only new beans move. Each is evicted from this bundle before being added to the clone's
      // bundle, so it belongs to one bundle at a time.
      if (bean.isNew()) {
        getBundle().evict(bean.getId());
        newBranch.getBundle().add(bean);
      }
    }
  }

  public DateRange getPeriodRange() {
    return DateRange.allDatesBetween(getPeriodStart(), getPeriodEnd());
  }

  DateRange getOriginalPeriodRange() {
    // Built from the values the period dates had before the current changes. handleBranchUpdate
    // uses it to shift the graph from old dates to new.
    return DateRange.allDatesBetween((Date) getOriginalValue(EffDatedBranch.PERIOD_START_DYNPROP.get(getEntityIntrinsicType())),
                                     (Date) getOriginalValue(EffDatedBranch.PERIOD_END_DYNPROP.get(getEntityIntrinsicType())));
  }

  /**
   * Rejects already promoted branches, branches based on an unpromoted branch, preempted branches,
   * and windows with overlaps or disallowed gaps. The branch is locked and flagged in the commit
   * context, so isPromoted turns true at once. The model number itself is assigned at commit in
   * setModelNumberAndDate.
   */
  public void promoteBranch() {
    if (isPromoted()) {
      throw new IllegalArgumentException("Cannot promote an already promoted branch?");
    }
    if (!isNewSubmission() && !getBasedOnUntyped().isPromoted()) {
      throw new IllegalArgumentException("Cannot promote a branch based on an unpromoted branch");
    }
    checkIfPreempted();
    checkForOverlapsAndGaps();
    lockBranch();
    getCommitContext().setWasPromoted();
  }

  public Boolean isLocked() {
    return (Boolean) getFieldValue(LOCKED_DYNPROP.get(getEntityIntrinsicType()));
  }

  public void lockBranch() {
    lockBranchInternal();
  }

  private void lockBranchInternal() {
    if (isLocked()) {
      throw new IllegalArgumentException("Cannot lock an already locked branch?");
    }
    setFieldValue(LOCKED_DYNPROP.get(getEntityIntrinsicType()), Boolean.TRUE);
  }

  /**
   * Unlocking is only allowed in the same change that clears the temporary-branch flag, that is,
   * from clearTemporaryBranch.
   */
  private void unlockBranchInternal() {
    if (!isLocked()) {
      throw new IllegalArgumentException("Branch not locked");
    }
    if (!wasTemporaryBranchCleared()) {
      throw new IllegalArgumentException("Can only unlock a temporary branch");
    }
    setFieldValue(LOCKED_DYNPROP.get(getEntityIntrinsicType()), Boolean.FALSE);
  }

  private boolean wasLocked() {
    // True only when the lock was set during the current change and is still set.
    return isFieldChanged(LOCKED_DYNPROP.get(getEntityIntrinsicType())) && isLocked();
  }

  public boolean isTemporaryBranch() {
    return Boolean.TRUE.equals(getFieldValue(TEMPORARY_BRANCH_DYNPROP.get(getEntityIntrinsicType())));
  }

  public void clearResolveWithFuturePeriods() {
    setResolveWithFuturePeriods(false);
  }

  public boolean isResolveWithFuturePeriods() {
    return (Boolean) getFieldValue(FUTURE_PERIODS_DYNPROP.get(getEntityIntrinsicType()));
  }

  private void setResolveWithFuturePeriods(boolean resolve) {
    setFieldValue(FUTURE_PERIODS_DYNPROP.get(getEntityIntrinsicType()), Boolean.valueOf(resolve));
  }

  public boolean isPreempted() {
    return (Boolean) getFieldValue(PREEMPTED_DYNPROP.get(getEntityIntrinsicType()));
  }

  private void setPreempted() {
    setFieldValue(PREEMPTED_DYNPROP.get(getEntityIntrinsicType()), true);
  }

  /**
   * Requires a permanent id and a set flag. It reverses setTemporaryBranch, including the lock.
   */
  protected void clearTemporaryBranch() {
    if (isTemporary()) {
      throw new IllegalArgumentException("Can only clear temporary on an existing bean");
    }
    if (!isTemporaryBranch()) {
      throw new IllegalArgumentException("Can only set temporary if branch if not temporary");
    }
    setFieldValue(TEMPORARY_BRANCH_DYNPROP.get(getEntityIntrinsicType()), false);
    unlockBranchInternal();
  }

  /**
   * Requires a new bean whose flag is not yet set. The branch is locked while it is temporary.
   */
  protected void setTemporaryBranch() {
    if (!isTemporary()) {
      throw new IllegalArgumentException("Can only set temporary on a new bean");
    }
    if (isTemporaryBranch()) {
      throw new IllegalArgumentException("Already set as temporary?");
    }
    setFieldValue(TEMPORARY_BRANCH_DYNPROP.get(getEntityIntrinsicType()), true);
    lockBranchInternal();
  }

  private boolean wasTemporaryBranchCleared() {
    // True when the temporary-branch flag changed on a bean with a permanent id. This is the state
    // right after copyEffDatedGraph calls clearTemporaryBranch.
    return isFieldChanged(TEMPORARY_BRANCH_DYNPROP.get(getEntityIntrinsicType())) && !isTemporary();
  }

  public List<Date> getAllEffectiveDates() {
    EffectiveDateFinder effDateFinder = new EffectiveDateFinder(this);
    List<Date> retVal = effDateFinder.getAllEffectiveDates();
    return retVal;
  }

  /**
   * These three return edit slices of branches loaded from the database, each added to this bundle
   * first.
   */
  public List<? extends EffDatedBranch> getPreemptedBranches() {
    return getEditSlices(getPreemptedBranchesInternal());
  }

  public List<? extends EffDatedBranch> getPreemptingBranches() {
    return getEditSlices(getPreemptingBranchesInternal());
  }

  public List<? extends EffDatedBranch> getFuturePeriods() {
    return getEditSlices(getFuturePeriodsInternal());
  }

  /**
   * Generate diffs for every changed EffDatedVersionList in the branch
   * @return The list of differences found
   */
  public List<DiffItem> getDiffItems() {
    // A branch that is not based on anything has nothing to diff against. While the branch is
    // locked in the database it cannot change, so its diffs are cached, and callers get a copy of
    // the cache.
    if (!isBasedOn()) {
      return new ArrayList<DiffItem>();
    }
    if (isLockedInDB() && getDiffItemCache() != null) {
      return new ArrayList<DiffItem>(getDiffItemCache());
    }

    // Keys found in the database and in the bundle are merged. A bean changed in both places is
    // diffed once, through one version list per key.
    Set<EffDatedKey> changedKeys = new HashSet<EffDatedKey>();
    changedKeys.addAll(getChangedKeysFromDB());
    changedKeys.addAll(getChangedKeysFromBundle());

    List<DiffItem> diffs = new ArrayList<DiffItem>();
    for (EffDatedKey key : changedKeys) {
      EffDatedVersionListImpl vl = new EffDatedVersionListImpl(getBundle(), key);
      diffs.addAll(vl.getDiffItems());
    }
    Collections.sort(diffs);
    if (isLockedInDB()) {
      setDiffItemCache(diffs);
    }
    return diffs;
  }

  private Set<EffDatedKey> getChangedKeysFromBundle() {
    Set<EffDatedKey> changedKeys = new HashSet<EffDatedKey>();
    List<EffDatedBeanProxy> changedBeans = getChangedBeansInBundle();

    for (EffDatedBeanProxy changedBean : changedBeans) {
      // A bean inserted in this bundle counts only when it has no based-on. A stored bean counts
      // when it has any change type.
      if (changedBean.getBundle().isInserted(changedBean.getId())) {
        // if the change is inserted and wasn't based on anything, then this is a new bean so we need to detect it
        if (!changedBean.isBasedOn()) {
          changedKeys.add(changedBean.getEffDatedKey());
        }
      }
      else {
        // if the bean isn't new, and the change type is anything other than null, then it was changed, and it needs
        // to be diff'd
        if (changedBean.getChangeType() != null) {
          changedKeys.add(changedBean.getEffDatedKey());
        }
      }
    }
    return changedKeys;
  }

  /**
   * For each referencing type, selects the distinct fixed ids of rows in this branch that have a
   * change type or no based-on row. Each key pairs this branch's id with one fixed id.
   */
  private Set<EffDatedKey> getChangedKeysFromDB() {
    Set<EffDatedKey> changedKeys = new HashSet<EffDatedKey>();
    for (IEntityType type : getReferencingTypes()) {
      Query<KeyableBean> q = new QueryImpl<KeyableBean>(type);
      q.setDistinct(true);
      Restriction r = q.getPrimaryTableObject().getRestriction();
      r.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), getId(), true); // belongs to this branch
      Restriction r2 = r.createAndRestriction();
      r2.createOrRestriction().compare(EffDated.CHANGETYPE_DYNPROP.get(type), Relop.NE_RELOP, null, false);
      r2.createOrRestriction().compare(EffDated.BASEDONID_DYNPROP.get(type), Relop.EQ_RELOP, null, false); // or the basedon slice null
      IQueryResult<KeyableBean, QueryRow> results = q.select(new QueryColumnBeanPath(EffDated.FIXEDID_DYNPROP.get(type)));
      for (QueryRow row : results) {
        Key fixedId = (Key) row.getColumn(0);
        changedKeys.add(new EffDatedKey(getId(), fixedId));    
      }
    }
    return changedKeys;
  }

  public List<EffDatedVersionList> getChangedBeansWithOverlaps() {
    return getChangedBeansWithOverlapsOrGaps(false);
  }

  public List<EffDatedVersionList> getChangedBeansWithGaps() {
    return getChangedBeansWithOverlapsOrGaps(true);
  }

  /**
   * Only beans whose effective or expiration dates changed are checked. Their keys are
   * deduplicated, so each version list is built once. The flag picks whether gaps or overlaps are
   * reported.
   */
  private List<EffDatedVersionList> getChangedBeansWithOverlapsOrGaps(boolean detectGaps) {
    List<EffDatedBeanProxy> changedBeans = getBeansWithEffectiveDateChanges();
    Set<EffDatedKey> keys = new HashSet<EffDatedKey>();
    for (EffDated bean : changedBeans) {
      keys.add(bean.getEffDatedKey());
    }
    List<EffDatedVersionList> versions = new ArrayList<EffDatedVersionList>();
    for (EffDatedKey key : keys) {
      EffDatedVersionListImpl version = new EffDatedVersionListImpl(getBundle(), key);
      if ((detectGaps && version.hasGaps()) || (!detectGaps && version.hasOverlaps())) {
        versions.add(version);
      }
    }
    return versions;
  }

  /**
   * getChangedBeansInBundle returns a new list, so removing from it leaves the bundle untouched.
   */
  private List<EffDatedBeanProxy> getBeansWithEffectiveDateChanges() {
    List<EffDatedBeanProxy> changedBeans = getChangedBeansInBundle();
    Iterator<EffDatedBeanProxy> it = changedBeans.iterator();
    while (it.hasNext()) {
      EffDated bean = it.next();
      if(!(bean.isFieldChanged(EffDated.EFFECTIVEDATE_DYNPROP.get(bean.getEntityIntrinsicType())) || bean.isFieldChanged(EffDated.EXPIRATIONDATE_DYNPROP.get(bean.getEntityIntrinsicType())))) {
        it.remove();
      }
    }
    return changedBeans;
  }

  private ILinkPropertyInfo getLinkToContainerProperty() {
    return getEntityIntrinsicType().getEffDatedContainerProperty();
  }

  public EffDatedContainerProxy getContainerUntyped() {
    // Resolves the link to the container bean, while getContainerId reads the raw key without
    // resolving it.
    return (EffDatedContainerProxy) getFieldValue(getLinkToContainerProperty(), true);
  }

  public Key getContainerId() {
      Key containerId = (Key) getFieldValue(getLinkToContainerProperty(), false);
    return containerId;
  }

  private void setContainerId(Key containerId) {
    setFieldValue(getLinkToContainerProperty(), containerId, false);
  }


  /**
   * Returns null when the branch has no container. Otherwise the container is loaded through this
   * bundle.
   */
  public EffDatedContainerProxy getEffDatedContainer() {
    if(getContainerId() == null) {
      return null;
    }

    return (EffDatedContainerProxy) getBundle().loadBean(getContainerId());
  }

  /**
   * Hooks for subclasses. The returned types are left out of the graph copy for a new period or a
   * new branch.
   */
  protected Set<IEntityType> getTypesToNotCopyOnNewPeriod() {
    return Collections.emptySet();
  }

  protected Set<IEntityType> getTypesToNotCopyOnNewBranch() {
    return Collections.emptySet();
  }

  protected Date getTraversalDate() {
    // A window proxy has no single date to traverse at, so it throws.
    if(!isSlice()) {
      throw new IllegalArgumentException("Cannot traverse in window mode");
    }
    return getSliceDate();
  }

  /**
   * Returns true if the given branch is a future period of this branch, that is, it is in a different period
   * and this period comes before it among the most recent bound periods of its container.
   * @param potentialFuturePeriod   The branch that may be a future period of this branch
   * @return  True if it is a future period, false otherwise
   */
  public boolean isFuturePeriod(EffDatedBranch potentialFuturePeriod) {
    if(inSamePeriod(potentialFuturePeriod)) {
      return false;
    }
    List<EffDatedBranch> periods = ((EffDatedBranchProxy) potentialFuturePeriod).getEffDatedContainer().getAllMostRecentBoundPeriods();
    for(EffDatedBranch period : periods) {
      if (((EffDatedBranchProxy) potentialFuturePeriod).inSamePeriod(period)) {
        break;
      }
      if (inSamePeriod(period)) {
        // this period comes before the potential future period
        return true;
      }
    }
    return false;
  }

  boolean isNewPeriodWithHistory() {
    // createNewPeriodWithHistory is what leaves the based-on date null.
    return isNewPeriod() && getBasedOnDate() == null;
  }

  /**
   * Replaces each element, in place, with the bundle's copy viewed at its edit effective date. The
   * list passed in is changed and returned.
   */
  private List<EffDatedBranchProxy> getEditSlices(List<EffDatedBranchProxy> branches) {
    for (int i = 0; i < branches.size(); i++) {
      EffDatedBranchProxy branch = (EffDatedBranchProxy) branches.get(i);
      branch = (EffDatedBranchProxy) getBundle().add(branch);
      branch = (EffDatedBranchProxy) branch.getEditSlice();
      branches.set(i, branch);
    }
    return branches;
  }

  private EffDatedBranch getEditSlice() {
    return (EffDatedBranch) getSliceUntyped(getEditEffectiveDate());
  }

  protected Key getBranchId() {
    return getId();
  }

  protected EffDatedBranch getBranchUntyped() {
    return this;
  }

  /**
   * A clone starts unlocked and without a period id, so it becomes its own period unless
   * cloneBranch copies the source's period id.
   */
  protected void resetFieldsOnClone(EntityRow row) {
    super.resetFieldsOnClone(row);
    _delegate.resetFieldsOnClone(row);
    IEntityType type = getEntityIntrinsicType();
    row.setColumnValue(PERIODID_DYNPROP.get(type), null);
    row.setColumnValue(LOCKED_DYNPROP.get(row.getType()), Boolean.FALSE);
  }

  protected void copyInstanceVariables(BeanProxy source) {
    super.copyInstanceVariables(source);
    EffDatedBranchProxy proxy = (EffDatedBranchProxy) source;
    // The commit context and diff cache are shared by reference with the source. The guard avoids
    // creating an empty context on the source just to copy it.
    if (proxy.hasCommitContext()) {
      setCommitContext(proxy.getCommitContext());
    }
    setDiffItemCache(proxy.getDiffItemCache());
  }

  /**
   * Builds the copy in a fresh bundle. Model number, model date, most-recent and future-period
   * flags are reset so the copy starts out unpromoted. The index columns are nulled, so
   * assignPermanentId fills placeholders. The result is the copy's slice at this branch's slice
   * date.
   */
  protected EffDatedBranchProxy cloneBranch(boolean newPeriod) {
    IEntityType type = getEntityIntrinsicType();
    EntityRow row = cloneRow();
    if (!newPeriod) {
      // default period id is itself so cloning a row on the branch should copy the same period
      // id
      row.setColumnValue(PERIODID_DYNPROP.get(type), getPeriodId());
    }
    EffDatedBranchProxy newBranch = (EffDatedBranchProxy) createNewBeanFromData(row, new EntityBundleImpl(), false);
    // the copy starts out unpromoted
    newBranch.setFieldValue(MODELNUMBER_DYNPROP.get(type), null);
    newBranch.setFieldValue(MODELDATE_DYNPROP.get(type), null);
    newBranch.setFieldValue(MOST_RECENT_MODEL_DYNPROP.get(type), Boolean.FALSE);
    newBranch.setFieldValue(FUTURE_PERIODS_DYNPROP.get(type),Boolean.FALSE);
    newBranch.setFieldValue(MODELNUMBER_INDEX_DYNPROP.get(type), null);
    newBranch.setFieldValue(MOST_RECENT_MODEL_INDEX_DYNPROP.get(type), null);
    return (EffDatedBranchProxy) newBranch.getSliceUntyped(getSliceDate());
  }


  public boolean isPromoted() {
    // True either for a branch promoted in an earlier commit, which has a model number, or one
    // promoted by promoteBranch in the current commit.
    return (hasCommitContext() && getCommitContext().wasPromoted()) || (getModelNumber() != null);
  }

  /**
   * Each of these four asks the container about its bound periods for the given window, passing
   * this branch's key.
   */
  public boolean isOverlappingBoundPeriods(Date periodStart, Date periodEnd) {
    return !getEffDatedContainer().getOverlaps(getEffDatedKey(), DateRange.allDatesBetween(periodStart, periodEnd)).isEmpty();
  }

  public boolean hasGapAfter(Date periodStart, Date periodEnd) {
     return getEffDatedContainer().hasGapAfter(getEffDatedKey(), DateRange.allDatesBetween(periodStart, periodEnd));
  }

  public boolean hasGapBefore(Date periodStart, Date periodEnd) {
     return getEffDatedContainer().hasGapBefore(getEffDatedKey(), DateRange.allDatesBetween(periodStart, periodEnd));
  }

  public List<EffDatedBranch> getOverlappingBoundPeriods(Date periodStart, Date periodEnd) {
    List<EffDatedBranch> overlapPeriods = getEffDatedContainer().getOverlaps(getEffDatedKey(), DateRange.allDatesBetween(periodStart, periodEnd));
    return overlapPeriods;
  }

  void checkBranchNotEdited() {
    if (isBranchEdited()) {
      throw new IllegalArgumentException("You cannot perform this operation if your branch has outstanding changes");
    }
  }

  /**
   * A changed child bean counts as an edit. A change to the branch row counts only when some field
   * outside getMutableFields changed; for example, a change to the most-recent flag alone does
   * not.
   */
  public boolean isBranchEdited() {
    if (!getChangedBeansInBundle().isEmpty()) {
      return true;
    }
    if (isChanged(this)) {
      Set changedFields = getChangedFieldsForRow();
      changedFields.removeAll(getMutableFields());
      return !changedFields.isEmpty();
    }
    return false;
  }

  List<EffDatedBeanProxy> getChangedBeansInBundle() {
    List<EffDatedBeanProxy> changedBeans = getBeansInBundle();
    Iterator<EffDatedBeanProxy> it = changedBeans.iterator();
    while (it.hasNext()) {
      if (!isChanged(it.next())) {
        it.remove();
      }
    }
    return changedBeans;
  }

  /**
   * Inserted or removed beans always count. Otherwise the field-level rules in
   * hasChangesInEffDatedGraph decide.
   */
  private boolean isChanged(EffDatedBaseProxy bean) {
     return
              bean.getBundle().isInserted(bean.getId()) ||
              bean.getBundle().isRemoved(bean.getId())  ||
              hasChangesInEffDatedGraph(bean);
  }

  private boolean hasChangesInEffDatedGraph(EffDatedBaseProxy bean) {
    Set<? extends IEntityPropertyInfo> changedFields = bean.getChangedFieldsForRow();
    boolean result;

    // if nothing has changed, return false
    if (changedFields.isEmpty()) {
      result = false;
      // for a window change, only fields other than the change type and links to non-effdated types count
    } else if (bean instanceof EffDated && EffDatedChangeType.TC_WINDOW.get().equals(((EffDated) bean).getChangeType())) {
      result = hasOnlyNonEffDatedChanges(bean, changedFields);
      // otherwise return true
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Returns true as soon as one changed field is neither the change type nor a link to a
   * non-effdated type.
   */
  private boolean hasOnlyNonEffDatedChanges(EffDatedBaseProxy bean, Iterable<? extends IEntityPropertyInfo> changedFields) {
    Set<? extends ILinkPropInfoInternal> linksToNonEffDatedTypes = bean.getEntityIntrinsicType().getLinksToNonEffDatedTypes();
    for (IEntityPropertyInfo changedField : changedFields) {
      if (!isChangeType(changedField) && !linksToNonEffDatedTypes.contains(changedField)) {
        return true;
      }
    }
    return false;
  }

  private boolean isChangeType(IEntityPropertyInfo property) {
    return property.equals(EffDated.CHANGETYPE_DYNPROP.get(property.getOwnersType()));
  }

  List<EffDatedBeanProxy> getBeansInBundle() {
    EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
    // Looks up every id the bundle's effdated map holds for this branch. A new list is built on
    // each call, so callers may remove from it.
    Set<Key> branchIds = bundle.getEffDatedMap().getAllIdsForBranch(getId());
    List<EffDatedBeanProxy> beans = new ArrayList<EffDatedBeanProxy>();
    for (Key id : branchIds) {
      beans.add((EffDatedBeanProxy) bundle.getBeanInBundle(id));
    }
    return beans;
  }

  private Set<EffDatedBranchProxy> getBranchesToLock() {
    Set<EffDatedBranchProxy> branches = new HashSet<EffDatedBranchProxy>();
    if (isBranchEdited()) {
      branches.add(this);
    }
    // getCommitContext creates a context if none exists yet, which then lasts until
    // clearCommitContext.
    if (getCommitContext().wasCopiedFrom()) {
      branches.add((EffDatedBranchProxy) getCommitContext().getCopiedFrom());
    }
    return branches;
  }

  /**
   * An inserted branch gets insert handling. A stored branch gets update handling only when one of
   * its own fields changed. An edited branch already locked in the database is rejected before the
   * subclass commit checks. The commit context is cleared at the end, so each commit starts with
   * fresh flags.
   */
  private void handleBranchChange() {
    if (getBundle().isInserted(getId())) {
      handleBranchInsert();
    }
    else if(isAnyLocalFieldChanged()) {
      handleBranchUpdate();
    }

    if (isBranchEdited()) {
      if (isLockedInDB()) {
        throw new IllegalArgumentException("You cannot change a locked branch");
      }
      checkForCommitRestraints();
    }
    clearCommitContext();
  }

  protected void checkForCommitRestraints() {

  }

  /**
   * Skipped for branches not yet stored. Otherwise the version stored in the database must equal
   * the bean's version, or a ConcurrentDataChangeException is thrown. A null bean version is
   * rejected outright.
   */
  private void checkBranchVersionMostRecent() {
    Key id = getId();
    if (!id.isTemporary()) {
      VersionedKey[] versionedKeys = PLDependencies.getVersionKeyFinder().findVersionedKeys(new Key[]{id});
      Integer beanVersion = getBeanVersion();
      if (beanVersion == null) {
        throw new IllegalStateException("The bean version on a " +
                                        getEntityIntrinsicType().getName() + " should never be null while checking for version conflicts.  This most " +
                                        "likely means this operation is being done within a context in which the bundle is set to ignore version conflicts.  Eff-dated branch " +
                                        "operations cannot safely done in such contexts.");
      }
      if (versionedKeys.length == 1 && versionedKeys[0].getVersion() != beanVersion) {
        throw new ConcurrentDataChangeException(versionedKeys, new VersionableBean[]{this});
      }
    }
  }

  /**
   * Locked, but not by promoteBranch or setTemporaryBranch in this change, and not mid-way through
   * clearing the temporary flag. For example, a branch promoted in this bundle is not locked in
   * the database, so its edits still commit.
   */
  private boolean isLockedInDB() {
    return isLocked() && !wasLocked() && !wasTemporaryBranchCleared();
  }

  /**
   * Changes to these fields never make the branch count as edited. For example,
   * setModelNumberAndDate clears the most-recent flag on the previous branch, and that must not
   * block it as an edit.
   */
  protected Set<IEntityPropInfoInternal> getMutableFields() {
    IEntityType type = getEntityIntrinsicType();

    Set<IEntityPropInfoInternal> mutableFields = new HashSet<IEntityPropInfoInternal>();
    mutableFields.add(MOST_RECENT_MODEL_DYNPROP.get(type));
    mutableFields.add(MOST_RECENT_MODEL_INDEX_DYNPROP.get(type));
    mutableFields.add(ALLOW_GAPS_BEFORE_DYNPROP.get(type));
    mutableFields.add(FUTURE_PERIODS_DYNPROP.get(type));
    return mutableFields;
  }

  private void handleBranchInsert() {
    EffDatedCommitContext context = getCommitContext();
    // neither a new submission nor a new period, so this is a new branch in an existing period
    boolean newBranch = !isNewSubmission() && !isNewPeriod();
    // Three cases call for work: a new branch in an existing period, a new period, or a promotion.
    // An unpromoted new submission passes through untouched.
    if (newBranch || isNewPeriod() || context.wasPromoted()) {
      onBeforeBranchInsert(context);

      if (isNewPeriod() || context.wasPromoted()) {
        checkForOverlapsAndGaps();
      }
      if (newBranch) {
        if (!context.isAllowMultipleNonPromotedBranches()) {
          checkForExistingNonPromotedBranch();
        }
        // If we had an existing preempting branch, then this new one is preempted at birth.
        if (!getPreemptingBranchesInternal().isEmpty()) {
          setPreempted();
        }
      }
      if (context.wasPromoted()) {
        setModelNumberAndDate();
      }

      onAfterBranchInsert(context);
    }
  }

  protected void onBeforeBranchInsert(EffDatedCommitContext context) {

  }

  protected void onAfterBranchInsert(EffDatedCommitContext context) {

  }

  private void handleBranchUpdate() {
    EffDatedCommitContext context = getCommitContext();
    // Hooks run for a period change, a promotion or a cleared temporary flag. The overlap and gap
    // check runs only for the first two. A period change also queues a bulk write that moves the
    // graph from the original window to the new one.
    if (wasPeriodChanged() || context.wasPromoted() || wasTemporaryBranchCleared()) {
      onBeforeBranchUpdate(context);
      if (wasPeriodChanged() || context.wasPromoted()) {
        checkForOverlapsAndGaps();
        if (wasPeriodChanged()) {
          EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
          bundle.addBulkWrite(new EffDatedPeriodChange(
              getId(),
              getOriginalPeriodRange(),
              getPeriodRange(),
              new EffDatedBranchTypesSupplier(this)));
        }
        if (context.wasPromoted()) {
          setModelNumberAndDate();
        }
      }
      onAfterBranchUpdate(context);
    }
  }

  protected void onBeforeBranchUpdate(EffDatedCommitContext context) {

  }

  protected void onAfterBranchUpdate(EffDatedCommitContext context) {

  }

  /**
   * Example: when the most recently promoted branch in the period has model 4, this branch gets 5
   * and its index "5" and "TRUE". The old branch loses its flag and gets index "FALSE:" plus its
   * id. With no promoted branch, or a temporary period id, the model number is 1.
   */
  private void setModelNumberAndDate() {
    checkIfPreempted();
    markPreemptedBranches();
    if (!getFuturePeriodsInternal().isEmpty()) {
      setResolveWithFuturePeriods(true);
    }
    IEntityType type = getEntityIntrinsicType();
    Integer modelNumber = Integer.valueOf(1);
    // the previous most recent branch gives up its most recent flag and determines the next model number
    EffDatedBranch mostRecentBranch = getMostRecentBranchInPeriod();
    if (mostRecentBranch != null) {
      // The most recent branch must also be the one with the highest model number, otherwise
      // numbering would repeat.
      if (!mostRecentBranch.equals(getBranchWithHighestModelNumberInPeriod())) {
        throw new IllegalArgumentException("Most recent branch doesn't have the highest model number?");
      }
        // Fetching the bundle's copy makes the old branch writable in this bundle before its flags
        // change.
        mostRecentBranch = (EffDatedBranch) getBundle().add(mostRecentBranch);
        modelNumber = Integer.valueOf(mostRecentBranch.getModelNumber().intValue() + 1);

      mostRecentBranch.setFieldValue(MOST_RECENT_MODEL_DYNPROP.get(type), Boolean.FALSE);
      mostRecentBranch.setFieldValue(MOST_RECENT_MODEL_INDEX_DYNPROP.get(type), "FALSE:" + mostRecentBranch.getId());
    }
    setFieldValue(MODELNUMBER_DYNPROP.get(type), modelNumber);
    setFieldValue(MODELDATE_DYNPROP.get(type), PLDependencies.getCommonDependencies().getTimestamp());
    setFieldValue(MOST_RECENT_MODEL_DYNPROP.get(type), Boolean.TRUE);
    setFieldValue(MODELNUMBER_INDEX_DYNPROP.get(type), modelNumber.toString());
    setFieldValue(MOST_RECENT_MODEL_INDEX_DYNPROP.get(type), "TRUE");
  }

  /**
   * After a promotion, every other non-promoted branch in the period that is not yet preempted
   * gets flagged. Periods that have only a temporary id are skipped.
   */
  private void markPreemptedBranches() {
    if (!getPeriodId().isTemporary()) {
      Query<EffDatedBranchProxy> q = EffDatedQuery.createQueryToFindAllNonPromotedBranches(getPeriodId());
      q.getPrimaryTableObject().getRestriction().compareEquals(PREEMPTED_DYNPROP.get(getEntityIntrinsicType()), false, false);
      List<EffDatedBranchProxy> allPreempted = getEditSlices(loadBranchesExcluding(q));
      if (!allPreempted.isEmpty()) {
        for (EffDatedBranchProxy preempted : allPreempted) {
          preempted.setPreempted();
        }
      }
    }
  }

  private void checkIfPreempted() {
    if (!getPreemptingBranchesInternal().isEmpty()) {
      throw new IllegalArgumentException("Cannot promote preempted branch");
    }
  }

  /**
   * This method and the five accessors below all forward from a slice to its master, so every view
   * of one branch shares one commit context and one diff cache.
   */
  private boolean hasCommitContext() {
    if (isSlice()) {
      return ((EffDatedBranchProxy) getMaster()).hasCommitContext();
    }
    else {
      return _commitContext != null;
    }
  }

  private EffDatedCommitContext getCommitContext() {
    if (isSlice()) {
      return ((EffDatedBranchProxy) getMaster()).getCommitContext();
    }
    else {
      if (_commitContext == null) {
        _commitContext = new EffDatedCommitContext();
      }
      return _commitContext;
    }
  }

  private void clearCommitContext() {
    if (isSlice()) {
      ((EffDatedBranchProxy) getMaster()).clearCommitContext();
    }
    else {
      _commitContext = null;
    }
  }

  private void setCommitContext(EffDatedCommitContext context) {
    if (isSlice()) {
      ((EffDatedBranchProxy) getMaster()).setCommitContext(context);
    }
    else {
      _commitContext = context;
    }
  }

  private List<DiffItem> getDiffItemCache() {
    if (isSlice()) {
      return ((EffDatedBranchProxy) getMaster()).getDiffItemCache();
    }
    else {
      return _diffItemCache;
    }
  }

  protected void clearDiffItemCache() {
    if (isSlice()) {
      ((EffDatedBranchProxy) getMaster()).clearDiffItemCache();
    }
    else {
      _diffItemCache = null;
    }
  }

  private void setDiffItemCache(List<DiffItem> changes) {
    if (isSlice()) {
      ((EffDatedBranchProxy) getMaster()).setDiffItemCache(changes);
    }
    else {
      _diffItemCache = changes;
    }
  }

  /**
   * A locked branch has none. A new submission is preempted by any promoted branch in its period.
   * Any other branch outside a new period walks its based-on chain to the nearest promoted
   * ancestor and is preempted by branches promoted after that model number. The result is sorted
   * highest model first.
   */
  private List<EffDatedBranchProxy> getPreemptingBranchesInternal() {
    List<EffDatedBranchProxy> preemptingBranches = Collections.emptyList();
    if (isLocked()) {
      return preemptingBranches;
    }
    else {
      if (isNewSubmission()) {
        if (!getPeriodId().isTemporary()) {
          Query<EffDatedBranchProxy> q = EffDatedQuery.createQueryToFindAllPromotedBranches(getPeriodId());
          preemptingBranches = loadBranchesExcluding(q);
        }
      }
      else if (!isNewPeriod()) {

        EffDatedBranch basedOn = getBasedOnUntyped();
        while (basedOn != null && !basedOn.isPromoted() && inSamePeriod(basedOn)) {
          basedOn = basedOn.getBasedOnUntyped();
        }
        if (basedOn != null) {
          Query<EffDatedBranchProxy> q = EffDatedQuery.createQueryToFindMoreRecentBranchesInPeriod(getPeriodId(), basedOn.getModelNumber());
          preemptingBranches = loadBranchesExcluding(q);
        }
      }
      Collections.sort(preemptingBranches, SORT_BY_MODEL_NUMBER);
      return preemptingBranches;
    }
  }

  /**
   * Unlocked, non-promoted branches in this period other than this one.
   */
  private List<EffDatedBranchProxy> getPreemptedBranchesInternal() {
    Query<EffDatedBranchProxy> q = EffDatedQuery.createQueryToFindAllNonPromotedBranches(getPeriodId());
    q.getPrimaryTableObject().getRestriction().compareEquals(LOCKED_DYNPROP.get(getEntityIntrinsicType()), false, false);
    return loadBranchesExcluding(q);
  }

  /**
   * Passes when the period has no non-promoted branch, or only this one. Example: one other
   * unpromoted branch already present throws.
   */
  private void checkForExistingNonPromotedBranch() {
    List<EffDatedBranchProxy> branches = loadBranches(EffDatedQuery.createQueryToFindAllNonPromotedBranches(getPeriodId()));

    if ((branches.size() > 0) &&
        (!(branches.size() == 1 && branches.get(0).getId().equals(getId())))
            ) {
      throw new IllegalArgumentException("Cannot create a new branch if multiple non-promoted branches aren't allowed");
    }
  }

  @SuppressWarnings("unchecked")
  public EffDatedBranch getMostRecentBranchInPeriod() {
    EffDatedBranch mostRecentBranch = null;
    if (!getPeriodId().isTemporary()) {
      Query q = EffDatedQuery.createQueryToFindMostRecentlyPromotedBranchInPeriod(getPeriodId());
      mostRecentBranch = (EffDatedBranch) q.getProcessor().getOnlyResult();
    }
    return mostRecentBranch;
  }

  /**
   * When any future period is a most-recent model, only the most-recent models are kept. The
   * result is sorted by period start, uncanceled branches last on equal starts.
   */
  public List<EffDatedBranchProxy> getFuturePeriodsInternal() {
    if (getPeriodId().isTemporary()) {
      return Collections.emptyList();
    }
    List<EffDatedBranchProxy> futureBoundPeriods = loadBranches(EffDatedQuery.createQueryForFuturePeriods(getPeriodId()));
    // if any future period is the most recent model, keep only the most recent models
    boolean hasMostRecent = false;
    for (EffDatedBranch branch : futureBoundPeriods) {
      if (branch.isMostRecentModel()) {
        hasMostRecent = true;
      }
    }
    if (hasMostRecent) {
      for (Iterator<EffDatedBranchProxy> it = futureBoundPeriods.iterator(); it.hasNext();) {
        EffDatedBranch branch = it.next();
        if (!branch.isMostRecentModel()) {
          it.remove();
        }
      }
    }
    Collections.sort(futureBoundPeriods, SORT_BY_PERIOD_START);
    return futureBoundPeriods;
  }

  /**
   * Returns the branch with the highest model number in the period of this branch
   * @return  The branch with the highest model number, or null for a temporary period
   */
  @SuppressWarnings("unchecked")
  private EffDatedBranch getBranchWithHighestModelNumberInPeriod() {
    EffDatedBranch mostRecentBranch = null;
    if (!getPeriodId().isTemporary()) {
      Query q = EffDatedQuery.createQueryToGetBranchWithHighestModelNumber(getPeriodId());
      mostRecentBranch = (EffDatedBranch) q.getProcessor().getOnlyResult();
    }
    return mostRecentBranch;
  }

  /**
   * The range ends at the termination date, so a cancellation shortens it. An overlap always
   * fails. A gap after fails unless the next period allows gaps before it, and a gap before fails
   * unless this branch allows one.
   */
  public void checkForOverlapsAndGaps() {
    EffDatedContainerProxy container = getEffDatedContainer();
    DateRange range = DateRange.allDatesBetween(getPeriodStart(), getTerminationDate());
    EffDatedKey key = getEffDatedKey();
    //Check for overlaps with respect to canceled periods
    if (!container.getOverlaps(key, range).isEmpty()) {
      throw new UserDisplayableException(getErrorMessageFactory().getPeriodDatesOverlapMessage(this));
    }
    //If we have a gap with the next period, check to see if the next period is ok with having a gap.
    if (container.hasGapAfter(key, range)) {
      EffDatedBranch next = container.getNextPeriod(key, range);
      if (next != null && !next.isAllowGapsBefore()) {
        throw new UserDisplayableException(getErrorMessageFactory().getGapInCoverageMessage(this));
      }
    }
    //If we have gap with the previous period, check to see if this period is ok with a gap.
    if (container.hasGapBefore(key, range) && !isAllowGapsBefore()) {
      throw new UserDisplayableException(getErrorMessageFactory().getGapInCoverageMessage(this));
    }
  }
  
  private List<EffDatedBranchProxy> loadBranchesExcluding(Query<EffDatedBranchProxy> q) {
    // Adds an id-not-equal restriction to the caller's query, so the query itself is changed.
    q.getPrimaryTableObject().getRestriction().compare(ID_DYNPROP.get(getEntityIntrinsicType()), Relop.NE_RELOP, getId(), true);
    return loadBranches(q);
  }

  private static List<EffDatedBranchProxy> loadBranches(Query<EffDatedBranchProxy> q) {
    List<EffDatedBranchProxy> branches = new ArrayList<EffDatedBranchProxy>();
    // Loads every result into a list so callers can sort and edit it.
    for (EffDatedBranchProxy branch : q.getProcessor()) {
      branches.add(branch);
    }
    return branches;
  }

  protected boolean convertToFastCompareDate(IEntityPropertyInfo property) {
    // Only the period start, period end and edit effective date use the fast date comparison.
    return property == PERIOD_START_DYNPROP.get(getEntityIntrinsicType()) ||
           property == PERIOD_END_DYNPROP.get(getEntityIntrinsicType()) ||
           property == EDIT_EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType());
  }

  public List<EventDescriptor> generateInsertEventsInternal() {
    List<EventDescriptor> events;
    // A branch still being copied raises no insert events.
    if (isTemporaryBranch()) {
      events = Collections.emptyList();
    } else {
      events = super.generateInsertEventsInternal();
    }
    return events;
  }

  public List<EventDescriptor> generateUpdateEventsInternal() {
    List<EventDescriptor> events;
    // On the update that clears the temporary flag, insert events are produced instead. By then
    // isTemporaryBranch is false, so generateInsertEventsInternal produces the real insert events.
    if (Boolean.TRUE.equals(getOriginalValue(TEMPORARY_BRANCH_DYNPROP.get(getEntityIntrinsicType())))) {
      events = generateInsertEventsInternal();
    }
    else {
      events = super.generateUpdateEventsInternal();
    }
    return events;
  }
}
