package com.elnovio.commons.entity.type;

import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.commons.typelist.TypeKeyComparator;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IEnumType;

import java.util.Comparator;
import java.util.List;

/**
 * Internal interface for typelist types.  Note that some of the methods
 * on this interface are hidden from view on Gosu.
 *
 * @suppress
 */
@PublishInGosu
public interface ITypeListTypeInternal<T extends TypeKey> extends ITypeList<T>, IEnumType
{
  /**
   * Orders typelists by relative name. Both arguments must be ITypeListTypeInternal or the casts
   * throw ClassCastException.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  Comparator COMPARATOR = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      ITypeListTypeInternal t1 = (ITypeListTypeInternal) o1;
      ITypeListTypeInternal t2 = (ITypeListTypeInternal) o2;
      // Plain compareTo, so ordering is case-sensitive.
      return t1.getRelativeName().compareTo(t2.getRelativeName());
    }
  };

  /**
   * Members marked HIDDEN remain callable from Java but are not visible from Gosu.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  Class getTypeKeyClass();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  List<T> getTypeKeys( TypeKeyComparator comparator );

  @Scriptable( ScriptabilityModifier.HIDDEN )
  String getDesc();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  void refresh();

  /**
   * @return the ITypecodeInternal for the given code.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  ITypecodeInternal getTypecode(String code);

  /**
   * @return The name of the table that backs this typelist.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  String getTableName();
  
}
