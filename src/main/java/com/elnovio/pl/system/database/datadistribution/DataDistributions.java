/*
 * Collects the children the parser hands to addChild, sorting each into one of two lists by its
 * type. The getters return those live lists.
 */
package com.elnovio.pl.system.database.datadistribution;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Root element of the data distributions configuration: the ad hoc simple and date requests, in file order.
 */
public class DataDistributions extends AbstractNode implements ParentNode {

  private List<SimpleDataDistRequest> _simpleDataDistRequests = new ArrayList<SimpleDataDistRequest>();
  private List<DateDistRequest> _dateDistRequests = new ArrayList<DateDistRequest>();

  /**
   * Any other child type throws IllegalArgumentException, so an unexpected element is rejected
   * rather than silently ignored.
   */
  public void addChild(Object obj) {
    if (obj instanceof SimpleDataDistRequest) {
      _simpleDataDistRequests.add((SimpleDataDistRequest) obj);
    } else if (obj instanceof DateDistRequest) {
      _dateDistRequests.add((DateDistRequest) obj);
    } else {
      throw new IllegalArgumentException("Child of DataDistributions must be a SimpleDataDistRequest or a DateDistRequest");
    }
  }

  public List<SimpleDataDistRequest> getSimpleDataDistRequests() {
    return _simpleDataDistRequests;
  }

  public List<DateDistRequest> getDateDistRequests() {
    return _dateDistRequests;
  }
}
