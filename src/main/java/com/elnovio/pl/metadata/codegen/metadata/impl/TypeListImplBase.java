/*
 * Holds a typelist's name, package prefix and codes in declaration order, shared by typelists and
 * their extensions. Codes arrive through addCode or merge and are matched by exact string in
 * declaresCode.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.TypeCode;

import java.util.ArrayList;
import java.util.Collection;

class TypeListImplBase {

  private String _name;

  private String _packagePrefix;

  private final ArrayList<TypeCode> _declaredTypeCodes = new ArrayList<TypeCode>();

  public TypeListImplBase() {
  }

  public String getPackagePrefix() {
    return _packagePrefix;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public void setPackagePrefix(String packagePrefix) {
    _packagePrefix = packagePrefix;
  }

  public void addCode(TypeCode code) {
    _declaredTypeCodes.add(code);
  }

  /**
   * Returns the live list rather than a copy, so callers see later additions and merges.
   */
  public Collection<TypeCode> getDeclaredTypeCodes() {
    return _declaredTypeCodes;
  }

  /**
   * Linear scan with case-sensitive matching, so "A" does not match "a".
   */
  public boolean declaresCode(String code) {
    for (TypeCode typeCode : _declaredTypeCodes) {
      if (typeCode.getCode().equals(code)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Appends without removing duplicates, so a code declared in both lists appears twice.
   */
  public void merge(TypeListImplBase other) {
    _declaredTypeCodes.addAll(other._declaredTypeCodes);
  }
}
