/*
 * Describes one difference found on a bean and gives shared behaviour to its add, property, remove
 * and window subclasses. It holds the bean, an optional navigation path and a value map. The base
 * answers to apply, merge and out-of-sequence queries are "no", or they throw, so subclasses
 * override the ones they support. The protected slice helpers find the version of the same logical
 * entity in another branch, so a subclass can copy its change there. compareTo gives a stable
 * display order: by kind of diff, then entity type names, fixed id, dates, bean id and property
 * name.
 */
package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedBranchProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Information about a single difference item.
 */
@PublishInGosu
public abstract class DiffItem implements Comparable {
  /**
   * getBean can replace this with a bundled copy of the bean.
   */
  private KeyableBean _bean;
  /**
   * Stays null until setPath is called.
   */
  private List<DiffPathElement> _path;
  /**
   * Created empty; this class only creates and returns it.
   */
  private Map _valueMap;

  protected DiffItem(KeyableBean bean) {
    _bean = bean;
    _path = null;
    _valueMap = new HashMap();
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public KeyableBean getBean() {
    // A bean with no bundle is added to the shared read-only bundle, and the returned bean is kept
    // so later calls reuse it. Every other accessor here goes through getBean, so this happens on
    // first use.
    if (_bean.getBundle() == null) {
      _bean = ReadOnlyBundle.getSharedInstance().add(_bean);
    }
    return _bean;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isEffDated() {
    return getBean() instanceof EffDated;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public EffDated getEffDatedBean() {
    // Throws ClassCastException for a bean that is not EffDated, so check isEffDated first.
    return (EffDated) getBean();
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean canApplyDiffToBranch(EffDatedBranch applyTo) {
    return false;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public void applyDiffToBranch(EffDatedBranch applyTo) {
    throw new IllegalArgumentException("Can't apply change to branch");
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isOOSChange() {
    return false;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isOOSConflict() {
    return false;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isMergeChange() {
    return false;
  }
  @Scriptable
  public boolean canMergeOOSChange() {
    // The base isOOSChange returns false, so this is false unless a subclass reports an
    // out-of-sequence change.
    return isOOSChange();
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public void mergeOOSChange() {
    throw new IllegalArgumentException("Can only merge OOS change");
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public void mergeOOSChangeToFirstConflict() {
    throw new IllegalArgumentException("Can only merge OOS change");
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isProperty() {
    return this instanceof DiffProperty;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public DiffProperty asProperty() {
    return (DiffProperty) this;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isAdd() {
    return this instanceof DiffAdd;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public DiffAdd asAdd() {
    return (DiffAdd) this;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isRemove() {
    return this instanceof DiffRemove;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public DiffRemove asRemove() {
    return (DiffRemove) this;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isWindow() {
    return this instanceof DiffWindow;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public DiffWindow asWindow() {
    return (DiffWindow) this;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isSliceEdit() {
    return false;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes keeps, for example, an add and a remove of the same bean unequal.
    if (o == null || getClass() != o.getClass()) return false;

    DiffItem diffItem = (DiffItem) o;

    // Only the bean is compared here; subclasses compare their own fields as well.
    if (!getBean().equals(diffItem.getBean())) return false;

    return true;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public int hashCode() {
    return getBean().hashCode();
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public int compareTo(Object o) {
    DiffItem diff = (DiffItem) o;

    // The kind of diff decides first: for example, a DiffAdd (rank 0) sorts before a DiffProperty
    // (rank 1) whatever their beans.
    int i = Integer.valueOf(sortOrder()).compareTo(diff.sortOrder());

    if (i == 0) {
      // Root type name first, so subtypes of one root entity stay together; then the concrete type
      // name.
      i = getBean().getEntityIntrinsicType().getRootType().getRelativeName().compareTo(diff.getBean().getEntityIntrinsicType().getRootType().getRelativeName());

      if (i == 0) {
        i = getBean().getEntityIntrinsicType().getRelativeName().compareTo(diff.getBean().getEntityIntrinsicType().getRelativeName());

        if (i == 0) {
          // Versions of one eff-dated entity share a fixed id, so they are grouped and then
          // ordered by effective and expiration date.
          if (this.isEffDated()) {
            i = Integer.valueOf(getEffDatedBean().getFixedId().getValue()).compareTo(diff.getEffDatedBean().getFixedId().getValue());

            if (i == 0) {
              i = getEffDatedBean().getEffectiveDate().compareTo(diff.getEffDatedBean().getEffectiveDate());

              if (i == 0) {
                i = getEffDatedBean().getExpirationDate().compareTo(diff.getEffDatedBean().getExpirationDate());
              }
            }
          }

          if (i == 0) {
            // Bean id is the last bean-level tie-break.
            i = Integer.valueOf(getBean().getId().getValue()).compareTo(diff.getBean().getId().getValue());

            if (i == 0) {
              // Equal sortOrder with this a property means the other diff also ranked 1, so it is
              // a DiffProperty too and the cast is valid. Two property diffs on one bean then
              // differ only by property name.
              if (this.isProperty()) {
                i = asProperty().getPropertyInfo().getName().compareTo(diff.asProperty().getPropertyInfo().getName());
              }
            }
          }
        }
      }
    }
    return i;
  }

  /**
   * The navigation path from the root bean to the bean represented by this item.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public List<DiffPathElement> getPath() {
    return _path;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public void setPath(List<DiffPathElement> path) {
    _path = path;
  }


  @Scriptable( ScriptabilityModifier.ALL )
  public Map getValueMap() {
    return _valueMap;
  }

  protected EffDated getSliceAtEffectiveDate(EffDatedBranch applyTo) {
    // Finds the target branch's version as of this bean's effective date.
    return getSlice(applyTo, getEffDatedBean().getEffectiveDate());
  }

  /**
   * Same as above, but as of this bean's expiration date.
   */
  protected EffDated getSliceAtExpirationDate(EffDatedBranch applyTo) {
    return getSlice(applyTo, getEffDatedBean().getExpirationDate());
  }

  protected EffDated getSlice(EffDatedBranch applyTo, Date asOfDate) {
    // When applyTo is a future period, the date becomes that period's start.
    if (isFuturePeriod(applyTo)) {
      asOfDate = applyTo.getPeriodStart(); // on future slice edits, effdate refers to pending transaction date, not period start
    }
    // The key pairs the target branch id with this bean's fixed id, so the lookup finds the same
    // logical entity in the other branch.
    EffDatedKey effDatedKey = new EffDatedKey(applyTo.getId(), getEffDatedBean().getFixedId());
    EffDatedVersionListImpl vl = new EffDatedVersionListImpl(applyTo.getBundle(), effDatedKey);
    // Null when the entity has no version at that date; callers treat null as "cannot apply".
    EffDated newVersion = (EffDated) vl.getVersionAsOf(asOfDate);
    if (newVersion != null) {
      newVersion = (EffDated) newVersion.getSliceUntyped(asOfDate);
    }
    return newVersion;
  }

  protected boolean isFuturePeriod(EffDatedBranch applyTo) {
    // The branch of this diff's bean decides whether applyTo counts as a future period.
    EffDatedBranchProxy currentBranch = (EffDatedBranchProxy) getEffDatedBean().getBranchUntyped();
    return currentBranch.isFuturePeriod(applyTo);
  }

  protected boolean isEffectiveAtEnd() {
    return isEffectiveAtEnd(getEffDatedBean());
  }

  protected static boolean isEffectiveAtEnd(EffDated bean) {
    EffDatedBranch branch = bean.getBranchUntyped();
    // A canceled branch ends at its cancellation date, any other at its period end. The date is
    // passed through getTraversalDate before the effectiveness check.
    Date lastDate = branch.isCanceled() ? branch.getCancellationDate() : branch.getPeriodEnd();
    lastDate = EffDatedBeanProxy.getTraversalDate(lastDate);
    return bean.isEffective(lastDate);
  }

  protected Date getEditEffectiveDate() {
    return getEffDatedBean().getBranchUntyped().getEditEffectiveDate();
  }

  /**
   * Ranks used by compareTo: add 0, property 1, remove 2, any other kind 3.
   */
  private int sortOrder() {
    if (isAdd()) { return 0; }
    if (isProperty()) { return 1; }
    if (isRemove()) { return 2; }
    return 3;
  }
}
