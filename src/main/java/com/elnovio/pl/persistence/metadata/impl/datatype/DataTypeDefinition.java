/*
 * Mutable metadata record for a data type: its name, the class name that implements it, the name
 * of its value type, and an ordered list of parameter definitions. Setters store values without
 * checks. Parameters build up through addParameter. toString adds the quoted type name to the
 * inherited text when one is set.
 */
package com.elnovio.pl.persistence.metadata.impl.datatype;

import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;

import java.util.ArrayList;
import java.util.List;

public class DataTypeDefinition extends WritableMetadataObject {

  private String _typeName;
  private String _typeImplClassName;
  private String _valueTypeName;
  private List<DataTypeParameterDefinition> _parameters = new ArrayList<DataTypeParameterDefinition>();

  public String getTypeName() {
    return _typeName;
  }

  public void setTypeName(String typeName) {
    _typeName = typeName;
  }

  public String getTypeImplClassName() {
    return _typeImplClassName;
  }

  public void setTypeImplClassName(String typeImplClassName) {
    this._typeImplClassName = typeImplClassName;
  }

  public String getValueTypeName() {
    return _valueTypeName;
  }

  public void setValueTypeName(String valueTypeName) {
    _valueTypeName = valueTypeName;
  }

  /**
   * Returns the backing list field itself, so a caller that edits the returned list changes this
   * definition's parameters directly.
   */
  public List<DataTypeParameterDefinition> getParameters() {
    return _parameters;
  }

  public void addParameter(DataTypeParameterDefinition parameterDef) {
    _parameters.add(parameterDef);
  }

  public String toString() {
    // With type name money the result is the inherited text followed by a space and "money" in
    // quotes; with a null name the inherited text is returned alone.
    return super.toString() + (_typeName == null ? "" : " \"" + _typeName + "\"");
  }
}
