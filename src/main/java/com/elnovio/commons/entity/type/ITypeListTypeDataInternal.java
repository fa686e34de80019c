/*
 * Declares the internal data view of a type list on top of the enum and type-list data contracts.
 * It covers the list's type keys, raw or sorted by a comparator, per-locale sort order, typecode
 * lookup, table name and refresh.
 */
package com.elnovio.commons.entity.type;

import com.elnovio.commons.entity.type2.ITypeListData;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.commons.typelist.TypeKeyComparator;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.lang.reflect.IEnumData;

import java.util.Comparator;
import java.util.List;

public interface ITypeListTypeDataInternal<T extends TypeKey> extends IEnumData, ITypeListData<T>
{
  /**
   * Orders type lists by relative name using case-sensitive String.compareTo.
   */
  public static final Comparator<ITypeList<?>> COMPARATOR =
    new Comparator<ITypeList<?>>()
    {
      public int compare( ITypeList<?> o1, ITypeList<?> o2 )
      {
        return o1.getRelativeName().compareTo( o2.getRelativeName() );
      }
    };
  List<T> getTypeKeys( TypeKeyComparator comp );
  String getDesc();
  Integer getSortOrder( ILocale locale, TypeKey type );
  ITypecodeInternal getTypecode( String code );
  String getTableName();
  public void refreshTypeKeys();
  public List<T> getTypeKeysRaw(boolean merge);

  public boolean isSubtype();
}
