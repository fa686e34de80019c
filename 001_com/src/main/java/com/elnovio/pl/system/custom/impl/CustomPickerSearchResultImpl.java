/*
 * Search result bean for the custom picker; it adds nothing to CustomPickerSearchResultStub and
 * implements CustomPickerSearchResult through it.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.system.custom.CustomPickerSearchResult;
import com.elnovio.pl.system.custom.gen.CustomPickerSearchResultStub;

@SuppressWarnings({"serial"})
public class CustomPickerSearchResultImpl extends CustomPickerSearchResultStub implements CustomPickerSearchResult {

}
