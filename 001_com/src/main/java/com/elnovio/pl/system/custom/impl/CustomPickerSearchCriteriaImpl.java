/*
 * Search criteria for the custom picker that create their result bean in their own bundle and
 * accept every input.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.system.custom.CustomPickerSearchCriteria;
import com.elnovio.pl.system.custom.CustomPickerSearchResult;
import com.elnovio.pl.system.custom.gen.CustomPickerSearchCriteriaStub;

@SuppressWarnings({"serial"})
public class CustomPickerSearchCriteriaImpl extends CustomPickerSearchCriteriaStub implements CustomPickerSearchCriteria {

  public CustomPickerSearchResult createSearchResult() {
    // The result is created in this criteria's bundle, so the criteria and the result it produces
    // share one bundle.
    return CustomPickerSearchResult.TYPE.newInstance(getBundle());
  }

  public boolean validate() {
    return true;
  }
}
