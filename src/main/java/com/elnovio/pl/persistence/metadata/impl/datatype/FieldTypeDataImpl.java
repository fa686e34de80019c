/*
 * Plain holder implementing FieldTypeData: a name, a data-type implementation class name, a value
 * type name, and a parameter list that grows in insertion order through addParameter. Nothing is
 * validated, so nulls and duplicate parameters are stored as given.
 */
package com.elnovio.pl.persistence.metadata.impl.datatype;

import com.elnovio.pl.persistence.metadata.datatype.FieldTypeData;
import com.elnovio.pl.persistence.metadata.datatype.FieldTypeParameterData;

import java.util.ArrayList;
import java.util.List;

public class FieldTypeDataImpl implements FieldTypeData {
  private String _name;
  private String _dataTypeImplClassName;
  private String _valueTypeName;
  /**
   * The final reference means the list object is never replaced; getParameters returns this same
   * list, so edits made through it show up here.
   */
  private final ArrayList<FieldTypeParameterData> _parameters = new ArrayList<FieldTypeParameterData>();

  public void setName(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public List<FieldTypeParameterData> getParameters() {
    return _parameters;
  }

  public void addParameter(FieldTypeParameterData parameterData) {
    _parameters.add(parameterData);
  }

  public void setDataTypeImplClassName(String dataTypeImplClassName) {
    _dataTypeImplClassName = dataTypeImplClassName;
  }

  public String getDataTypeImplClassName() {
    return _dataTypeImplClassName;
  }

  public void setValueTypeName(String valueTypeName) {
    _valueTypeName = valueTypeName;
  }

  public String getValueTypeName() {
    return _valueTypeName;
  }
}
