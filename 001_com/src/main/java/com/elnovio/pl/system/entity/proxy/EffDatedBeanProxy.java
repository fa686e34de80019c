/*
 * Manages effective-dated beans: each version stores an effective and an expiration date inside
 * its branch's period, where a null column means the matching period bound, and it can be viewed
 * either as a master or as a slice at one date. All window setters pass through one private
 * setEffectiveWindow, which checks the dates against the period, adjusts scalable numeric columns,
 * stores bounds as null and writes both date columns. Editing a slice can first split its master
 * through copyRowOnWrite and splitUntyped. Each user-visible edit updates a change type (window,
 * slice, merge, slice-merged), and deletable, cascadeDelete and overrideBundleRemove read that
 * type to decide what gets removed. The bundle insert and update callbacks reject overlapping
 * windows, and foreign keys for effective-dated links and arrays use the fixed id that clones
 * share instead of the row id.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.effdate.tl.EffDatedChangeType;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;

/**
 * Implements the bundle insert and update callbacks so that the overlap check runs whenever the
 * bean is written.
 */
public abstract class EffDatedBeanProxy extends EffDatedBaseProxy implements EffDated, UpdateCallback, InsertCallback {
  protected EffDatedBeanProxy() {
    super();
  }

  public void beforeInsert() {
    // A new version can overlap any existing one, so every insert is checked.
    checkForOverlaps();
  }

