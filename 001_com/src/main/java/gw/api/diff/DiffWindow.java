/*
 * Diff item built from only an effective-dated bean, passed unchanged to DiffItem.
 */
package gw.api.diff;

import com.elnovio.commons.entity.effdate.EffDated;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class DiffWindow extends DiffItem
{
  @Scriptable(ScriptabilityModifier.ALL)
  public DiffWindow(EffDated bean)
  {
    super(bean);
  }
}
