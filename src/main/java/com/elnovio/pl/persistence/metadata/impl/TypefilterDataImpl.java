/*
 * Describes a named filter over a typelist, built from an include-all flag, categories, include
 * entries and exclude entries. The owning typelist is set by TypelistDataImpl.addTypefilter. The
 * three lists start empty, and their getters hand out the live lists that the add methods append
 * to.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.TypelistData;

import java.util.ArrayList;
import java.util.List;

public class TypefilterDataImpl extends WritableMetadataObject {

  private String _description;
  /**
   * Read through includeAll() and false until set.
   */
  private boolean _includeAll;
  private String _name;

  private List<CategoryDataImpl> _categories = new ArrayList<CategoryDataImpl>();
  private List<ExcludeDataImpl> _excludes = new ArrayList<ExcludeDataImpl>();
  private List<IncludeDataImpl> _includes = new ArrayList<IncludeDataImpl>();
  private TypelistDataImpl _owner;

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public boolean includeAll() {
    return _includeAll;
  }

  public void setIncludeAll(boolean includeAll) {
    _includeAll = includeAll;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public List<CategoryDataImpl> getCategories() {
    return _categories;
  }

  public void addCategory(CategoryDataImpl categoryData) {
    _categories.add(categoryData);
  }

  public List<ExcludeDataImpl> getExcludes() {
    return _excludes;
  }

  public void addExclude(ExcludeDataImpl excludeData) {
    _excludes.add(excludeData);
  }

  public List<IncludeDataImpl> getIncludes() {
    return _includes;
  }

  public void addInclude(IncludeDataImpl includeData) {
    _includes.add(includeData);
  }

  /**
   * Returns the owner through the TypelistData interface, though it is stored as TypelistDataImpl.
   */
  public TypelistData getOwner() {
    return _owner;
  }

  public void setOwner(TypelistDataImpl typelistData) {
    _owner = typelistData;
  }
}
