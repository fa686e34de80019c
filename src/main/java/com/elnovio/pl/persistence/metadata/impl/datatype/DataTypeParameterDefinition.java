package com.elnovio.pl.persistence.metadata.impl.datatype;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;

/**
 * One parameter a data type declares: its name, description, type name and whether columns of the
 * type must give it.
 */
public class DataTypeParameterDefinition extends WritableMetadataObject {

  private String _name;
  private String _desc;
  private String _typeName;
  private boolean _required;

  public DataTypeParameterDefinition(DeclLocation declLocation) {
    setDeclLocation(declLocation);
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getDesc() {
    return _desc;
  }

  public void setDesc(String desc) {
    _desc = desc;
  }

  public String getTypeName() {
    return _typeName;
  }

  public void setTypeName(String typeName) {
    _typeName = typeName;
  }

  public boolean isRequired() {
    return _required;
  }

  public void setRequired(boolean required) {
    _required = required;
  }
}
