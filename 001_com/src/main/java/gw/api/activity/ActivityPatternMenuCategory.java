/*
 * Holds one menu group: an activity category and the patterns listed under it. The array is stored
 * and returned as the same reference, not copied, so changes made by the caller show up here.
 */
package gw.api.activity;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityCategory;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ActivityPatternMenuCategory {
  @Scriptable(ScriptabilityModifier.UI)
  public ActivityPatternMenuCategory(ActivityPatternBase[] patterns, ActivityCategory category) {
    _patterns = patterns;
    _category = category;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public ActivityPatternBase[] getPatterns() {
    return _patterns;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public ActivityCategory getCategory() {
    return _category;
  }

  private ActivityPatternBase[] _patterns;
  private ActivityCategory _category;
}
