package com.elnovio.commons.typelist;

import gw.entity.TypeKey;

/**
 * A named grouping of the typekeys of one typelist: every key when includeAll is set, else the
 * keys of the given categories and the included keys, less the excluded keys.
 */
public class TypeFilter {
  private String _name;
  private boolean _includeAll;
  private TypeKey[] _categories;
  private TypeKey[] _includes;
  private TypeKey[] _excludes;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public boolean isIncludeAll() {
    return _includeAll;
  }

  public void setIncludeAll(boolean includeAll) {
    _includeAll = includeAll;
  }

  public TypeKey[] getCategories() {
    return _categories;
  }

  public void setCategories(TypeKey[] categories) {
    _categories = categories;
  }

  public TypeKey[] getIncludes() {
    return _includes;
  }

  public void setIncludes(TypeKey[] includes) {
    _includes = includes;
  }

  public TypeKey[] getExcludes() {
    return _excludes;
  }

  public void setExcludes(TypeKey[] excludes) {
    _excludes = excludes;
  }
}
