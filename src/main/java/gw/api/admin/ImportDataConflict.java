/*
 * Wraps one bean that an import would update, and turns each property the import changed on it
 * into a field conflict. It also carries a display number assigned by the caller. The overwrite
 * flag is true by default and can be set by the caller. It decides what applyResolution does:
 * either nothing, leaving the bean's pending changes in the import bundle, or evicting the bean
 * plus any array elements added to or removed from it. Field conflicts are worked out once, in the
 * constructor.
 */
package gw.api.admin;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@PublishInGosu
public class ImportDataConflict {

  private KeyableBean _beanToBeUpdated;
  /**
   * Defaults to true, so a conflict that is never resolved keeps the imported values.
   */
  private boolean _overwrite = true;
  /**
   * Set by the caller; ImportDataInfo passes a 1-based position among the updated beans.
   */
  private int _number;
  private ImportDataFieldConflict[] _fieldConflicts;

  public ImportDataConflict(KeyableBean beanToBeUpdated, int number) {
    _beanToBeUpdated = beanToBeUpdated;
    _number = number;
    // Computed only here, so getFieldConflicts returns this same array and does not see later
    // changes to the bean.
    _fieldConflicts = extractConflicts(beanToBeUpdated);
  }

  public boolean isOverwrite() {
    return _overwrite;
  }

  public void setOverwrite(boolean overwrite) {
    _overwrite = overwrite;
  }

  public int getNumber() {
    return _number;
  }

  public String getEntityType() {
    return _beanToBeUpdated.getIntrinsicType().getRelativeName();
  }

  public String getPublicID() {
    return _beanToBeUpdated.getPublicID();
  }

  public String getDisplayName() {
    return _beanToBeUpdated.getDisplayName();
  }

  public void applyResolution(Bundle importBundle) {
    // When overwrite is true nothing is done and the bundle's update stands; otherwise the bean is
    // evicted by ID so its changes are dropped from the bundle.
    if (! _overwrite) {
      //don't update this bean at all
      InternalMethods.asBundleInternal(importBundle).evict(_beanToBeUpdated.getID());
      //evict the added and removed array elements as well
      for (ImportDataFieldConflict importDataFieldConflict : getFieldConflicts()) {
        // Added and removed array elements are separate beans in the bundle, so evicting only the
        // owner would leave them there.
        if (importDataFieldConflict.isArrayConflict()) {
          ImportDataArrayDifferences importDataArrayDifferences = importDataFieldConflict.getArrayDifferences();
          for (Bean bean : importDataArrayDifferences.getAddedElements()) {
            // The cast requires every element to be a KeyableBean; any other Bean type raises
            // ClassCastException.
            InternalMethods.asBundleInternal(importBundle).evict(((KeyableBean)bean).getID());
          }
          for (Bean bean : importDataArrayDifferences.getRemovedElements()) {
            InternalMethods.asBundleInternal(importBundle).evict(((KeyableBean)bean).getID());
          }
        }
      }
    }
  }

  public ImportDataFieldConflict[] getFieldConflicts() {
    return _fieldConflicts;
  }

  private ImportDataFieldConflict[] extractConflicts(KeyableBean beanToBeUpdated) {
    List<ImportDataFieldConflict> conflicts = new ArrayList<ImportDataFieldConflict>();
    // One conflict per changed property, in the order getChangedProperties yields them; a bean
    // with no changed properties gives an empty array.
    for (IEntityPropertyInfo property : beanToBeUpdated.getChangedProperties()) {
      conflicts.add(new ImportDataFieldConflict(property, beanToBeUpdated));
    }
    return conflicts.toArray(new ImportDataFieldConflict[conflicts.size()]);
  }

  @Override
  public String toString() {
    return getEntityType() + " #" + _beanToBeUpdated.getID() + "[" + getPublicID() + "]: " + Arrays.asList(getFieldConflicts());
  }
}
