package com.elnovio.pl.system.bundle;

import com.elnovio._generated.entity.EffDatedInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.Collection;
import java.util.Date;

import typekey.EffDatedChangeType;

/**
 * This bundle callback creates on-the-fly merge base versions of any slices that have been modified in a bundle during beforeSearchDenormObjects
 * This bundle callback is intended to get run very early in the bundle processing, before typical bundle callbacks that operate on the effdated object are run.
 */
public class UpdatedEffDatedBeansCreateMergeBasesCallback extends AbstractBundleTransactionCallback {
  @Override
  public void beforeSearchDenormObjects(Bundle safeBundle) {
    super.beforeSearchDenormObjects(safeBundle);
    final EntityBundleImpl bundle = (EntityBundleImpl) safeBundle.getBundle();    
    final Collection<KeyableBean> updated = bundle.getUpdatedBeans();
    for (KeyableBean beanToBeUpdated : updated) {
      if (beanToBeUpdated instanceof EffDated) {
        EffDated effDated = (EffDated) beanToBeUpdated;
        
        // Check that the EffDated is a slice and that it has no based-on version or has had its changetype modified
        if (EffDatedChangeType.TC_SLICE.get().equals(effDated.getChangeType()) && (effDated.getBasedOnUntyped() == null || effDated.getOriginalValue(EffDated.CHANGETYPE_DYNPROP.get(effDated.getIntrinsicType())) != null)) {
          // Skipping slices that already have a merge base keeps a later run from adding a second
          // one.
          if (!InternalMethods.asEffDatedInternal(effDated).hasMergeBase()) {
            createMergeBase(effDated);
          }
        }
      }
    }
  }
  
  /**
   * The original version is loaded into a separate bundle, and only its clone is added to the
   * slice's bundle. The clone gets a zero-length window at the slice's effective date, with start
   * equal to end. It is then marked MERGE_BASE.
   */
  private void createMergeBase(EffDated effDated) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    
    EffDated original = (EffDated) InternalMethods.asEffDatedInternal(effDated).getOriginalVersion(bundle, false);
    // Cloning keeps the loaded original in the separate bundle. Only the new copy becomes part of
    // the bundle being written.
    EffDated clonedOriginal = effDated.getBundle().add(InternalMethods.asEffDatedInternal(original).cloneUntyped());
    EffDatedInternal clonedOriginalInternal = InternalMethods.asEffDatedInternal(clonedOriginal);
    Date effectiveDate = effDated.getEffectiveDate();
    clonedOriginalInternal.setEffectiveWindowInternal(effectiveDate, effectiveDate);
    clonedOriginalInternal.setChangeType(EffDatedChangeType.TC_MERGE_BASE.get());
  }
}
