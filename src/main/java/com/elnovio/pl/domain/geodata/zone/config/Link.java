/*
 * Holds one zone link read as a parsed node, with its target zone and lookup order, and reports a
 * missing target during validation.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.List;

public class Link extends AbstractNode{
  private String _toZone;
  /**
   * Stays at Integer.MAX_VALUE unless setLookupOrder parses a value.
   */
  private Integer _lookupOrder = Integer.MAX_VALUE;
  
  public String getToZone() {
    return _toZone;
  }

  public void setToZone(String toZone) {
    _toZone = toZone;
  }
  
  public Integer getLookupOrder(){
    return _lookupOrder;
  }
  
  public void setLookupOrder(String lookupOrder){
    _lookupOrder = Integer.valueOf(lookupOrder);
  } 
  
  public void validate(List<String> errors){
    if (_toZone == null) {
        errors.add("Zonetype is not specified for link.");
    } 
  }
}
