/*
 * Backs the custom picker search criteria entity. The proxy wraps its owner entity and builds new
 * search results in the owner's bundle without reading any criteria properties.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.domain.custom.CustomPickerSearchCriteriaPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.CustomPickerSearchCriteria;
import entity.CustomPickerSearchResult;

public class CustomPickerSearchCriteriaImpl extends AbstractVersionableBeanProxy
  implements CustomPickerSearchCriteriaPublicMethods {

  public CustomPickerSearchCriteriaImpl( CustomPickerSearchCriteria owner )
  {
    super( owner );
  }

  protected CustomPickerSearchCriteria getOwner()
  {
    return (CustomPickerSearchCriteria) super.getOwner();
  }

  public CustomPickerSearchResult createSearchResult() {
    // The new result is created in the owner's bundle, not in a separate one.
    return new CustomPickerSearchResult(getOwner().getBundle());
  }

  /**
   * Performs no checks, so every state is accepted.
   */
  public boolean validate() {
    // always valid
    return true;
  }

}
