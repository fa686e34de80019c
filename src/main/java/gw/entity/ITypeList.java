package gw.entity;

import com.elnovio.commons.typelist.TypeFilter;
import com.elnovio.pl.system.entity.external.IExternalType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.reflect.IEnhanceableType;
import gw.lang.reflect.java.IJavaBackedType;

import java.util.List;

/**
 * Typelist type. It lists its typekeys with or without retired ones and finds them by code,
 * category or filter name. It implements raw Comparable, so compareTo accepts any Object.
 */
@PublishInGosu
public interface ITypeList<T extends TypeKey> extends IJavaBackedType, Comparable, IExternalType, IEnhanceableType
{
  /**
   * Get all the typekeys for the type list.  Note that if all you want is the typekey name, use getCode();
   *
   * @return A List whose elements are the type keys
   */
  @Deprecated
  @Scriptable
  public List<T> getTypeKeys();

  /**
   * Get all the typekeys for the type list.  Note that if all you want is the typekey name, use getCode();
   *
   * @param includeRetired true to include retired typekeys and false to exclude them
   * @return A List whose elements are the type keys
   */
  @Scriptable
  public List<T> getTypeKeys(boolean includeRetired);

  /**
   * This will return a TypeKey whose String name matches "code".  It will also retrieve things like "s.80001".
   *
   * @param code the code of the typekey
   * @return a TypeKey which matches "code"
   */
  @Scriptable
  public T getTypeKey(String code);

  /**
   * Returns all the typekeys in a type list given a specific category.
   *
   * @param category a category for the typekeys
   * @return A List whose elements are the typekeys that match the category
   */
  @Scriptable
  public List<T> getTypeKeysByCategory(TypeKey category);

  /**
   * Returns all the typekeys in a type list given an array of categories.  If a typekey contains all categories
   * in the array categories, it will be in the list.
   *
   * @param categories the array of categories for the typekeys
   * @return A List whose elements are the typekeys that match the array of categories
   */
  @Scriptable
  public List<T> getTypeKeysByCategories(TypeKey[] categories);

  /**
   *
   * @return A List of TypeFilter objects. TypeFilters are groupings of TypeKeys
   */
  @Scriptable
  public List<TypeFilter> getTypeFilters();

  /**
   *
   * @param filterName name of the TypeFilter
   * @return the TypeFilter whose name matches the parameter filterName
   *
   */
  @Scriptable
  public TypeFilter getTypeFilter(String filterName);

  /**
   * Returns the typekeys of the filter named filterName. The wildcard return matches
   * ITypeFilter.getTypeKeys, whose list may hold a subtype of T.
   */
  @Scriptable
  public List<? extends T> getTypeKeysByFilterName(String filterName);

}
