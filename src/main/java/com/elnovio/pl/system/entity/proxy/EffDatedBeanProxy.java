package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedPublicMethods;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedInternalMethods;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.util.DateRange;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import typekey.EffDatedChangeType;

import static com.elnovio.pl.system.entity.proxy.ScalableUtil.adjustScalableColumn;
import static com.elnovio.pl.system.entity.proxy.ScalableUtil.subtract;
import static com.elnovio.pl.system.internal.InternalMethods.asBundleInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asEffDatedBaseInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asEffDatedBranchInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asEffDatedInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIArrayPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIColumnPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityTypeInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asILinkPropInfoInternal;
import static com.elnovio.pl.system.util.DateRange.allDatesBetween;
import static entity.EffDated.EFFECTIVEDATE_DYNPROP;
import static entity.EffDated.EXPIRATIONDATE_DYNPROP;
import static typekey.EffDatedChangeType.TC_MERGE;
import static typekey.EffDatedChangeType.TC_MERGE_BASE;
import static typekey.EffDatedChangeType.TC_SLICE;
import static typekey.EffDatedChangeType.TC_SLICE_MERGED;
import static typekey.EffDatedChangeType.TC_WINDOW;

public class EffDatedBeanProxy extends EffDatedBaseProxy implements EffDatedPublicMethods, EffDatedInternalMethods,
    UpdateCallback, InsertCallback {
  private boolean _doCascade = true;

  public EffDatedBeanProxy(EffDated owner) {
    super(owner);
  }

  protected EffDated getOwner() {
    return ((EffDated) super.getOwner());
  }

  @Override
  public void beforeInsert() {
    checkForOverlaps();
  }

  @Override
  public void beforeUpdate() {
    // Updates recheck overlaps only when a date changed. Inserts always check.
    if (isEffectiveWindowChanged()) {
      checkForOverlaps();
    }
  }

  private boolean isEffectiveWindowChanged() {
    return isFieldChanged(EFFECTIVEDATE_DYNPROP.get(getIntrinsicType()))
        || isFieldChanged(EXPIRATIONDATE_DYNPROP.get(getIntrinsicType()));
  }

  private void checkForOverlaps() {
    if (getVersionListUntyped().hasOverlaps()) {
      // The message lists the range of every version, so the overlapping pair can be found.
      String overlapMessage = "Effective ranges overlap for " + getIntrinsicType().getRelativeName() + " with " +
          "BranchID " + getBranchId() + " and with FixedID " + getFixedId() + ": " +
          getVersionListUntyped().getAllVersionsUntyped().stream().map(effDated -> allDatesBetween(effDated
              .getEffectiveDate(), effDated.getExpirationDate())
              .toString())
              .collect(Collectors.joining(", "));
      throw new IllegalArgumentException(overlapMessage);
    }
  }

  @Override
  public void putInBundle() {
    // Temporary beans skip the period clip.
    if (!isTemporary()) {
      EffDatedBranch branch = getBranchUntyped();
      if (asEffDatedBranchInternal(branch).wasPeriodChanged()) {
        // If the period changed, clip my window to the new period (preserving slices)
        setPeriodWindow(asEffDatedBranchInternal(branch).getOriginalPeriodRange());
      }
    }
  }

  @Override
  public boolean isPromoted() {
    return getBranchUnslicedUntyped().isPromoted();
  }

  @Override
  public Boolean isLocked() {
    return getBranchUnslicedUntyped().isLocked();
  }

  @Override
  public Key getFixedId() {
    return (Key) getRawFieldValue(getIntrinsicType().getFixedIdProperty());
  }

  @Override
  public EffDatedKey getEffDatedKey() {
    return new EffDatedKey(getBranchId(), getFixedId());
  }

  @Override
  public void initInBundle(Key id, Bundle bundle) {
    super.initInBundle(id, bundle);
    // A bean without a FixedID takes its own ID as the FixedID, and a permanent id is assigned.
    if (getFixedId() == null) {
      getDataObject().setColumnValue(FIXEDID_DYNPROP.get(getIntrinsicType()), getID());
      assignPermanentId(id);
    }
  }

  @Override
  public Date getEffectiveDate() {
    if (isAtPeriodStart()) {
      return getBranchUnslicedUntyped().getPeriodStart();
    } else {
      return (Date) getRawFieldValue(EFFECTIVEDATE_DYNPROP.get(getIntrinsicType()));
    }
  }

  @Override
  public Date getExpirationDate() {
    if (isAtPeriodEnd()) {
      return getBranchUnslicedUntyped().getPeriodEnd();
    } else {
      return (Date) getRawFieldValue(EXPIRATIONDATE_DYNPROP.get(getIntrinsicType()));
    }
  }

  private EffDatedBranch getBranchUnslicedUntyped() {
    // The bundle's copy of the branch is preferred. Otherwise a sliced branch is replaced by its
    // master so period dates are not slice-specific.
    EffDatedBranch branch = (EffDatedBranch) asBundleInternal(getBundle()).getBeanInBundle(getBranchId());
    if (branch == null) {
      branch = getBranchUntyped();
      if (branch.isSlice()) {
        branch = (EffDatedBranch) asEffDatedBranchInternal(branch).getMaster();
      }
    }
    return branch;
  }

  @Override
  public void handleChange(ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property,
                           Object oldValue) {
    if (java.util.Objects.equals(property, FIXEDID_DYNPROP.get(getIntrinsicType()))) {
      // Allowed changes are only setting the FixedID from null to a temporary key, or replacing a
      // temporary key with a permanent one. Any other change, including permanent to permanent,
      // throws.
      if ((oldValue != null || !getFixedId().isTemporary()) && (oldValue == null || !((Key) oldValue).isTemporary() || getFixedId().isTemporary())) {
        throw new IllegalArgumentException("Cannot change FixedID of an EffDated");
      }
    }
    super.handleChange(changeType, possibleStateChange, property, oldValue);
  }

  @Override
  public EffDated getUnslicedUntyped() {
    if (isSlice()) {
      return (EffDated) getMaster();
    } else {
      return getOwner();
    }
  }

  public EffDatedBranch getBranchUntyped() {
    return (EffDatedBranch) getFieldValue(getIntrinsicType().getBranchIdProperty());
  }

  public Key getBranchId() {
    return (Key) getRawFieldValue(getIntrinsicType().getBranchIdProperty());
  }

  @Override
  public EffDated getBasedOnUntyped() {
    return (EffDated) getBasedOnUntypedBase();
  }

  @Override
  protected boolean isEffectiveInternal(Date sliceDate) {
    return getEffectiveRange().includes(sliceDate);
  }

  public DateRange getEffectiveRange() {
    return allDatesBetween(getEffectiveDate(), getExpirationDate());
  }

  @Override
  public void setEffectiveDate(Date newEff) {
    setEffectiveWindow(getEffectiveRange(), newEff, getExpirationDate());
  }

  @Override
  public void setExpirationDate(Date newExp) {
    setEffectiveWindow(getEffectiveRange(), getEffectiveDate(), newExp);
  }

  @Override
  public void setEffectiveWindow(Date newEff, Date newExp) {
    setEffectiveWindow(getEffectiveRange(), newEff, newExp);
  }

  @Override
  public void setEffectiveWindow(DateRange oldEffRange, Date newEff, Date newExp) {
    setEffectiveWindow(oldEffRange, newEff, newExp, true, false);
  }

  @Override
  public void setEffectiveWindowInternal(Date newEff, Date newExp) {
    setEffectiveWindow(getEffectiveRange(), newEff, newExp, true, true);
  }

  @Override
  public void setEffectiveDateInternal(Date newEff) {
    setEffectiveDate(newEff, true, true);
  }

  @Override
  public void setExpirationDateInternal(Date newExp) {
    setExpirationDate(newExp, true, true);
  }

  private void setEffectiveDate(Date newEff, boolean adjustScalables, boolean internalChange) {
    setEffectiveWindow(getEffectiveRange(), newEff, getExpirationDate(), adjustScalables, internalChange);
  }

  private void setExpirationDate(Date newExp, boolean adjustScalables, boolean internalChange) {
    setEffectiveWindow(getEffectiveRange(), getEffectiveDate(), newExp, adjustScalables, internalChange);
  }

  private void setEffectiveWindow(DateRange oldEffRange, Date newEff, Date newExp, boolean adjustScalables,
                                  boolean internalChange) {
    DateRange periodRange = getPeriodRange();

    if (newEff == null) {
      throw new IllegalArgumentException("Can't set effective date to NULL");
    }
    if (newExp == null) {
      throw new IllegalArgumentException("Can't set expiration date to NULL");
    }
    // Both dates must lie within the period, inclusive of its start and end. An expiration equal
    // to the effective date is allowed and gives a zero-width window.
    if (newEff.before(periodRange.getStart()) || newEff.after(periodRange.getEnd())) {
      throw new UserDisplayableException(getBranchUntyped().getErrorMessageFactory()
          .getEffectiveDateMustBeBetweenStartAndEndMessage(getOwner(), newEff, newExp));
    }
    if (newExp.before(periodRange.getStart()) || newExp.after(periodRange.getEnd())) {
      throw new UserDisplayableException(getBranchUntyped().getErrorMessageFactory()
          .getExpirationDateMustBeBetweenStartAndEndMessage(getOwner(), newEff, newExp));
    }

    if (newExp.before(newEff)) {
      throw new UserDisplayableException(getBranchUntyped().getErrorMessageFactory()
          .getExpirationDateBeforeEffectiveDateMessage(getOwner(), newEff, newExp));
    }

    if (isSlice()) {
      if (!newEff.equals(oldEffRange.getStart())) {
        throw new IllegalArgumentException("Can't set effective date in slice mode");
      }
      // In slice mode the expiration date may only change on a bean added in this branch
      if (!newExp.equals(oldEffRange.getEnd())) {
        // Beans carried over from the basedOn may not change expiration in slice mode. Only beans
        // added in this branch may.
        if (isBasedOn()) {
          throw new IllegalArgumentException("Can't set expiration date in slice mode on a bean not added in this" +
              " branch");
        }
        if (newExp.equals(newEff)) {
          throw new IllegalArgumentException("Can't set expiration date to effective date in slice mode, call remove() " +
              "instead");
        }
        // The slice date must be strictly before the new expiration, so the bean is still
        // effective at the slice being edited.
        if (newExp.before(getSliceDate()) || newExp.equals(getSliceDate())) {
          throw new IllegalArgumentException("Must set expiration date after slice date");
        }
      }
    }

    // Scalables are adjusted from oldEffRange to the new range before the dates are written.
    // adjustScalableColumn needs both ranges.
    if (adjustScalables) {
      DateRange newEffRange = allDatesBetween(newEff, newExp);
      List<IColumnPropertyInfo> fields = getIntrinsicType().getTypeInfo_Entity().getCachedScalableFields();
      for (IColumnPropertyInfo scalableCol : fields) {
        Number oldValue = (Number) getRawFieldValue(scalableCol);
        Number newValue = adjustScalableColumn(getOwner(), scalableCol, oldValue, oldEffRange, newEffRange);
        setFieldValue(scalableCol, newValue);
      }
    }

    // Clear existing cached out-of-slice dates if needed
    clearOOSDateCacheIfNeeded(newEff, newExp);

    // Nulling both dates of a zero-width window would read back as the whole period, because
    // getEffectiveDate and getExpirationDate map a null to the period start and end. For example,
    // eff = exp = period start would become the full period.
    if (!newEff.equals(newExp)) {
      // Dates at the period start or end are stored as null; zero-width windows keep explicit dates
      if (newEff.equals(periodRange.getStart())) {
        newEff = null;
      }
      if (newExp.equals(periodRange.getEnd())) {
        newExp = null;
      }
    }

    // Make sure cache is cleared before values are set
    clearEffectiveCache();
    setFieldValue(EFFECTIVEDATE_DYNPROP.get(getIntrinsicType()), newEff, false, internalChange);
    setFieldValue(EXPIRATIONDATE_DYNPROP.get(getIntrinsicType()), newExp, false, internalChange);
  }

  /**
   * If the branch's period changes, we need to expand or shrink
   * this bean to fit the new period, if necessary.
   */
  public final void setPeriodWindow(DateRange oldPeriodRange) {
    DateRange newPeriodRange = getPeriodRange();

    // represents the effective window for the bean prior to this change
    Date oldEff = isAtPeriodStart() ? oldPeriodRange.getStart() : getEffectiveDate();
    Date oldExp = isAtPeriodEnd() ? oldPeriodRange.getEnd() : getExpirationDate();
    DateRange oldEffRange = allDatesBetween(oldEff, oldExp);
    boolean shrinkStart = newPeriodRange.getStart().after(oldEff);
    boolean shrinkEnd = newPeriodRange.getEnd().before(oldExp);
    // Only a bean stored at the period boundary (null date) grows with the period. A bean with an
    // explicit start date keeps that date when the period starts earlier.
    boolean expandStart = isAtPeriodStart() && newPeriodRange.getStart().before(oldPeriodRange.getStart());
    boolean expandEnd = isAtPeriodEnd() && newPeriodRange.getEnd().after(oldPeriodRange.getEnd());

    if (shrinkStart || shrinkEnd || expandStart || expandEnd) {
      Date newEff = shrinkStart || expandStart ? newPeriodRange.getStart() : oldEff;
      Date newExp = shrinkEnd || expandEnd ? newPeriodRange.getEnd() : oldExp;
      // Clamping keeps the window inside the new period. For example, if the window is Jan 15 to
      // Feb 1 and the new start is Mar 1, newEff becomes Mar 1 and newExp is raised to Mar 1. The
      // result is zero width and is removed below if deletable.
      if (newEff.after(newPeriodRange.getEnd())) {
        newEff = newPeriodRange.getEnd();
      }
      if (newExp.before(newPeriodRange.getStart())) {
        newExp = newPeriodRange.getStart();
      }

      setEffectiveWindow(oldEffRange, newEff, newExp, true, true);

      // deletableInternal may mark the previous version as a slice change as a side effect, so it
      // runs only after the window was made zero width.
      if (newEff.equals(newExp) && deletableInternal()) {
        // Changing the branch start or end date made this entity zero width.
        removeWithoutCascade();
      }
    }
  }

  /**
   * _doCascade is restored in finally, so an exception from remove() cannot leave later deletes
   * without cascading.
   */
  private void removeWithoutCascade() {
    // Remove this bean without cascading the delete to its children
    try {
      _doCascade = false;
      remove();
    } finally {
      _doCascade = true;
    }
  }

  private boolean isAtPeriodEnd() {
    return getRawFieldValue(getIntrinsicType().getExpirationDateProperty()) == null;
  }

  private boolean isAtPeriodStart() {
    return getRawFieldValue(getIntrinsicType().getEffDateProperty()) == null;
  }

  @Override
  public EffDated splitUntyped(Date splitDate) {
    if (isSlice()) {
      throw new IllegalArgumentException("Can't split a bean that is in slice mode");
    }
    if (!splitDate.equals(getEffectiveDate())) {
      if (!isEffective(splitDate)) {
        throw new IllegalArgumentException("Slice date not in range");
      }
      // A bean without a basedOn gets merge bases at its effective date and at the split date
      if (getBasedOnUntyped() == null) {
        createMergeBases(splitDate);
      }
      // clone the bean for the part before the split date
      EffDated preSplitMaster = cloneUntyped();

      // Set the expiration date of the clone to the split date
      asEffDatedInternal(preSplitMaster).setExpirationDateInternal(splitDate);

      // Set the effective date of the source bean to the split date,
      // but do not adjust scalables here; they are adjusted below from
      // the clone's values.
      setEffectiveDate(splitDate, false, true);

      // The original keeps what remains of each scalable column after the preSplitMaster's share
      List<IColumnPropertyInfo> fields = getIntrinsicType().getTypeInfo_Entity().getCachedScalableFields();
      for (IColumnPropertyInfo scalableCol : fields) {
        Number oldValue = (Number) getRawFieldValue(scalableCol);
        if (oldValue != null) {
          Number otherSplitValue = (Number) asEffDatedInternal(preSplitMaster)
              .getRawFieldValue(scalableCol);
          Number newValue = subtract(oldValue, otherSplitValue);

          // Set as an internal change without adjusting scalables again
          setFieldValue(scalableCol, newValue, false, true);
        }
      }


      // Add all the slices before the split date onto the preSplitMaster
      for (EffDatedBase slice : getSlices()) {
        if (asEffDatedBaseInternal(slice).getSliceDate().before(splitDate)) {
          asEffDatedInternal(preSplitMaster).addSlice(slice, asEffDatedBaseInternal(slice).getSliceDate());
        }
      }

      return preSplitMaster;
    }

    // Splitting at the effective date would give a zero-width clone, so this bean is returned
    // unchanged instead.
    return getOwner();
  }

  @Override
  public boolean isAutoSplit() {
    return getIntrinsicType().isAutoSplit();
  }

  @Override
  public EffDated cloneUntyped() {
    return cloneIntoBranch(getBranchUntyped());
  }

  @Override
  public EffDated cloneIntoBranch(EffDatedBranch branch) {
    EntityRow row = cloneRow();
    // keep the fixed id and the basedOn id
    row.setColumnValue(FIXEDID_DYNPROP.get(getIntrinsicType()), getFixedId());
    row.setColumnValue(BASEDONID_DYNPROP.get(getIntrinsicType()), getBasedOnId());

    // Point the branch and any links to the branch type at the target branch
    if (branch != getBranchUntyped()) {
      row.setColumnValue(BRANCHID_DYNPROP.get(getIntrinsicType()), branch.getID());
      Iterator<IEntityPropInfoInternal> i = getIntrinsicType().getDMFileProperties();
      while (i.hasNext()) {
        IEntityPropInfoInternal prop = i.next();
        // Any link whose target type is the branch type is re-pointed at the target branch, not
        // just BranchID.
        if (prop.isLink() && (prop.asLink().getFeatureType()).equals(branch.getIntrinsicType())) {
          row.setColumnValue(prop, branch.getID());
        }
      }
    }

    return (EffDated) createNewBeanFromData(row, branch.getBundle(), false);
  }

  @Override
  public Date getEditEffectiveDate() {
    return getBranchUnslicedUntyped().getEditEffectiveDate();
  }

  protected List<KeyableBean> getChildrenForCascadeDelete(IArrayPropInfoInternal array) {
    if (array.isEffDated()) {
      // Need to find all the children of this bean that are effective during this period,
      // and not just window changes but even slices.
      Date expDate = getExpirationDate();
      Date origExpDate = (Date) getOriginalValue(EXPIRATIONDATE_DYNPROP.get(getIntrinsicType()));
      // A null original expiration means the bean ran to the period end.
      if (origExpDate == null) {
        origExpDate = getPeriodRange().getEnd();
      }
      List<KeyableBean> beans = new ArrayList<>();

      // Children to delete are every version effective at the new expiration (taken as its slice
      // there), plus versions starting after it and ending at or before the original expiration.
      List<EffDatedVersionList> vls = getVersionListUntyped().getArray(array);
      for (EffDatedVersionList vl : vls) {
        List<EffDated> allVersions = vl.getAllVersionsUntyped();
        for (EffDated version : allVersions) {
          if (version.isEffective(expDate)) {
            // Add the slice of every version effective at the expiration date
            version = (EffDated) version.getSliceUntyped(expDate);
            beans.add(version);
          } else if (version.getEffectiveDate().after(expDate) &&
              (version.getExpirationDate().before(origExpDate) ||
                  version.getExpirationDate().equals(origExpDate))) {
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

  @Override
  public void mergeForwardFieldValue(IPropertyInfo property, Object newValue) {
    // Merging forward is allowed only when not sliced, or when sliced at the effective date.
    if (isSlice() && !getSliceDate().equals(getEffectiveDate())) {
      throw new IllegalArgumentException("Cannot merge forward in slice mode that isn't effective date");
    }

    EffDatedChangeType originalChangeType = getOwner().getChangeType();
    if (property instanceof IEntityPropertyInfo) {
      // This is set as an internal change, so updateChangeTypeAfterChange does not run. The change
      // type is set explicitly below instead.
      setFieldValue((IEntityPropertyInfo) property, newValue, false, true);
    } else {
      property.getAccessor().setValue(getOwner(), newValue);
    }

    // Window changes and merge bases keep their type. Only unchanged or slice-changed beans become
    // merges.
    if (originalChangeType == null || TC_SLICE.equals(originalChangeType)) {
      // Mark that we merged something
      asEffDatedInternal(getOwner()).setChangeType(TC_MERGE);
    }
  }

  @Override
  protected boolean convertToFastCompareDate(IEntityPropertyInfo property) {
    // Only the two window dates are compared in fast date form.
    return property == EFFECTIVEDATE_DYNPROP.get(getIntrinsicType()) ||
        property == EXPIRATIONDATE_DYNPROP.get(getIntrinsicType());
  }

  @Override
  protected boolean setDataFieldValue(IEntityPropertyInfo property, Object newValue, boolean internalChange) {
    boolean valueChanged = super.setDataFieldValue(property, newValue, internalChange);
    // External changes to user-defined fields, or to the effective and expiration dates, update
    // the change type. Other platform-defined fields and internal changes leave it alone.
    if (valueChanged && !internalChange &&
        (!asIEntityPropInfoInternal(property).isGWDefinedField() ||
            java.util.Objects.equals(property, EFFECTIVEDATE_DYNPROP.get(getIntrinsicType())) ||
            java.util.Objects.equals(property, EXPIRATIONDATE_DYNPROP.get(getIntrinsicType())))) {
      // An internal change should not result in a bean being marked as sliced
      updateChangeTypeAfterChange();
    }
    return valueChanged;
  }

  @Override
  protected boolean setFieldValuesFromMonetaryAmount(IMonetaryAmountPropertyInfoInternal mapi, Object value) {
    boolean retVal = super.setFieldValuesFromMonetaryAmount(mapi, value);
    if (retVal) {
      updateChangeTypeAfterChange();
    }
    return retVal;
  }

  @Override
  public void changeEdgeForeignKey(IEdgeLinkPropertyInfo edgeProp, Key newId) {
    super.changeEdgeForeignKey(edgeProp, newId);
    copyRowOnWrite();  // this bean's edge table was modified
    updateChangeTypeAfterChange();
  }

  @Override
  public void changeNonDefaultLocaleValue(IAssociativeArrayPropertyInfo localizedProperty, Object value) {
    super.changeNonDefaultLocaleValue(localizedProperty, value);
    copyRowOnWrite();
    updateChangeTypeAfterChange();
  }

  // All external changes update the change type: a slice change in slice mode, a window change otherwise.
  private void updateChangeTypeAfterChange() {
    // A change to an unchanged, merged or merged-slice bean in slice mode makes it a slice change again.
    if (isSlice()) {
      if (getOwner().getChangeType() == null || getOwner().getChangeType().equals(TC_MERGE) || getOwner()
          .getChangeType().equals(TC_SLICE_MERGED)) {
        asEffDatedInternal(getOwner()).setChangeType(TC_SLICE);
      }
    } else {
      asEffDatedInternal(getOwner()).setChangeType(TC_WINDOW);
    }
  }

  @Override
  public void copyRowOnWrite() {

    // If we are sliced, then split before modifying, otherwise we would just be modifying
    // the base tier and the change would carry forward to everything in front of the current
    // slice.
    if (isSlice() && !getEffectiveDate().equals(getSliceDate()) && isAutoSplit()) {
      asEffDatedInternal((EffDated) getMaster()).splitUntyped(getSliceDate());
    }
    super.copyRowOnWrite();
  }

  @Override
  protected void resetFieldsOnClone(EntityRow row) {
    super.resetFieldsOnClone(row);
    // Reset the Fixed ID so that the new row is assigned a new one
    row.setColumnValue(FIXEDID_DYNPROP.get(row.getType()), null);
    // A clone taken in slice mode starts at the slice date, runs to the period end (null
    // expiration) and is marked as a slice change.
    if (isSlice()) {
      row.setColumnValue(EFFECTIVEDATE_DYNPROP.get(row.getType()), getSliceDate());
      row.setColumnValue(EXPIRATIONDATE_DYNPROP.get(row.getType()), null);
      row.setColumnValue(EffDated.CHANGETYPE_DYNPROP.get(row.getType()), TC_SLICE);
    }
  }

  public KeyableBean overrideBundleRemove(Bundle bundle) {
    // Removing in slice mode ends the master at the slice date rather than deleting the slice row.
    // The master is deleted only if that leaves it zero width and deletable, that is, when the
    // slice date equals its effective date.
    if (isSlice()) {
      EffDated master = (EffDated) getMaster();
      //  make sure to add the master to the bundle
      master = bundle.add(master);
      asEffDatedInternal(master).setExpirationDateInternal(getSliceDate());
      asEffDatedInternal(master).setChangeType(TC_SLICE);
      if (asEffDatedInternal(master).deletableInternal()) {
        bundle.delete(master);
      } else {
        // otherwise, removed() will schedule the row to be marked as deleted in the db
        removed();
      }
      return master;
    } else {
      // In window mode only zero-width beans that pass deletableInternal can be removed.
      if (deletableInternal()) {
        return super.overrideBundleRemove(bundle);
      } else {
        throw new IllegalArgumentException("Cannot remove a bean in window mode");
      }
    }
  }


  public List<KeyableBean> cascadeDelete() {
    if (isSlice()) {
      return asEffDatedInternal((EffDated) getMaster()).cascadeDelete();
    } else if (_doCascade) {
      List<KeyableBean> deleted = super.cascadeDelete();
      // If we are a slice change and we were just deleted, then we also need to
      // delete any future versions of the bean.
      if (TC_SLICE.equals(getOwner().getChangeType())) {
        List<EffDated> futureVersions = getFutureVersions();
        for (EffDated futureVersion : futureVersions) {
          // as long as they aren't already marked for delete.
          if (!asBundleInternal(getBundle()).isForDelete(futureVersion.getID())) {
            // Zero width them
            if (!asEffDatedInternal(futureVersion).isZeroWidth()) {
              futureVersion.setExpirationDate(futureVersion.getEffectiveDate());
            }
            // Mark them as slices
            asEffDatedInternal(futureVersion).setChangeType(TC_SLICE);
            // Remove them without checking deletableInternal
            futureVersion.remove();

            deleted.add(futureVersion);
          }
        }
      }
      return deleted;
    } else {
      // Do nothing else on a delete
      return Collections.emptyList();
    }
  }

  public boolean deletableInternal() {
    // Only zero-width beans are deletable. Beans added in this branch that are not merge bases can
    // always go. Window changes and merge bases never can. Slice changes can only when a previous
    // version exists.
    if (isZeroWidth()) {
      EffDatedChangeType changeType = getOwner().getChangeType();
      if (!isBasedOn() && !TC_MERGE_BASE.equals(changeType)) {
        return true;
      } else {
        if (TC_WINDOW.equals(changeType)) {
          return false;
        } else if (TC_SLICE.equals(changeType)) {
          List<EffDated> versions = getPreviousVersions();
          if (versions.isEmpty()) {
            // No previous version
            return false;
          }
          // Only allow removal of slices if a previous version exists, and mark that
          // version as a slice change if it is unchanged.
          EffDated prev = versions.get(versions.size() - 1);
          // Calling this may change the previous version's change type from null to slice, so it
          // is not a pure query.
          if (prev.getChangeType() == null) {
            asEffDatedInternal(prev).setChangeType(TC_SLICE);
          }
          return true;
        } else {
          // All other change types can't be removed
          return false;
        }
      }
    } else {
      return false;
    }
  }

  @Override
  protected Key getIdToSetForChildForeignKeyToContainer(IArrayPropertyInfo array) {
    // Effectivity-dated arrays and links store the FixedID, which clones keep, so one key refers
    // to every version of the bean.
    if (asIArrayPropInfoInternal(array).isEffDated()) {
      return getFixedId();
    } else {
      return super.getIdToSetForChildForeignKeyToContainer(array);
    }
  }

  @Override
  public Key getIdToSetForForeignKey(ILinkPropertyInfo link) {
    if (asILinkPropInfoInternal(link).isEffDated()) {
      return getFixedId();
    } else {
      return super.getIdToSetForForeignKey(link);
    }
  }

  /**
   * Slices traverse at the slice date. Zero-width beans traverse at their single date. Other beans
   * traverse just before expiration.
   */
  public Date getTraversalDate() {
    if (isSlice()) {
      return getSliceDate();
    } else if (isZeroWidth()) {
      return getExpirationDate();
    } else {
      // One second before the expiration date, so the bean is still effective at that date
      return getTraversalDate(getExpirationDate());
    }
  }

  /**
   * This subtracts one second. For example, 12:00:00 becomes 11:59:59. A null date throws
   * NullPointerException.
   */
  public static Date getTraversalDate(Date date) {
    return new Date(date.getTime() - 1000);
  }

  private DateRange getPeriodRange() {
    return asEffDatedBranchInternal(getBranchUnslicedUntyped()).getPeriodRange();
  }

  @Override
  public Set<IPropertyInfo> getChangedFieldsFromBasedOn() {
    return getChangedFields(getBasedOnUntyped());
  }

  @Override
  public Set<IPropertyInfo> getChangedFields(EffDated basedOn) {
    // Properties are ordered by owner type name and then property name. This gives a stable order,
    // and two properties sharing both names count once.
    Set<IPropertyInfo> changedFields =
        new TreeSet<>(Comparator.comparing((IPropertyInfo o) -> o.getOwnersType().getRelativeName())
            .thenComparing((Function<IPropertyInfo, String>) IFeatureInfo::getName));
    Iterator<IEntityPropertyInfo> it = getIntrinsicType().getEntityProperties();
    while (it.hasNext()) {
      IEntityPropInfoInternal prop = asIEntityPropInfoInternal(it.next());
      if (!prop.isArray() && !(prop.isLink() && prop.asLink().isOneToOneLink()) &&
          // Exclude some special fields that will always be different in a bean added in the branch
          !prop.isGWDefinedField() &&
          // Similarly, exclude links to the branch, since those will always be different too
          !(prop.isLink() &&
              asIEntityTypeInternal((IEntityType) prop.asLink().getFeatureType())
                  .equals(getBranchId().getType()))) {

        // First check the primary property
        Object newValue = getFieldValue(prop, false);
        Object oldValue = asEffDatedInternal(basedOn).getRawFieldValue(prop);
        if (!java.util.Objects.equals(newValue, oldValue)) {
          changedFields.add(prop);
        }
        // Now check the other locale columns.
        if (prop instanceof IColumnPropertyInfo) {
          IColumnPropInfoInternal column = asIColumnPropInfoInternal((IColumnPropertyInfo) prop);
          if (column.hasLocalization()) {
            for (GWLanguage language : MetadataDependencies.getLocaleFactory().getAllLanguages()) {
              IQueryablePropertyInfo localizedProperty = column.getPropertyForLocale(language);
              // The localized column that is the primary property was already compared above, so
              // it is skipped here.
              if (!localizedProperty.equals(prop)) {
                newValue = localizedProperty.getAccessor().getValue(getOwner());
                oldValue = localizedProperty.getAccessor().getValue(basedOn);
                if (!java.util.Objects.equals(newValue, oldValue)) {
                  changedFields.add(localizedProperty);
                }
              }
            }
          }
        }
      }
    }
    return changedFields;
  }


  /**
   * @return true if this bean has any versions in the future.
   */
  public boolean hasFutureVersions() {
    // The period-end test short-circuits, so no version list is built for beans that run to the
    // period end.
    return getExpirationDate().before(getBranchUnslicedUntyped().getPeriodEnd()) &&
        !getFutureVersions().isEmpty();
  }

  /**
   * @return the future versions of this bean, excluding merge bases.
   */
  public List<EffDated> getFutureVersions() {
    // Only versions with an effective date strictly after this one's are returned, and merge bases
    // are excluded.
    return ((EffDatedVersionListImpl) getVersionListUntyped())
        .getAllVersionsStream(false)
        // Return only the versioned beans in the future
        .filter(version -> !version.getEffectiveDate().equals(getEffectiveDate()) &&
            !version.getEffectiveDate().before(getEffectiveDate()) && !(TC_MERGE_BASE.equals(version.getChangeType())))
        .collect(Collectors.toList());
  }

  /**
   * @return true if this bean has any versions in the past.
   */
  public boolean hasPreviousVersions() {
    return getEffectiveDate().after(getBranchUnslicedUntyped().getPeriodStart()) &&
        !getPreviousVersions().isEmpty();
  }

  /**
   * @return the versions of this bean in the past, excluding merge bases.
   */
  public List<EffDated> getPreviousVersions() {
    // Only versions with an effective date strictly before this one's are returned, and merge
    // bases are excluded.
    return ((EffDatedVersionListImpl) getVersionListUntyped())
        .getAllVersionsStream(false)
        // Return only the versioned beans in the past
        .filter(version -> !version.getEffectiveDate().equals(getEffectiveDate()) &&
            !version.getEffectiveDate().after(getEffectiveDate()) && !(TC_MERGE_BASE.equals(version.getChangeType())))
        .collect(Collectors.toList());
  }

  @Override
  public void markAsMerged() {
    asEffDatedInternal(getOwner()).setChangeType(TC_SLICE_MERGED);
  }

  /**
   * We are considered terminated if we are changed as a slice, have no future versions, and
   * expire before the expiration date of the based-on's last version (capped at the period end).
   */

  public boolean isTerminated() {
    // Only slice changes without later versions can count as terminated.
    if (isSliceChange() && !hasFutureVersions()) {
      Date prevExpDate;
      if (getBranchUntyped().isNewPeriod()) {
        if (asEffDatedBranchInternal(getBranchUntyped()).isNewPeriodWithHistory()) {
          // Use the expiration of the based-on's last version, or this period's end if that
          // version ran to the previous period's end or past this period's end

          prevExpDate = ((EffDatedVersionListImpl) getBasedOnUntyped()
              .getVersionListUntyped())
              .getLastVersion(false).getExpirationDate();
          if (prevExpDate.equals(asEffDatedBranchInternal(getBranchUnslicedUntyped()).getBasedOnUntyped()
              .getPeriodEnd()) || prevExpDate.after(getBranchUnslicedUntyped().getPeriodEnd())) {
            prevExpDate = getBranchUnslicedUntyped().getPeriodEnd();
          }
        } else {
          prevExpDate = getBranchUnslicedUntyped().getPeriodEnd();
        }
      } else {
        // Existing periods compare against the basedOn's last version, capped at this period's
        // end.
        prevExpDate = ((EffDatedVersionListImpl) getBasedOnUntyped().getVersionListUntyped())
            .getLastVersion(false).getExpirationDate();
        // If the previous branch ends after the current branch ends, then treat window as if
        // it ends at current branches end date
        if (prevExpDate.after(getBranchUnslicedUntyped().getPeriodEnd())) {
          prevExpDate = getBranchUnslicedUntyped().getPeriodEnd();
        }
      }
      return getExpirationDate().before(prevExpDate);
    }
    return false;
  }


  public boolean isZeroWidth() {
    return getExpirationDate().equals(getEffectiveDate());
  }

  /**
   * Used for checking if this repr of the bean is part of a slice change in the branch.
   */
  public boolean isSliceChange() {
    return TC_SLICE.equals(getOwner().getChangeType()) || TC_SLICE_MERGED.equals(getOwner().getChangeType());
  }


  /**
   * Whether this is a window change whose based-on starts and ends after this bean.
   */
  public boolean isSliceAddedBeforeBasedOn() {
    return TC_WINDOW.equals(getOwner().getChangeType()) && getBasedOnUntyped() != null
        && getBasedOnUntyped().getEffectiveDate().after(getEffectiveDate()) &&
        getBasedOnUntyped().getExpirationDate().after(getExpirationDate());
  }

  /**
   * Returns true if this bean has a basedOn and a change type and the given field differs from the basedOn.
   * Returns false otherwise. If the field passed in does not correspond to a database column property on
   * the bean, an IllegalArgumentException is thrown.
   *
   * @param field the name of the field to check for a change from the basedOn
   */

  public boolean isFieldChangedFromBasedOn(String field) {
    if (field == null) {
      throw new IllegalArgumentException("Cannot pass a null field to isFieldChangedFromBasedOn");
    }
    IQueryablePropertyInfo property = getIntrinsicType().getTypeInfo_Entity().getProperty(field);
    if (property == null) {
      throw new IllegalArgumentException("The field " + field + " is not a property on the entity " + getIntrinsicType().getRelativeName());
    }
    if (!(property instanceof IEntityPropertyInfo)) {
      throw new IllegalArgumentException("The property " + field + " on the entity " + getIntrinsicType().getRelativeName() + " is not an entity property, and isFieldChangedFromBasedOn can only be called with a property that represents a database column on the entity");
    }
    IEntityPropInfoInternal entityProperty = asIEntityPropInfoInternal((IEntityPropertyInfo) property);
    // Monetary amount properties are accepted even though they are not a single database column.
    if (!entityProperty.isColumnInDb() && !(entityProperty instanceof IMonetaryAmountPropertyInfo)) {
      throw new IllegalArgumentException("The property " + field + " on the entity " + getIntrinsicType().getRelativeName() + " is not a column that's in the database, and isFieldChangedFromBasedOn can only be called with a property that represents a database column on the entity");
    }
    // Without a basedOn id or a change type, the field is reported unchanged without comparing
    // values.
    if (getBasedOnId() != null && getOwner().getChangeType() != null) {
      EffDated basedOn = getBasedOnUntyped();
      Object basedOnValue = asEffDatedInternal(basedOn).getRawFieldValue(entityProperty);
      Object currentValue = getFieldValue(entityProperty, false);
      return !java.util.Objects.equals(basedOnValue, currentValue);
    }
    return false;
  }

  @Override
  public EffDated getSliceUntyped(Date date) {
    return (EffDated) super.getSliceUntyped(date);
  }

  /**
   * @param newExp new corresponding expDate of the previous effective range
   * Expands the expirationDate up to the newExp, creating preSplitVersion
   * and adjusting the changetypes for the preSplitVersion and current version
   */
  @Override
  public void extendExpirationDate(Date newExp) {
    Date oldExp = getExpirationDate();
    if (newExp.after(oldExp)) {
      // before we extend the expiration date, we make note if we were terminated or not.
      boolean wasRemoved = isTerminated();
      setExpirationDateInternal(newExp);
      // hold the preSplitVersion as a version of the to be re-extended bean
      EffDated preSplit = splitUntyped(oldExp);
      // The window change type is kept unless the bean was terminated and is being restored to
      // exactly the basedOn's expiration. If fields still differ in that case, the existing change
      // type is left unchanged.
      if (!wasRemoved || !getBasedOnUntyped().getExpirationDate().equals(newExp)) {
        asEffDatedInternal(getOwner()).setChangeType(TC_WINDOW);
      } else if (getChangedFieldsFromBasedOn().isEmpty()) {
        // Nothing differs from the basedOn, so both versions are unchanged
        asEffDatedInternal(getOwner()).setChangeType(null);
        asEffDatedInternal(preSplit).setChangeType(null);
      }
    }
  }

  public boolean alwaysReserveID() {
    /*
     *reserve the fixed key if and only if the fixed id is not set.
     */
    return getDataObject().getColumnValue(FIXEDID_DYNPROP.get(getIntrinsicType())) == null;
  }

  public boolean isTemporary() {
    // A bean counts as temporary with no ID, a temporary ID, or no create time.
    return getID() == null || getID().isTemporary() || getOwner().getCreateTime() == null;
  }

  @Override
  public boolean hasMergeBase() {
    return hasMergeBase(getEffectiveDate());
  }

  public boolean hasMergeBase(Date asOfDate) {
    return ((EffDatedVersionListImpl) getVersionListUntyped())
        .getAllVersionsStream(false)
        .anyMatch(effDated -> TC_MERGE_BASE.equals(effDated.getChangeType()) && asOfDate.equals(effDated.getEffectiveDate()));
  }

  @Override
  protected void clearEffectiveCache() {
    super.clearEffectiveCache();
  }

  public void refreshDataObject(EntityRow row) {
    super.refreshDataObject(row);
    // Clear existing cached out-of-slice dates, which might be out of date
    // now that the data object has changed.
    clearOOSDateCacheIfNeeded(getEffectiveDate(), getExpirationDate());
  }

  private void clearOOSDateCacheIfNeeded(Date newEff, Date newExp) {
    // There is nothing to clear for a bean outside a bundle.
    if (getBundle() != null) {
      asEffDatedBranchInternal(getBranchUntyped()).clearOOSDateCacheIfNeeded(newEff, newExp);
    }
  }

  protected Date getVersionEffectiveDate() {
    return getEffectiveDate();
  }

  private void createMergeBases(Date splitDate) {
    if (!hasMergeBase()) {
      createMergeBase(getEffectiveDate());
    }
    // A merge base is created only at dates that have none, so repeated splits do not add
    // duplicates.
    if (!hasMergeBase(splitDate)) {
      createMergeBase(splitDate);
    }
  }

  private void createMergeBase(Date effectiveDate) {
    EffDated clonedMaster = cloneUntyped();
    // A merge base is a zero-width clone at the given date, marked by its change type.
    asEffDatedInternal(clonedMaster).setEffectiveWindowInternal(effectiveDate, effectiveDate);
    asEffDatedInternal(clonedMaster).setChangeType(TC_MERGE_BASE);
  }
}
