/*
 * Describes a change to one property of one bean, next to the version it was based on. It decides
 * whether the change is a slice edit or an edit of the whole version. It copies the value to the
 * matching version in another branch, splitting that version when needed. For out-of-sequence
 * edits, where later versions exist, it finds the later versions whose value conflicts and merges
 * the new value forward into them. All reads and writes go through getPropertyValue and setField.
 * These use the entity field API for entity properties and the property accessor for anything
 * else.
 */
package gw.api.diff;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.tl.EffDatedChangeType;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedBranchProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl;
import com.elnovio.pl.system.entity.proxy.ScalableUtil;
import com.elnovio.pl.system.util.DateRange;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Represents the change to a property on a single entity instance.
 */
@PublishInGosu
public class DiffProperty extends DiffItem {

  private IPropertyInfo _property;
  /**
   * May be null when the two-argument constructor is used.
   */
  private KeyableBean _basedOn;

  @Scriptable( ScriptabilityModifier.ALL )
  public DiffProperty(KeyableBean bean, KeyableBean basedOn, IPropertyInfo property) {
    super(bean);
    _property = property;
    _basedOn = basedOn;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public DiffProperty(KeyableBean bean, IPropertyInfo property) {
    this(bean, null, property);
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public DiffProperty(EffDated bean, IPropertyInfo field) {
    // The based-on version comes from the eff-dated bean itself.
    this(bean, bean.getBasedOnUntyped(), field);
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isSliceEdit() {
    if (! isEffDated()) {
      return false;
    }
    // A slice edit needs a slice change whose effective date equals the branch's edit effective
    // date.
    if (((EffDatedBeanProxy) getEffDatedBean()).isSliceChange() && getEffDatedBean().getEffectiveDate().equals(getEditEffectiveDate())) {
      // For scalable columns, ScalableUtil recomputes from the based-on value the value the split
      // alone would produce. The change counts as a slice edit only if the new value differs from
      // that.
      if (isScalable()) {
        Number newValue = (Number) getPropertyValue(getEffDatedBean());
        Number oldValue = (Number) getPropertyValue(getBasedOn());

        Number expectedNewValue = ScalableUtil.subtract(oldValue,ScalableUtil.adjustScalableColumn(getEffDatedBean(), getPropertyInfo(), oldValue, ((EffDatedBeanProxy) getBasedOn()).getEffectiveRange(), DateRange.allDatesBetween(((EffDatedBeanProxy) getBasedOn()).getEffectiveDate(), getEffDatedBean().getEffectiveDate())));
        return !Objects.equal(newValue, expectedNewValue);

      } else {
        // Any non-scalable slice change at the edit date counts as a slice edit.
        return true;
      }
    } else {
      return false;
    }
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public IPropertyInfo getPropertyInfo() {
    return _property;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public KeyableBean getBasedOn() {
    return _basedOn;
  }

  public boolean canApplyDiffToBranch(EffDatedBranch applyTo) {
    if (! isEffDated()) {
      return false ;
    }
    if (isMergeChange()) {
      return false ;
    }
    // No version at the effective date in the target branch means there is nothing to update.
    EffDatedBeanProxy newVersion = (EffDatedBeanProxy) getSliceAtEffectiveDate(applyTo);
    if (newVersion == null) {
      return false;
    }
    if (isSliceEdit()) {
      return true;
    }
    if (isFuturePeriod(applyTo)) {
      return true;
    }
    if (applyTo.isNewPeriod()) {
      return true;
    }
    // Otherwise the target version must cover exactly the same effective range as this bean.
    return isEffectiveRangeEqual(newVersion);
  }

  public void applyDiffToBranch(EffDatedBranch applyTo) {
    if (! isEffDated()) {
      throw new IllegalArgumentException("Can't apply merge change");
    }
    if (isMergeChange()) {
      throw new IllegalArgumentException("Can't apply merge change");
    }
    EffDatedBeanProxy newVersion = (EffDatedBeanProxy) getSliceAtEffectiveDate(applyTo);
    if (newVersion != null) {
      // Slice edits write to the slice; other edits write to the unsliced version.
      if (isSliceEdit()) {
        applySliceEdit(applyTo, newVersion);
      } else {
        applyNonSliceEdit(applyTo, newVersion);
      }
    } else {
      throw new IllegalArgumentException("Can't apply because bean not in branch?");
    }
  }

  public boolean isMergeChange() {
    if (! this.isEffDated()) {
      return false;
    }
    return EffDatedChangeType.TC_MERGE.get().equals(getEffDatedBean().getChangeType());
  }

  public boolean isOOSChange() {
    if (! isSliceEdit()) {
      return false;
    }
    // The original change type is read, not the current one. A bean that started as SLICE_MERGED
    // has already been merged, so it is not out of sequence.
    EffDatedChangeType changeType = (EffDatedChangeType) getEffDatedBean().getOriginalValue(EffDated.CHANGETYPE_DYNPROP.get(getEffDatedBean().getEntityIntrinsicType()));
    if (EffDatedChangeType.TC_SLICE_MERGED.get().equals(changeType)) {
      return false;
    } else {
      // An out-of-sequence change is a slice edit that has later versions.
      return ((EffDatedBeanProxy) getEffDatedBean()).hasFutureVersions();
    }
  }

  public boolean isOOSConflict() {
    // Scalable properties are never reported as conflicts.
    if (isScalable()) {
      return false;
    }
    if (isOOSChange()) {
      EffDatedBeanProxy bean = (EffDatedBeanProxy) getEffDatedBean();

      for (EffDated futureVersion : bean.getFutureVersions()) {
        if (isOOSConflict(futureVersion)) {
          return true;
        }
      }
    }
    return false;
  }

  @Scriptable
  public boolean canMergeOOSChange() {
    // Scalable properties cannot be merged forward.
    return super.canMergeOOSChange() && !isScalable();
  }

  public void mergeOOSChange() {
    mergeOOSChange(false);
  }

  public void mergeOOSChangeToFirstConflict() {
    mergeOOSChange(true);
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public List<EffDated> getOOSConflictingVersions() {
    // Collects every conflicting later version, where isOOSConflict stops at the first. It does
    // not check isOOSChange.
    List<EffDated> futureConflicts = new ArrayList<EffDated>();
    EffDatedBeanProxy bean = (EffDatedBeanProxy) getEffDatedBean();

    for (EffDated futureVersion : bean.getFutureVersions()) {
      if (isOOSConflict(futureVersion)) {
        futureConflicts.add(futureVersion);
      }
    }
    return futureConflicts;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The parent check already compares class and bean.
    if (!super.equals(o)) return false;

    DiffProperty that = (DiffProperty) o;

    // Objects.equal is null-safe here, since _basedOn may be null.
    if (!Objects.equal(_basedOn, that._basedOn)) return false;
    if (!_property.equals(that._property)) return false;

    return true;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public int hashCode() {
    int result = super.hashCode();
    // Combines the same fields that equals compares, so equal diffs hash the same.
    result = 31 * result + _property.hashCode();
    result = 31 * result + (_basedOn == null ? 0 : _basedOn.hashCode());
    return result;
  }

  private void applySliceEdit(EffDatedBranch applyTo, EffDatedBeanProxy newVersion) {
    // In a future period only a change still in force at the period end, or carried to the end by
    // a merge, is copied. A change in the middle of the period is dropped.
    if (isFuturePeriod(applyTo)) {
      if (isEffectiveAtEnd() || isOOSChangeMergedToEnd()) {
        setField(newVersion);
      } // else : the change is in the middle of the transaction period, ignore
    } else {
      setField(newVersion);
    }
  }

  private boolean isOOSChangeMergedToEnd() {
    // Applies only to a slice-merged bean that still has later versions.
    if (EffDatedChangeType.TC_SLICE_MERGED.get().equals(getEffDatedBean().getChangeType()) &&
        ((EffDatedBeanProxy)getEffDatedBean()).hasFutureVersions()) {
      EffDated lastVersion = ((EffDatedVersionListImpl) getEffDatedBean().getVersionList()).getLastVersion(false);
      // The last version must be in force at the end and be a merge; if it holds the same value,
      // the change reached the end.
      if (isEffectiveAtEnd(lastVersion) && (EffDatedChangeType.TC_MERGE.get().equals(lastVersion.getChangeType()))) {
        Object changedBeanValue = getPropertyValue(getEffDatedBean());
        Object lastVersionBeanValue = getPropertyValue(lastVersion);
        if (ObjectUtils.equals(changedBeanValue, lastVersionBeanValue)) {
          return true; // value carried through to the last merged version
        }
      }
    }
    return false;
  }

  private void applyNonSliceEdit(EffDatedBranch applyTo, EffDatedBeanProxy newVersion) {
    newVersion = (EffDatedBeanProxy) newVersion.getUnslicedUntyped();  // apply to the full bean version, not the slice
    if (isFuturePeriod(applyTo)) {
      if (isEffectiveAtEnd()) {
        setField(newVersion);
      } // else : the change is in the middle of the transaction period, ignore
    } else if (applyTo.isNewPeriod()) {
      // A new period needs an unsplit target version covering the whole period. It is split at
      // this bean's effective date, and split again at the expiration date when that differs. The
      // result of the second split is the version written.
      if (! isEffectiveRangeEqualPeriodRange(newVersion)) {
        throw new IllegalArgumentException("Can't apply because bean already split?");
      }
      newVersion.splitUntyped(getEffDatedBean().getEffectiveDate());
      if (! getEffDatedBean().getExpirationDate().equals(newVersion.getExpirationDate())) {
        newVersion = (EffDatedBeanProxy) newVersion.splitUntyped(getEffDatedBean().getExpirationDate());
      }
      setField(newVersion);
    } else {
      // In an existing period the effective ranges must match exactly, otherwise this throws.
      if (! isEffectiveRangeEqual(newVersion)) {
        throw new IllegalArgumentException("Can't apply because effective dates don't match?");
      }
      setField(newVersion);
    }

  }

  private void setField(KeyableBean newVersion) {
    IPropertyInfo property = getPropertyInfo();
    // The value comes from this diff's bean and is written onto the target version.
    Object newValue = getPropertyValue(getBean());

    if (property instanceof IEntityPropertyInfo) {
      newVersion.setFieldValue((IEntityPropertyInfo) property, newValue);
    } else {
      property.getAccessor().setValue(newVersion, newValue);
    }
  }

  private boolean isOOSConflict(EffDated futureVersion) {
    EffDatedBeanProxy bean = (EffDatedBeanProxy) getEffDatedBean();

    Object futureValue = getPropertyValue(futureVersion);
    Object changedBeanValue = getPropertyValue(bean);
    Object basedOnValue = getPropertyValue(bean.getBasedOnUntyped());

    // A conflict means the later value differs from both the new and the based-on value. With
    // based-on 5 and new 7, a later 9 conflicts, while a later 5 or 7 does not.
    return ! ObjectUtils.equals(changedBeanValue, futureValue) && ! ObjectUtils.equals(basedOnValue, futureValue);
  }

  private void mergeOOSChange(boolean toFirstConflict) {
    if (! canMergeOOSChange()) {
      throw new IllegalArgumentException("Can only merge OOS change");
    }
    // Stopping early only matters when there is a conflict; otherwise every later version is
    // updated.
    toFirstConflict = toFirstConflict && isOOSConflict();

    EffDatedBeanProxy bean = (EffDatedBeanProxy) getEffDatedBean();

    // The value is pushed into each later version in turn; in to-first-conflict mode the loop
    // stops before the first conflicting version.
    for (EffDated futureVersion : bean.getFutureVersions()) {
      if (toFirstConflict && isOOSConflict(futureVersion)) {
        break;
      }

      ((EffDatedBeanProxy) futureVersion).mergeForwardFieldValue(getPropertyInfo(), getPropertyValue(bean));
    }

    // Runs after the loop, even when it stopped early.
    bean.markAsMerged();
  }

  private static boolean isEffectiveRangeEqualPeriodRange(EffDated bean) {
    // True when the bean's effective range equals its branch's period range.
    return ((EffDatedBeanProxy) bean).getEffectiveRange().equals(((EffDatedBranchProxy) bean.getBranchUntyped()).getPeriodRange());
  }

  private boolean isEffectiveRangeEqual(EffDated bean) {
    return ((EffDatedBeanProxy) getEffDatedBean()).getEffectiveRange().equals(((EffDatedBeanProxy) bean).getEffectiveRange());
  }

  // scalable only for column properties flagged as scalable
  private boolean isScalable() {
    return getPropertyInfo() instanceof IColumnPropertyInfo && ((IColumnPropInfoInternal) getPropertyInfo()).isScalable();
  }

  private Object getPropertyValue(Bean bean) {
    IPropertyInfo property = getPropertyInfo();
    Object value;
    // Entity properties use the field API, other properties use their accessor; setField uses the
    // same split.
    if (property instanceof IEntityPropertyInfo) {
      value = bean.getFieldValue((IEntityPropertyInfo) property);
    } else {
      value = property.getAccessor().getValue(bean);
    }
    return value;
  }
}
