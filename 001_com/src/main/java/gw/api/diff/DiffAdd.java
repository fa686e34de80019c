package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.List;

/**
 * A diff where KeyableBean b is added.  If b is an EffDatedBean, then applying the diff to a branch involves
 * copying some new versions of b into that branch.
 *
 */
@PublishInGosu
public class DiffAdd extends DiffItem {
  @Scriptable(value = ScriptabilityModifier.ALL)
  public DiffAdd(KeyableBean bean) {
    super(bean);
  }

  @Override
  public boolean isSliceEdit() {
    if (!this.isEffDated()) {
      return false;
    }
    // A slice edit is an added bean whose effective date equals the edit effective date.
    return this.getEffDatedBean().getEffectiveDate().equals(this.getEditEffectiveDate());
  }

  @Override
  public boolean canApplyDiffToBranch(EffDatedBranch branch) {
    return true;
  }

  @Override
  public void applyDiffToBranch(EffDatedBranch applyTo) {
    EffDatedVersionList preemptedVL = getEffDatedBean().getVersionList();
    List<EffDated> preemptedVersions = preemptedVL.getAllVersionsUntyped();
    // A bean with no versions adds nothing.
    if (!preemptedVersions.isEmpty()) {
      if (isFuturePeriod(applyTo)) {
        // For a future period, clone the last version over the whole period
        EffDatedBeanProxy lastVersion = (EffDatedBeanProxy) preemptedVersions.get(preemptedVersions.size() - 1);
        // Only a version running to the end of its list is copied. Otherwise the future period
        // gets nothing.
        if (isEffectiveAtEnd(lastVersion)) {
          // The last version must be current
          EffDatedBeanProxy newVersion = lastVersion.cloneIntoBranch(applyTo);
          // Stretches the copy over the whole target period.
          newVersion.setEffectiveWindow(lastVersion.getEffectiveRange(), applyTo.getPeriodStart(), applyTo.getPeriodEnd());
        }
      } else {
        for (EffDated anOuter : preemptedVersions) {
          // Copy versions overlapping the period, clipped to its boundaries
          EffDatedBeanProxy preemptedVersion = (EffDatedBeanProxy) anOuter;
          boolean expAfterStart = preemptedVersion.getExpirationDate().after(applyTo.getPeriodStart());
          boolean effBeforeEnd = preemptedVersion.getEffectiveDate().before(applyTo.getPeriodEnd());
          boolean effBeforeStart = preemptedVersion.getEffectiveDate().before(applyTo.getPeriodStart());
          boolean expAfterEnd = preemptedVersion.getExpirationDate().after(applyTo.getPeriodEnd());
          // The comparisons are strict, so a version expiring exactly at period start or starting
          // exactly at period end is not copied.
          if (expAfterStart && effBeforeEnd) {
            EffDatedBeanProxy newVersion = preemptedVersion.cloneIntoBranch(applyTo);
            if (!effBeforeStart && !expAfterEnd) {
              // already within the period, nothing to clip
            } else {
              // A version starting before the period and ending inside it keeps its expiration but
              // starts at period start.
              Date newEff = (effBeforeStart) ? applyTo.getPeriodStart() : newVersion.getEffectiveDate();
              Date newExp = (expAfterEnd) ? applyTo.getPeriodEnd() : newVersion.getExpirationDate();
              newVersion.setEffectiveWindow(preemptedVersion.getEffectiveRange(), newEff, newExp);
            }
          }
        }
      }
    }
  }
}
