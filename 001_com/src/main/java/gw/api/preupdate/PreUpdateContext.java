/*
 * Gives scripts read access to one entity bundle's pending changes as three lists: inserted,
 * updated and removed beans. Each getter reads the bundle passed to the constructor and passes
 * that list through a BundleWriter filter before returning it.
 */
package gw.api.preupdate;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.BundleWriter;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu()
public class PreUpdateContext {
  private EntityBundle _bundle;

  @Scriptable(ScriptabilityModifier.HIDDEN) 
  public PreUpdateContext(EntityBundle bundle) {
    _bundle = bundle;
  }
  
  @Scriptable(ScriptabilityModifier.ALL)
  public List getInsertedBeans() {
    // Inserts start from the bundle's ordered list, not an unordered set.
    return BundleWriter.filterRuleVisibleBeans(_bundle.getBeansToBeInsertedInOrder());
  }
  
  @Scriptable(ScriptabilityModifier.ALL)  
  public List getUpdatedBeans() {
    return BundleWriter.beforeRules(_bundle.getBeansToBeUpdated());
  }
  
  @Scriptable(ScriptabilityModifier.ALL)  
  public List getRemovedBeans() {
    return BundleWriter.beforeRules(_bundle.getBeansToBeRemoved());
  }
}
