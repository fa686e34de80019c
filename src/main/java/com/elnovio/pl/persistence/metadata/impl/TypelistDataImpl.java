/*
 * Describes a typelist: its name, description, final and platform flags, subpackage, table name,
 * typecodes and typefilters. Adding a typecode or typefilter also records this typelist as its
 * owner, and typecode equality depends on that owner. Typecodes are exposed read-only and found by
 * code ignoring case, while the typefilter list is returned live.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypelistDataImpl extends WritableMetadataObject implements TypelistData {

  private String _description;
  private boolean _isFinal;
  private String _name;
  private boolean _platform;
  private String _subpackage;
  private String _tableName;

  private List<TypecodeData> _typecodes = new ArrayList<TypecodeData>();
  private List<TypefilterDataImpl> _typefilters = new ArrayList<TypefilterDataImpl>();

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public boolean isFinal() {
    return _isFinal;
  }

  public void setFinal(boolean isFinal) {
    _isFinal = isFinal;
  }

  public List<TypecodeData> getTypecodes() {
    // The list is returned as an unmodifiable view, so typecodes can only be added through
    // addTypecode, which also sets their owner.
    return Collections.unmodifiableList(_typecodes);
  }

  public void addTypecode(TypecodeData typecode) {
    ((TypecodeDataImpl)typecode).setOwner(this);
    _typecodes.add(typecode);
  }

  public TypecodeData getTypecode(String code) {
    TypecodeData retVal = null;
    for (TypecodeData typecode : _typecodes) {
      // Returns the first typecode whose code matches ignoring case, so "open" finds "OPEN". If
      // nothing matches, the result is null.
      if (typecode.getCode().equalsIgnoreCase(code)) {
        retVal = typecode;
        break;
      }
    }
    return retVal;
  }

  public boolean platform() {
    return _platform;
  }

  public void setPlatform(boolean platform) {
    _platform = platform;
  }

  public String getSubpackage() {
    return _subpackage;
  }

  public void setSubpackage(String subpackage) {
    _subpackage = subpackage;
  }

  public String getTableName() {
    return _tableName;
  }

  public void setTableName(String tableName) {
    _tableName = tableName;
  }

  public List<TypefilterDataImpl> getTypefilters() {
    return _typefilters;
  }

  public void addTypefilter(TypefilterDataImpl typefilter) {
    typefilter.setOwner(this);
    _typefilters.add(typefilter);
  }

  public String toString() {
    // Appends the quoted name when one is set, so a typelist named Status prints as the base text
    // followed by "Status" in quotes.
    return super.toString() + (_name == null ? "" : " \"" + _name + "\"");
  }
}
