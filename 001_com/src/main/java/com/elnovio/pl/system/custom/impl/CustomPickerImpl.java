/*
 * Custom picker bean that takes all its behaviour from CustomPickerStub and declares no members of
 * its own.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.system.custom.CustomPicker;
import com.elnovio.pl.system.custom.gen.CustomPickerStub;

@SuppressWarnings({"serial"})
public class CustomPickerImpl extends CustomPickerStub implements CustomPicker {

}
