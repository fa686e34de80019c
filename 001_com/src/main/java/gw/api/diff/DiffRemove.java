/*
 * Describes the removal of a bean. Applying it removes the target branch's version as of the
 * removed bean's expiration date, and does nothing if that version is missing.
 */
package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Represents a removal of an entity bean (without a corresponding add on another branch)
 */
@PublishInGosu
public class DiffRemove extends DiffItem {
  @Scriptable( ScriptabilityModifier.ALL )
  public DiffRemove(KeyableBean bean) {
    super(bean);
  }

  public boolean isSliceEdit() {
    if (! this.isEffDated()) {
      return false;
    }
    // It is a slice edit when the bean expires exactly at the branch's edit effective date.
    return getEffDatedBean().getExpirationDate().equals(getEditEffectiveDate());
  }

  public boolean canApplyDiffToBranch(EffDatedBranch applyTo) {
    return getSliceAtExpirationDate(applyTo) != null;
  }

  public void applyDiffToBranch(EffDatedBranch applyTo) {
    EffDated newVersion = getSliceAtExpirationDate(applyTo);
    if (newVersion != null) {
      newVersion.remove();
    }
  }
}
