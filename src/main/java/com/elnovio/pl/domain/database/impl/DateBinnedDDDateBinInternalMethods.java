package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * Internal-only entity interface that gives a date bin a display label built from its start and
 * end day counts.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DateBinnedDDDateBinInternalMethods {
  
  /**
   * @return a pretty name for the date bin
   */
  public String getColumnName();

}
