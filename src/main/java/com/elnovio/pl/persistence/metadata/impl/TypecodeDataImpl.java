/*
 * Holds one code of a typelist: its code, name, description, priority, retired flag, identifier
 * code, categories and category lists. The owning typelist is set by TypelistDataImpl.addTypecode.
 * Equality and hashing depend on that owner plus the code, so a typecode should go into hash-based
 * collections only after both are set.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;

import java.util.ArrayList;
import java.util.List;

public class TypecodeDataImpl extends WritableMetadataObject implements TypecodeData {

  /**
   * Marks a typecode with no priority given; _priority starts at this value.
   */
  public static final int DEFAULT_PRIORITY = -1;

  private TypelistDataImpl _owner;
  private String _code;
  private String _name;
  private String _description;
  private int _priority = DEFAULT_PRIORITY;
  private boolean _retired;
  private String _identifierCode;

  /**
   * Both lists are returned directly by their getters, so callers see and can change the same list
   * that the add methods append to.
   */
  private List<CategoryDataImpl> _categories = new ArrayList<>();
  private List<CategoryListDataImpl> _categoryLists = new ArrayList<>();

  @Override
  public TypelistData getOwner() {
    return _owner;
  }

  public void setOwner(TypelistDataImpl owner) {
    _owner = owner;
  }

  @Override
  public String getCode() {
    return _code;
  }

  public void setCode(String code) {
    _code = code;
  }

  @Override
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  @Override
  public int getPriority() {
    return _priority;
  }

  public void setPriority(int priority) {
    _priority = priority;
  }

  public boolean retired() {
    return _retired;
  }

  public void setRetired(boolean retired) {
    _retired = retired;
  }

  public List<CategoryDataImpl> getCategories() {
    return _categories;
  }

  public void addCategory(CategoryDataImpl categoryData) {
    _categories.add(categoryData);
  }

  public List<CategoryListDataImpl> getCategoryLists() { return _categoryLists; }

  public void addCategoryList(CategoryListDataImpl categoryListData) {
    _categoryLists.add(categoryListData);
  }

  public String getIdentifierCode() {
    return _identifierCode;
  }

  public void setIdentifierCode(String identifierCode) {
    _identifierCode = identifierCode;
  }

  @Override
  public boolean equals(Object obj) {
    if(obj != null && obj instanceof TypecodeData) {
      TypecodeData otherTypecode = (TypecodeData)obj;
      TypelistData otherOwner = otherTypecode.getOwner();
      // Owners match when both are null or when they are equal. A null code on this typecode makes
      // the result false.
      boolean hasSameOwners = (otherOwner == null && getOwner() == null) || ((otherOwner != null) && otherOwner.equals(getOwner()));
      // The code comparison is case-sensitive, unlike the case-insensitive lookup in
      // TypelistDataImpl.getTypecode.
      return hasSameOwners && getCode() != null && getCode().equals(otherTypecode.getCode());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes 31 * ownerHash + codeHash, using 0 for a null part. For example, with no owner and
    // a code whose hash is h the result is h, so two typecodes that are equal under equals share a
    // hash.
    int result = getOwner() != null ? getOwner().hashCode() : 0;
    result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
    return result;
  }
}
