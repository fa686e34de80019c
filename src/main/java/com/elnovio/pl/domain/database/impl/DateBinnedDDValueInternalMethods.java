package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.DateBinnedDDDateBin;

/**
 * Internal-only entity interface for getting a DateBinnedDDValue's date bins in a fixed order.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DateBinnedDDValueInternalMethods {
  
  /**
   * @return an array of the date bins in order by start date
   */
  public DateBinnedDDDateBin[] getDateBinsOrderedByStartDate();
}