  public void beforeUpdate() {
    // Updates are checked only when one of the two date columns changed, which avoids scanning the
    // version list for other edits.
    if (isEffectiveWindowChanged()) {
      checkForOverlaps();
    }
  }
  private boolean isEffectiveWindowChanged() {
    return isFieldChanged(EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType()))
        || isFieldChanged(EXPIRATIONDATE_DYNPROP.get(getEntityIntrinsicType()));
  }
  private void checkForOverlaps() {
    // The whole version list is checked, not only this bean; the exception stops the insert or
    // update.
    if (getVersionList().hasOverlaps()) {
      throw new IllegalArgumentException("Effective windows of bean overlaps");
    }
  }

  public void putInBundle() {
    // Temporary beans are skipped; a persisted bean whose branch period changed has its window
    // refitted from the period range that applied before the change.
    if (!isTemporary()) {
      // changing periods -- adjust the bean's effective/expiration dates to the new period.
      EffDatedBranchProxy branch = (EffDatedBranchProxy)getBranchUntyped();
      if (branch.wasPeriodChanged()) {
        setPeriodWindow(branch.getOriginalPeriodRange());
      }
    }
  }

  /**
   * Whether the branch of this bean has been promoted.
   */
  public boolean isPromoted() {
    return getBranchUnslicedUntyped().isPromoted();
  }

  /**
   * Currently, a locked bean, means that it is locked by a branch.
   */
  public Boolean isLocked() {
    return getBranchUnslicedUntyped().isLocked();
  }

  public Key getFixedId() {
    // The fixed id links this version to its other versions; cloneIntoBranch copies it onto each
    // clone, and effective-dated foreign keys point at it.
    return (Key) getFieldValue(getEntityIntrinsicType().getFixedIdProperty());
  }
  
  public EffDatedKey getEffDatedKey() {
    // Branch id plus fixed id identify one version within one branch.
    return new EffDatedKey(getBranchId(), getFixedId());
  }

  public void initInBundle(Key id, EntityBundle bundle) {
    super.initInBundle(id, bundle);
    // Read after super.initInBundle, so a fixed id already present on the row is kept.
    Key origId = getFixedId();
    if (origId == null) {
      // No FixedId set so we set the fixedId to the Id
      getDataObject().setColumnValue(FIXEDID_DYNPROP.get(getEntityIntrinsicType()), getId());
      // A first version uses its own id as fixed id; alwaysReserveID returns true until this
      // column is filled.
      assignPermanentId(id);
    }
  }

  public Date getEffectiveDate() {
    // a null stored effective date means the bean starts at the period start
    if (isAtPeriodStart()) {
      return getBranchUnslicedUntyped().getPeriodStart();
    }
    return (Date) getFieldValue(EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType()));
  }

  public Date getExpirationDate() {
    // A null stored expiration date reads back as the period end, mirroring getEffectiveDate.
    if (isAtPeriodEnd()) {
      return getBranchUnslicedUntyped().getPeriodEnd();
    }
    return (Date) getFieldValue(EXPIRATIONDATE_DYNPROP.get(getEntityIntrinsicType()));
  }

  /**
   * Get the unsliced branch for this bean, preferring the branch instance held in this bean's bundle.
   */
  private EffDatedBranch getBranchUnslicedUntyped() {
    // The copy in this bean's bundle is preferred so that uncommitted changes to the branch, such
    // as a new period, are seen.
    EffDatedBranch branch = (EffDatedBranch)getBundle().getBeanInBundle(getBranchId());
    if (branch == null) {
      branch = getBranchUntyped();
      // A sliced branch is unwrapped to its master so that period values come from the whole
      // branch, not a dated view.
      if (branch.isSlice()) {
        branch = (EffDatedBranch)((EffDatedBranchProxy)branch).getMaster();
      }
    }
    return branch;
  }

  public EffDatedChangeType getChangeType() {
    return (EffDatedChangeType) getFieldValue(CHANGETYPE_DYNPROP.get(getEntityIntrinsicType()));
  }


  protected void handleChange(ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property, Object oldValue) {
    // first check to make sure that no one is trying to set the FixedID explicitly
    if(ObjectUtils.equals(property,FIXEDID_DYNPROP.get(getEntityIntrinsicType())) && !((oldValue == null && getFixedId().isTemporary()) || (oldValue != null && ((Key) oldValue).isTemporary() && !getFixedId().isTemporary()))) {
      throw new IllegalArgumentException("Cannot change FixedID of an EffDated");
    }

    super.handleChange(changeType, possibleStateChange, property, oldValue);
  }

  private void setChangeType(EffDatedChangeType changeType) {
    setFieldValue(CHANGETYPE_DYNPROP.get(getEntityIntrinsicType()), changeType);
  }

  public EffDated getUnslicedUntyped() {
    // A slice returns its master; a master returns itself.
    if (isSlice()) {
      return (EffDated) getMaster();
    }
    return this;
  }

  public EffDatedBranch getBranchUntyped() {
    // The true flag makes the call return the branch bean instead of its key, as getBranchId below
    // does.
    return (EffDatedBranch) getFieldValue(getEntityIntrinsicType().getBranchIdProperty(), true);
  }

  public Key getBranchId() {
    return (Key) getFieldValue(getEntityIntrinsicType().getBranchIdProperty());
  }

  public EffDated getBasedOnUntyped() {
    return (EffDated) getBasedOnUntypedBase();
  }

   protected boolean isEffectiveInternal(Date sliceDate) {
     // Uses the resolved dates, so null columns count as the period bounds.
     return getEffectiveRange().includes(sliceDate);
   }
   
   
   public com.elnovio.pl.system.util.DateRange getEffectiveRange() {
     return com.elnovio.pl.system.util.DateRange.allDatesBetween(getEffectiveDate(), getExpirationDate());
   }
   
   public void setEffectiveDate(Date newEff) {
     // setEffectiveDate and setExpirationDate delegate to setEffectiveWindow
     setEffectiveWindow(getEffectiveRange(), newEff, getExpirationDate());
   }
   
   public void setExpirationDate(Date newExp) {
     setEffectiveWindow(getEffectiveRange(), getEffectiveDate(), newExp);
   }
   
   public void setEffectiveWindow(Date newEff, Date newExp) {
     setEffectiveWindow(getEffectiveRange(), newEff, newExp);
   }
  
  public void setEffectiveWindow(com.elnovio.pl.system.util.DateRange oldEffRange, Date newEff, Date newExp) {
    setEffectiveWindow(oldEffRange, newEff, newExp, true, false);
  }

  // internal setters: adjust the scalables and mark the change as internal
  void setEffectiveDateInternal(Date newEff) {
    setEffectiveDate(newEff, true, true);
  }

  void setExpirationDateInternal(Date newExp) {
    setExpirationDate(newExp, true, true);
  }

  private void setEffectiveDate(Date newEff, boolean adjustScalables, boolean internalChange) {
    setEffectiveWindow(getEffectiveRange(), newEff, getExpirationDate(), adjustScalables, internalChange);
  }

  private void setExpirationDate(Date newExp, boolean adjustScalables, boolean internalChange) {
    setEffectiveWindow(getEffectiveRange(), getEffectiveDate(), newExp, adjustScalables, internalChange);
  }

  private void setEffectiveWindow(com.elnovio.pl.system.util.DateRange oldEffRange, Date newEff, Date newExp,
      boolean adjustScalables, boolean internalChange) {
    // Read once; it is used for the range checks and for turning bounds into null.
    final com.elnovio.pl.system.util.DateRange periodRange = getPeriodRange();

    if (newEff == null)  {
      throw new IllegalArgumentException("Can't set effective date to NULL");
    }
    if (newExp == null)  {
      throw new IllegalArgumentException("Can't set expiration date to NULL");
    }
    final com.elnovio.pl.system.util.DateRange newEffRange = com.elnovio.pl.system.util.DateRange.allDatesBetween(newEff, newExp);
    
    // Bounds are inclusive because only strictly before or after fails. Example: period [0,100]
    // accepts an effective date of 100, giving a zero-width window at the end.
    if (newEff.before(periodRange.getStart()) || newEff.after(periodRange.getEnd()))  {
      throw new UserDisplayableException(getBranchUntyped().getErrorMessageFactory().getEffectiveDateMustBeBetweenStartAndEndMessage(this, newEff, newExp));
    }
    
    if (newExp.before(periodRange.getStart()) || newExp.after(periodRange.getEnd())) {
      throw new UserDisplayableException(getBranchUntyped().getErrorMessageFactory().getExpirationDateMustBeBetweenStartAndEndMessage(this, newEff, newExp));
    }
    
    // Equal dates pass and produce a zero-width window, which deletable and removal rely on.
    if (newExp.before(newEff)) {
      throw new UserDisplayableException(getBranchUntyped().getErrorMessageFactory().getExpirationDateBeforeEffectiveDateMessage(this, newEff, newExp));
    }

    // In slice mode the start can never move. The end can move only on a bean added in this
    // branch, must not make the window zero-width, and must lie strictly after the slice date.
    // Example: with slice date 50, a new expiration of 50 is rejected and 51 is accepted.
    if (isSlice()) {
      if (! newEff.equals(oldEffRange.getStart())) {
        throw new IllegalArgumentException("Can't set effective date in slice mode");
      }
      if (! newExp.equals(oldEffRange.getEnd())) {
        if (isBasedOn()) {
          throw new IllegalArgumentException("Can't set expiration date in slice mode on a bean not added in this branch");
        }
        if (newExp.equals(newEff)) {
          throw new IllegalArgumentException("Can't set expiration date to effective date in slice mode, call remove() instead");
        }
        if (newExp.before(getSliceDate()) || newExp.equals(getSliceDate())) {
          throw new IllegalArgumentException("Must set expiration date after slice date");
        }
      }
    }

    // Scalables are recalculated from the old range to the new one before the dates change;
    // setPeriodWindow passes the old period's window, because by then the getters already resolve
    // against the new period.
    if (adjustScalables) {
      List<IColumnPropertyInfo> fields = (List<IColumnPropertyInfo>)getEntityIntrinsicType().getTypeInfo().getCachedScalableFields();
      for(IColumnPropertyInfo scalableCol: fields) {
        Number oldValue = (Number)getFieldValue(scalableCol);
        // ScalableUtil derives the new value from the old value and both ranges.
        Number newValue = ScalableUtil.adjustScalableColumn(this, scalableCol, oldValue, oldEffRange, newEffRange);
        setFieldValue(scalableCol, newValue);
      }
    }
    
    // Null dates follow the period whenever it moves, so a zero-width window keeps explicit dates
    // to stay pinned in place.
    if (! newEff.equals(newExp)) {
      // dates on the period bounds are stored as null; zero-width windows keep explicit dates
      if (newEff.equals(periodRange.getStart())) {
        newEff = null;
      }
      if (newExp.equals(periodRange.getEnd())) {
        newExp = null;
      }
    }
    // Cleared before the date columns are written, so no result computed from the old window
    // remains.
    clearEffectiveCache();
    setFieldValue(EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType()), newEff, false, internalChange);
    // internalChange is passed through on both writes; internal callers such as splitting and
    // period moves use true.
    setFieldValue(EXPIRATIONDATE_DYNPROP.get(getEntityIntrinsicType()), newExp, false, internalChange);
  }

  void setPeriodWindow(com.elnovio.pl.system.util.DateRange oldPeriodRange) {
    com.elnovio.pl.system.util.DateRange newPeriodRange = getPeriodRange();

    // For a null bound, the old period's bound is used here because getEffectiveDate would already
    // return the new period's bound.
    Date oldEff = (isAtPeriodStart()) ? oldPeriodRange.getStart() : getEffectiveDate();
    Date oldExp = (isAtPeriodEnd()) ? oldPeriodRange.getEnd() : getExpirationDate();
    com.elnovio.pl.system.util.DateRange oldEffRange = com.elnovio.pl.system.util.DateRange.allDatesBetween(oldEff, oldExp);

    // if period is shrinking, pull dates back onto new period.
    boolean shrinkStart = newPeriodRange.getStart().after(oldEff);
    boolean shrinkEnd = newPeriodRange.getEnd().before(oldExp);
    // if we were at the start before, and the period is expanding, follow.
    boolean expandStart = isAtPeriodStart() && newPeriodRange.getStart().before(oldPeriodRange.getStart());
    // if we were at the end before, and the period is expanding, follow.
    boolean expandEnd = isAtPeriodEnd() && newPeriodRange.getEnd().after(oldPeriodRange.getEnd()) ;

    if (shrinkStart || shrinkEnd || expandStart || expandEnd) {
      // A start that is inside the new period and was not at the old start stays where it was, and
      // the same applies to the end.
      Date newEff = (shrinkStart || expandStart) ? newPeriodRange.getStart() : oldEff;
      Date newExp = (shrinkEnd || expandEnd) ? newPeriodRange.getEnd() : oldExp;

      // middle (zero-width) case.
      if (newEff.after(newPeriodRange.getEnd())) {
        // effective date would fall after the end of the new period
        newEff = newPeriodRange.getEnd();
      }
      // The mirror case, for a window lying entirely before a later new period start.
      if (newExp.before(newPeriodRange.getStart())) {
        // expiration date would fall before the start of the new period
        newExp = newPeriodRange.getStart();
      }

      // set the window first
      setEffectiveWindow(oldEffRange, newEff, newExp, true, true);

      // remove this one if it ended up zero-width and can be deleted
      if (newEff.equals(newExp) && deletable()) {
        // This is the only path in setPeriodWindow that removes a bean; a zero-width window that
        // cannot be deleted stays in place.
        remove();
      }
    }
  }

  private boolean isAtPeriodEnd() {
    // Reads the raw column, not getExpirationDate, because that getter never returns null.
    return getFieldValue(getEntityIntrinsicType().getExpirationDateProperty()) == null;
  }

  private boolean isAtPeriodStart() {
    return getFieldValue(getEntityIntrinsicType().getEffDateProperty()) == null;
  }

  /**
   * Split this EffDated (a master) into two parts at the splitDate; adjusting both part's scalables.
   * Returns the new master that no longer varies after the split date. The receiver varies from the split date forward.
   */
  public EffDated splitUntyped(final Date splitDate) {
    // Splitting works on masters only, because it clones the row and moves the effective date,
    // which slice mode forbids.
    if (isSlice()) {
      throw new IllegalArgumentException("Can't split a bean that is in slice mode");
    }
    if (splitDate.equals(getEffectiveDate())) {
      // Splitting at the start would leave an empty first part, so no clone is made and the
      // receiver is returned.
      return this;
    }
    if (! isEffective(splitDate)) {
      throw new IllegalArgumentException("Slice date not in range");
    }

    // Set up a new master in the bundle.
    EffDatedBeanProxy preSplitMaster = (EffDatedBeanProxy) cloneUntyped();
    preSplitMaster.setExpirationDateInternal(splitDate);

    // this bean now starts at the split date
    setEffectiveDate(splitDate, false, true);

    List<IColumnPropertyInfo> fields = (List<IColumnPropertyInfo>)getEntityIntrinsicType().getTypeInfo().getCachedScalableFields();
    for(IColumnPropertyInfo scalableCol: fields) {
      Number oldValue = (Number)getFieldValue(scalableCol);
      if (oldValue != null) {
        Number otherSplitValue = (Number) preSplitMaster.getFieldValue(scalableCol);
        // Example: a scalable of 100 over [0,100] split at 40: the clone gets the value that
        // ScalableUtil derives for [0,40], and this bean gets 100 minus that, so the two parts
        // still sum to 100.
        Number newValue = ScalableUtil.subtract(oldValue, otherSplitValue);
        setFieldValue(scalableCol, newValue, false, true);
      }
    }

    // Add slices with older dates to the preSplitMaster, and keep slices with newer (or zero-width split) dates with our master
    for (EffDatedBaseProxy slice : getSlices()) {
      // A slice dated exactly at the split date stays with this bean, which now starts there.
      if (slice.getSliceDate().before(splitDate)) {
        preSplitMaster.addSlice(slice, slice.getSliceDate());
      }
    }
    return preSplitMaster;
  }

  public boolean isAutoSplit() {
    return getEntityIntrinsicType().isAutoSplit();
  }


  public EffDated cloneUntyped() {
    // Stays within the same branch, so no foreign keys are rewritten.
    return cloneIntoBranch(getBranchUntyped());
  }

  public EffDatedBeanProxy cloneIntoBranch(EffDatedBranch branch) {
    EntityRow row = cloneRow();

    // set up the important attributes
    row.setColumnValue(FIXEDID_DYNPROP.get(getEntityIntrinsicType()), getFixedId());
    row.setColumnValue(BASEDONID_DYNPROP.get(getEntityIntrinsicType()), getBasedOnId());

    // now set up the branch and any FK that needs to change
    if (branch != getBranchUntyped()) {
      row.setColumnValue(BRANCHID_DYNPROP.get(getEntityIntrinsicType()), branch.getId());

      for (Iterator<IEntityPropInfoInternal> i = getEntityIntrinsicType().getDMFileProperties(); i.hasNext(); ) {
        IEntityPropertyInfo prop = i.next();
        // Each link whose target type is the branch's type is moved to the new branch's id, not
        // only the branch-id column.
        if (prop.isLink() && prop.asLink().getFeatureType().equals(branch.getEntityIntrinsicType())) {
          // point links to the branch type at the new branch
          row.setColumnValue(prop, branch.getId());
        }
      }
    }

    // create the new bean from the cloned row
    return (EffDatedBeanProxy)BeanProxy.createNewBeanFromData(row, branch.getBundle(), false);
  }
  
  public Date getEditEffectiveDate() {
    // Resolved on the unsliced branch, preferring the bundle copy.
    return getBranchUnslicedUntyped().getEditEffectiveDate();
  }

  @Override
  protected List<KeyableBean> getChildrenForCascadeDelete(IArrayPropInfoInternal array) {
    // Effective-dated children are chosen by date overlap with the part of the window being
    // removed, from the current expiration up to the stored original one.
    if (array.isEffDated()) {
      Date expDate = getExpirationDate(); // current expiration date for the bean
      Date origExpDate = (Date) getOriginalValue(EXPIRATIONDATE_DYNPROP.get(getEntityIntrinsicType())); // the original in the DB for the bean

      // a null original expiration date means the bean ran to the end of the period
      if (origExpDate == null) {
        origExpDate = getPeriodRange().getEnd();
      }

      List<KeyableBean> beans = new ArrayList<KeyableBean>();
      List<EffDatedVersionList> vls = getVersionList().getArray(array);
      for (EffDatedVersionList vl : vls) {
        List<EffDated> allVersions = vl.getAllVersionsUntyped();

        // Collect the versions effective on this bean's expiration date, and the versions that start after it
        // and end no later than the original expiration date.
        for (EffDated version : allVersions) {
          // Example: expiration moved from 100 to 60: a child [50,80] is effective at 60 and is
          // taken as its slice at 60.
          if (version.isEffective(expDate)) {
            version = (EffDated) version.getSliceUntyped(expDate);
            beans.add(version);
          } else if ((version.getEffectiveDate().after(expDate)) && (version.getExpirationDate().before(origExpDate) || version.getExpirationDate().equals(origExpDate))) {
            version = (EffDated) version.getSliceUntyped(version.getEffectiveDate());
            beans.add(version);
          }
        }
      }
      return beans;
    } else {
      return super.getChildrenForCascadeDelete(array);
    }
  }

  public void mergeForwardFieldValue(IPropertyInfo property, Object newValue) {
    // merging forward is only allowed on a master or on a slice at its effective date
    if (isSlice() && !getSliceDate().equals(getEffectiveDate())) {
      throw new IllegalArgumentException("Cannot merge forward in slice mode that isn't effective date");
    }

    final EffDatedChangeType originalChangeType = getChangeType();

    if (property instanceof IEntityPropertyInfo) {
      // Written as an internal change, so setDataFieldValue does not replace the change type;
      // non-entity properties go through their accessor.
      setFieldValue((IEntityPropertyInfo) property, newValue, false, true);
    } else {
      property.getAccessor().setValue(this, newValue);
    }

    // Only a bean with no change type yet becomes a merge; an existing window or slice type is
    // kept.
    if (originalChangeType == null)
    {
      setChangeType(EffDatedChangeType.TC_MERGE.get());
    }
  }

  protected boolean convertToFastCompareDate(IEntityPropertyInfo property) {
    // True only for the two window columns, compared by identity with this type's properties.
    return (property == EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType())) || (property == EXPIRATIONDATE_DYNPROP.get(getEntityIntrinsicType()));
  }

  protected boolean setDataFieldValue(IEntityPropertyInfo property, Object newValue, boolean internalChange) {
    // The change type is updated only when the value really changed, the write is not internal,
    // and the property is either not defined by the platform or one of the two date columns;
    // writes such as those to the fixed id or branch id leave it alone.
    boolean valueChanged = super.setDataFieldValue(property, newValue, internalChange);

    // Only non-internal changes to business data or to the effective window update the change type.
    if (valueChanged  && !internalChange && (
          !(((IEntityPropInfoInternal)property).isGWDefinedField())
          ||
          ObjectUtils.equals(property, EFFECTIVEDATE_DYNPROP.get(getEntityIntrinsicType()))
          ||
          ObjectUtils.equals(property, EXPIRATIONDATE_DYNPROP.get(getEntityIntrinsicType()))
      )) {
      updateChangeTypeAfterChange();
    }

    return valueChanged;
  }

  @Override
  protected void changeEdgeForeignKey(IEdgeLinkPropertyInfo edgeProp, final Key newId) {
    // Edge foreign keys and localized values follow their own path, so copyRowOnWrite and the
    // change-type update are called here directly, matching column edits.
    super.changeEdgeForeignKey(edgeProp, newId);
    copyRowOnWrite();
    updateChangeTypeAfterChange();
  }
  @Override
  protected void changeNonDefaultLocaleValue(IAssociativeArrayPropertyInfo localizedProperty, Object value) {
    super.changeNonDefaultLocaleValue(localizedProperty, value);
    copyRowOnWrite();
    updateChangeTypeAfterChange();
  }

  private void updateChangeTypeAfterChange() {
    // On a slice, a null, merge or slice-merged type becomes slice and any other type is kept; an
    // edit on a master always makes it window.
    if (isSlice()) {
      if (getChangeType() == null
          || getChangeType().equals(EffDatedChangeType.TC_MERGE.get())
          || getChangeType().equals(EffDatedChangeType.TC_SLICE_MERGED.get())) {
        setChangeType(EffDatedChangeType.TC_SLICE.get());
      }
    } else {
      setChangeType(EffDatedChangeType.TC_WINDOW.get());
    }
  }

  @Override
  protected void copyRowOnWrite() {
    // Writing through a slice dated after its version's start on an auto-split type first splits
    // the master at the slice date. Example: version [0,100] with slice at 40 becomes [0,40] and
    // [40,100], and the edit lands only on the later part.
    if (isSlice() && !getEffectiveDate().equals(getSliceDate()) && isAutoSplit() ) {
        // split the master at the slice date
        ((EffDatedBeanProxy)getMaster()).splitUntyped(getSliceDate());
    }
    super.copyRowOnWrite();
  }

  @Override
  protected void resetFieldsOnClone(EntityRow row) {
    // Reset after the parent reset so these columns win.
    super.resetFieldsOnClone(row);
    // set up the fixed ID explicitly to null so the clone gets its own
    row.setColumnValue(FIXEDID_DYNPROP.get(row.getType()), null);

    // slices: the clone starts at the slice date and runs to the period end.
    if (isSlice()) {
      // A slice clone begins at its slice date and, with a null expiration, runs to the period
      // end.
      row.setColumnValue(EFFECTIVEDATE_DYNPROP.get(row.getType()), getSliceDate());
      row.setColumnValue(EXPIRATIONDATE_DYNPROP.get(row.getType()), null);
      row.setColumnValue(CHANGETYPE_DYNPROP.get(row.getType()), EffDatedChangeType.TC_SLICE.get());
    }
  }

  @Override
  // the bean must be effective in the period's edit date to be visible to rules
  public boolean visibleToRules() {
    return super.visibleToRules()
        && isEffective(getEditEffectiveDate());
  }

  @Override
  public KeyableBean overrideBundleRemove(EntityBundle bundle) {
    // Removing a slice ends the master at the slice date and marks it slice. Example: master
    // [0,100], slice at 40: the master becomes [0,40], is not zero-width, is therefore not
    // deletable, and cascadeDelete removes the later versions.
    if (isSlice()) {
      EffDatedBeanProxy master = (EffDatedBeanProxy)getMaster();
      // The master added to the given bundle is the one changed and returned.
      master = (EffDatedBeanProxy)bundle.add(master);
      master.setExpirationDateInternal(getSliceDate());
      master.setChangeType(EffDatedChangeType.TC_SLICE.get());
      if (master.deletable()) {
        bundle.remove(master);
      } else {
        // Clean up the slices appropriately
        master.cascadeDelete();
      }
      return master;
    } else if (deletable()) {
      return super.overrideBundleRemove(bundle);
    } else {
      throw new IllegalArgumentException("Cannot remove a bean in window mode");
    }
  }

  /**
   * For a slice change, also remove the versions that are effective after this one
   */
  @Override
  protected List<KeyableBean> cascadeDelete() {
    List<KeyableBean> deleted = super.cascadeDelete();
    // Only slice-type changes remove later versions; window changes keep them.
    if (EffDatedChangeType.TC_SLICE.get().equals(getChangeType())) {
      List<EffDated> futureVersions = getFutureVersions();
      for (EffDated o : futureVersions) {
        EffDatedBeanProxy futureVersion = (EffDatedBeanProxy) o;
        // Versions already removed are skipped, so an overlapping cascade does not handle them
        // twice.
        if (!getBundle().isRemoved(futureVersion.getId())) {
          if (!futureVersion.isZeroWidth()) {
            // Collapsed to zero width first so that deletable can pass for the removal.
            futureVersion.setExpirationDate(futureVersion.getEffectiveDate());
          }
          // Set after the expiration change, so the removal sees slice whatever that date write
          // did to the type.
          futureVersion.setChangeType(EffDatedChangeType.TC_SLICE.get());
          futureVersion.remove();
          deleted.add(futureVersion);
        }
      }
    }
    return deleted;    
  }

  public boolean deletable() {
    // Only zero-width versions can be deleted; a version added in this branch can always be
    // deleted.
    if (isZeroWidth()) {
      if (!isBasedOn()) {
        return true;
      }
      // A based-on version: window changes block deletion, slice changes need an earlier version,
      // and a null or merge type falls through to false.
      if (EffDatedChangeType.TC_WINDOW.get().equals(getChangeType())) {
        return false;
      } else if (EffDatedChangeType.TC_SLICE.get().equals(getChangeType())) {
        List<EffDated> versions = getPreviousVersions();
        if (versions.isEmpty()) {
          return false;
        } else {
          // The list's last element; if it ends exactly where this one starts and has no change
          // type, it is marked slice so that the end it now has is recorded as a slice change.
          EffDatedBeanProxy prev = (EffDatedBeanProxy) versions.get(versions.size()-1);
          if (prev.getExpirationDate().equals(getEffectiveDate()) && prev.getChangeType()==null) {
            prev.setChangeType(EffDatedChangeType.TC_SLICE.get());
          }
          return true;
        }
      }
    }
    return false;
  }
  
  protected Key getIdToSetForChildForeignKeyToContainer(IArrayPropertyInfo array) {
    // effdated arrays and links point to the FixedId instead of the id
    if (((IArrayPropInfoInternal)array).isEffDated()) {
      return getFixedId();
    } else {
      return super.getIdToSetForChildForeignKeyToContainer(array);
    }
  }
  @Override
  protected Key getIdToSetForForeignKey(ILinkPropertyInfo link) {
    // Same rule for effective-dated links.
    if (((ILinkPropInfoInternal)link).isEffDated()) {
      return getFixedId();
    } else {
      return super.getIdToSetForForeignKey(link);
    }
  }

  protected Date getTraversalDate() {
    // A slice is traversed at its slice date, and a zero-width window at its single date.
    if (isSlice()) {
      return getSliceDate();
    } else if (isZeroWidth()) {
      return getExpirationDate();
    } else {
      // An ordinary window uses a moment just before its expiration so that the traversal date
      // falls inside the window.
      return getTraversalDate(getExpirationDate());
    }
  }

  public static Date getTraversalDate(Date date) {
    // 1 second earlier
    Date traversalDate = new Date(date.getTime() - 1000);
    return traversalDate;
  }

  private com.elnovio.pl.system.util.DateRange getPeriodRange() {
    // Uses the unsliced branch, preferring the bundle copy, so a period change that is not yet
    // committed is seen.
    return ((EffDatedBranchProxy)getBranchUnslicedUntyped()).getPeriodRange();
  }

  public Set<IPropertyInfo> getChangedFieldsFromBasedOn() {
    return getChangedFields(getBasedOnUntyped());
  }

  public Set<IPropertyInfo> getChangedFields(EffDated basedOn) {
    // Sorted by owner type name and then property name, which gives a stable order and keeps one
    // entry per name pair.
    Set<IPropertyInfo> changedFields = new TreeSet<IPropertyInfo>(new Comparator<IPropertyInfo>() {
      public int compare(IPropertyInfo o1, IPropertyInfo o2) {
          int cmp = o1.getOwnersType().getRelativeName().compareTo(o2.getOwnersType().getRelativeName());
          if (cmp == 0) {
            cmp = o1.getName().compareTo(o2.getName());
          }
          return cmp;
      }
      
    });
    Iterator<IEntityPropInfoInternal> i = getEntityIntrinsicType().getEntityProperties();
    while (i.hasNext()) {
      IEntityPropInfoInternal prop = i.next();
      // the child content of arrays can change without changing the array attribute itself
      //   getFieldValue() for array fields is the same value as the original()
      if (!prop.isArray() &&
          !(prop.isLink() && prop.asLink().isOneToOneLink()) &&
          !prop.isGWDefinedField()) {
        // skip links to the branch
        if (!(prop.isLink() && prop.asLink().getFeatureType().equals(getBranchId().getType()))) {
          // The false flag compares raw values, not loaded beans; ObjectUtils.equals treats two
          // nulls as equal.
          Object newValue = getFieldValue(prop, false);
          Object oldValue = basedOn.getFieldValue(prop, false);
          
          if (!ObjectUtils.equals(newValue, oldValue)) {
            changedFields.add(prop);
          }

          // need to add changed fields for changed localizations, if applicable
          if (prop instanceof IColumnPropInfoInternal) {
            IColumnPropInfoInternal column = (IColumnPropInfoInternal)prop;
            if (column.hasLocalization()) {
              for (GWLocale locale : MetadataDependencies.getLocaleFactory().getAllLocales()) {
                IQueryablePropertyInfo localizedProperty = column.getPropertyForLocale(locale);
                // Each locale variant other than the base column is compared through its accessor
                // and added as its own property.
                if (!localizedProperty.equals(prop)) {
                  newValue = localizedProperty.getAccessor().getValue(this);
                  oldValue = localizedProperty.getAccessor().getValue(basedOn);
                  if (!ObjectUtils.equals(newValue, oldValue)) {
                    changedFields.add(localizedProperty);
                  }
                }
              }
            }
          }
        }
      }
    }

    return changedFields;
  }
  
  public Object getBasedOnValue(IEntityPropertyInfo property, boolean returnBeanForFK) {
    // The flag chooses between a loaded bean and a raw key for foreign keys; the overload below
    // always uses the raw value.
    return getBasedOnUntyped().getFieldValue(property, returnBeanForFK);
  }
  public Object getBasedOnValue(IEntityPropertyInfo property) {
    return getBasedOnUntyped().getFieldValue(property, false);
  }

  /**
   * Whether there are versions that are effective AFTER this version
   */
  public boolean hasFutureVersions() {
    // A version ending at the period end cannot be followed, so the version list is consulted only
    // otherwise.
    return getExpirationDate().before(getBranchUnslicedUntyped().getPeriodEnd()) && !getFutureVersions().isEmpty();
  }

  public List<EffDated> getFutureVersions() {
    List<EffDated> versions = ((EffDatedVersionListImpl) getVersionList()).getAllVersions(false);
    for (Iterator<EffDated> i = versions.iterator();i.hasNext();) {
      EffDated version = i.next();
      // Keeps only versions that start strictly after this one; an equal start is dropped.
      if (version.getEffectiveDate().equals(getEffectiveDate()) || version.getEffectiveDate().before(getEffectiveDate())) {
        i.remove();
      }      
    }
    return versions;    
  }
  
  /**
   * Whether there are versions that are effective BEFORE this version
   */
  
  public boolean hasPreviousVersions() {
    // A version starting at the period start cannot be preceded, so the list is consulted only
    // otherwise.
    return getEffectiveDate().after(getBranchUnslicedUntyped().getPeriodStart()) && !getPreviousVersions().isEmpty();
  }
  public List<EffDated> getPreviousVersions() {
    List<EffDated> versions = ((EffDatedVersionListImpl) getVersionList()).getAllVersions(false);
    for (Iterator<EffDated> i = versions.iterator();i.hasNext();) {
      EffDated version = i.next();
      // Keeps only versions that start strictly before this one.
      if (version.getEffectiveDate().equals(getEffectiveDate()) || version.getEffectiveDate().after(getEffectiveDate())) {
        i.remove();
      }      
    }
    return versions;    
  }
  
  public void markAsMerged() {
    setChangeType(EffDatedChangeType.TC_SLICE_MERGED.get());
  }
  public boolean isTerminated() {
    // Only the last version of a slice change can be terminated; it is terminated when it ends
    // before the reference expiration computed below.
    if (isSliceChange() && !hasFutureVersions()) {
      Date prevExpDate;
      if (getBranchUntyped().isNewPeriod()) {
        if (((EffDatedBranchProxy)getBranchUntyped()).isNewPeriodWithHistory()) {
          // For a new period with history, the reference is the based-on chain's last expiration,
          // capped to this period end when it reached the old period end or lies beyond the new
          // one.
          prevExpDate = ((EffDatedVersionListImpl) getBasedOnUntyped().getVersionList()).getLastVersion(false).getExpirationDate();
          if (prevExpDate.equals(getBranchUnslicedUntyped().getBasedOnUntyped().getPeriodEnd()) || prevExpDate.after(getBranchUnslicedUntyped().getPeriodEnd())) {
            prevExpDate = getBranchUnslicedUntyped().getPeriodEnd();
          }
        } else {
          prevExpDate = getBranchUnslicedUntyped().getPeriodEnd();
        }
      } else {
        // Within the same period the reference is the based-on chain's last expiration, capped to
        // the period end. Example: based-on ending at 100 with this version ending at 60 gives
        // true.
        prevExpDate = ((EffDatedVersionListImpl) getBasedOnUntyped().getVersionList()).getLastVersion(false).getExpirationDate();
        if (prevExpDate.after(getBranchUnslicedUntyped().getPeriodEnd())) {
          prevExpDate = getBranchUnslicedUntyped().getPeriodEnd();
        }
      }
      return getExpirationDate().before(prevExpDate);
    }
    return false;
  }
  
  public boolean isZeroWidth() {
    // Uses resolved dates, so two null columns count as the whole period, not zero width.
    return getExpirationDate().equals(getEffectiveDate());
  }
  public boolean isSliceChange() {
    return (EffDatedChangeType.TC_SLICE.get().equals(getChangeType()) || EffDatedChangeType.TC_SLICE_MERGED.get().equals(getChangeType()));
  }

  public boolean isFieldChangedFromBasedOn(String field) {
    if (field == null) {
      throw new IllegalArgumentException("Cannot pass a null field to isFieldChangedFromBasedOn");
    }

    // The name is checked in three steps: it must exist, be an entity property, and be a database
    // column; each failure throws with its own message.
    IPropertyInfo property = getEntityIntrinsicType().getTypeInfo().getProperty(field);
    if (property == null) {
      throw new IllegalArgumentException("The field " + field + " is not a property on the entity " + getEntityIntrinsicType().getRelativeName());
    }

    if (!(property instanceof IEntityPropInfoInternal)) {
      throw new IllegalArgumentException("The property " + field + " on the entity " + getEntityIntrinsicType().getRelativeName() + " is not an entity property, and isFieldChangedFromBasedOn can only be called with a property that represents a database column on the entity");
    }

    IEntityPropInfoInternal entityProperty = (IEntityPropInfoInternal)property;

    if (!entityProperty.isColumnInDb()) {
      throw new IllegalArgumentException("The property " + field + " on the entity " + getEntityIntrinsicType().getRelativeName() + " is not a column that's in the database, and isFieldChangedFromBasedOn can only be called with a property that represents a database column on the entity");
    }

    // We can only check for field changes if there is a basedOn bean - otherwise we know that nothing has changed
    if (getBasedOnId() != null && getChangeType() != null) {
      EffDated basedOn = getBasedOnUntyped();
      Object basedOnValue = basedOn.getFieldValue((IEntityPropInfoInternal) entityProperty, false);
      Object currentValue = this.getFieldValue((IEntityPropInfoInternal) entityProperty, false);

      return (!ObjectUtils.equals(basedOnValue, currentValue));
    } else {
      return false;
    }
  }

  @Override
  public EffDated getSliceUntyped(Date date) {
    return (EffDated) super.getSliceUntyped(date);    
  }

  /**
   * Extends the expiration date of this bean, but only if it is beyond the existing.
   * It splits the bean and sets the change type appropriately if the date is after.
   * @param newExp new expiration date
   */
  public void extendExpirationDate(Date newExp) {
    Date oldExp = getExpirationDate();
    // Only a later date extends; an equal or earlier one does nothing.
    if (newExp.after(oldExp)) {
      // Read before the dates change, because isTerminated depends on the current expiration.
      boolean wasRemoved = this.isTerminated();
      setExpirationDateInternal(newExp);
      // Example: window [0,60] extended to 100 first becomes [0,100], then the split at 60 leaves
      // preSplit as [0,60] and this bean as [60,100].
      EffDatedBeanProxy preSplit = (EffDatedBeanProxy) splitUntyped(oldExp);
      // If a terminated version now reaches its based-on expiration again with no field
      // differences, both halves lose their change type; if fields differ, the types stay as they
      // are; in every other case this bean is marked window.
      if (wasRemoved && getBasedOnUntyped().getExpirationDate().equals(newExp)) {
        if (getChangedFieldsFromBasedOn().isEmpty()) {
          this.setChangeType(null);
          preSplit.setChangeType(null);
        } 
      } else {
        this.setChangeType(EffDatedChangeType.TC_WINDOW.get());
      }
    }    
  }

  @Override
  public boolean alwaysReserveID() {
  	// True until initInBundle has filled the fixed id from the bean's id.
  	return getDataObject().getColumnValue(FIXEDID_DYNPROP.get(getEntityIntrinsicType())) == null;
  }
  
  @Override
  public boolean isTemporary() {
    // A bean with no id, a temporary id or no create time counts as temporary, and putInBundle
    // then leaves its window alone.
    return getId() == null || getId().isTemporary() || getCreateTime() == null;
  }
}
