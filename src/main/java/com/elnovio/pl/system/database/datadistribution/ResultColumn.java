package com.elnovio.pl.system.database.datadistribution;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

/**
 * One named result column of a SimpleDataDistRequest. Its Java type is set when the query is validated.
 */
public class ResultColumn extends AbstractNode {

  private String _name;
  private Class _type;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public Class getType() {
    return _type;
  }

  public void setType(Class type) {
    _type = type;
  }
}
