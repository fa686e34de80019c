/*
 * Serializable search criteria for the picker entity, published to Gosu; its one added method
 * creates a CustomPickerSearchResult, callable from scripts and Java alike.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.CustomPickerSearchCriteriaStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public interface CustomPickerSearchCriteria extends CustomPickerSearchCriteriaStubI, Serializable {

  @Scriptable(ScriptabilityModifier.ALL)
  CustomPickerSearchResult createSearchResult();

}
