/*
 * Publishes the picker entity to Gosu, adding nothing to CustomPickerStubI.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.CustomPickerStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface CustomPicker extends CustomPickerStubI {

  // no custom code

}
