/*
 * Property reflection with flags for query building: the property's kind (link, typekey, column,
 * array or associative), whether it is dependent, whether it is a DM file column, and whether it
 * is queryable.
 */
package gw.entity;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

public interface IQueryablePropertyInfo extends IPropertyInfo, IQueryColumn
{
  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isLink();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isTypekey();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isColumn();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isAssociativeProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isArray();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isColumnInDMFile();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isDependent();

  boolean isQueryable();
}
