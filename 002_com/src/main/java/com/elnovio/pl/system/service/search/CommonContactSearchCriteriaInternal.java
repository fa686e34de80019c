/*
 * Adds to the public contact search criteria the query-building hooks: an address-table join,
 * address assignment and proximity-search preparation.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.pl.system.database.TableObject;

import entity.Address;

public interface CommonContactSearchCriteriaInternal extends CommonContactSearchCriteria {

  public TableObject getJoinToAddressTable();

  @Override
  public void setAddress(Address address);

  public void prepareForProximitySearch();

}
