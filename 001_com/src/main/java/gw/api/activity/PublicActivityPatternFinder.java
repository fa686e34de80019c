/*
 * Declares lookups of activity patterns for scripted use: query results by category or by code,
 * and a single pattern by code.
 */
package gw.api.activity;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityCategory;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface PublicActivityPatternFinder {
  @Scriptable(ScriptabilityModifier.ALL)
  IQueryBeanResult findByCategory(ActivityCategory category);
  @Scriptable(ScriptabilityModifier.ALL)
  IQueryBeanResult findActivityPatternsByCode(String code);
  @Scriptable(ScriptabilityModifier.ALL)
  ActivityPatternBase getActivityPatternByCode(String code);
}
