package gw.entity;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface IColumnPropertyInfo extends IEntityPropertyInfo
{
  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean isSupportsLinguisticSearch();

  /**
   * Denorm column counterparts used with and without linguistic search. They go with
   * isSupportsLinguisticSearch.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  IColumnPropertyInfo getLinguisticDenormColumn();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  IColumnPropertyInfo getNonLinguisticDenormColumn();

  /**
   * Is this column a non-DB denormed column.
   * A denorm column does not correspond to a DB column, but
   * refers to a another columm using ${PathToColumn/Ref} syntax.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean isDenorm();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean allowNullValue();

  /**
   * Returned as Object because column value types vary.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Object getDefaultValue();
}
