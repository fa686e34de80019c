/*
 * Wraps one bean that an import would update as a numbered conflict, with a per-bean choice to
 * overwrite or keep. The constructor snapshots every changed field, including owned arrays, as a
 * field conflict. When overwrite is off, applyResolution uses those snapshots to evict the bean
 * from the import bundle. For array fields it also evicts the added and removed elements.
 */
package gw.api.admin;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.web.admin.ImportDataFieldConflict;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@PublishInGosu
public class ImportDataConflict {

  private KeyableBean _beanToBeUpdated;
  /**
   * Overwrite is the default, so a conflict no one touches keeps the imported values.
   */
  private boolean _overwrite = true;
  private int _number;
  private ImportDataFieldConflict[] _fieldConflicts;

  @Scriptable(ScriptabilityModifier.ALL)
  public ImportDataConflict(KeyableBean beanToBeUpdated, int number) {
    this._beanToBeUpdated = beanToBeUpdated;
    this._number = number;
    // Conflicts are gathered once here, so changes made to the bean later do not show in
    // getFieldConflicts.
    this._fieldConflicts = extractConflicts(beanToBeUpdated);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isOverwrite() {
    return _overwrite;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setOverwrite(boolean overwrite) {
    this._overwrite = overwrite;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumber() {
    return _number;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getEntityType() {
    return _beanToBeUpdated.getEntityIntrinsicType().getRelativeName();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getPublicID() {
    return _beanToBeUpdated.getPublicID();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDisplayName() {
    return _beanToBeUpdated.getDisplayName();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void applyResolution(EntityBundle importBundle) {
    // With overwrite on, nothing is evicted and the bundle keeps every imported change for this
    // bean.
    if (!_overwrite) {
      importBundle.evict(_beanToBeUpdated.getId());
      for(ImportDataFieldConflict importDataFieldConflict: getFieldConflicts()) {
        if (importDataFieldConflict.isArrayConflict()) {
          ImportDataArrayDifferences importDataArrayDifferences = importDataFieldConflict.getArrayDifferences();
          for(Bean bean: importDataArrayDifferences.getAddedElements()) {
            // Array elements are cast to KeyableBean to get an id. Both added and removed elements
            // are evicted, not only the owning bean.
            importBundle.evict(((KeyableBean)bean).getId());
          }
          for(Bean bean: importDataArrayDifferences.getRemovedElements()) {
            importBundle.evict(((KeyableBean)bean).getId());
          }
        }
      }
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ImportDataFieldConflict[] getFieldConflicts() {
    return _fieldConflicts;
  }

  private ImportDataFieldConflict[] extractConflicts(KeyableBean beanToBeUpdated) {
    List conflicts = new ArrayList();
    Iterator itr = beanToBeUpdated.getChangedFieldsIncludingOwnedArrays().iterator();
    while (itr.hasNext()) {
      IEntityPropertyInfo property = (IEntityPropertyInfo) itr.next();
      conflicts.add(new ImportDataFieldConflict(property, beanToBeUpdated));
    }
    return (ImportDataFieldConflict[]) conflicts.toArray(new ImportDataFieldConflict[conflicts.size()]);
  }
}
