/*
 * Gosu-published result type whose name and description come from CustomPickerSearchResultStubI.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.CustomPickerSearchResultStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface CustomPickerSearchResult extends CustomPickerSearchResultStubI {

}
