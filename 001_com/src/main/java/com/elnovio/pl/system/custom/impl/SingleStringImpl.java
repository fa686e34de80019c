/*
 * Single string bean that takes all its behaviour from SingleStringStub and declares nothing of
 * its own.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.system.custom.SingleString;
import com.elnovio.pl.system.custom.gen.SingleStringStub;

@SuppressWarnings({"serial"})
public class SingleStringImpl extends SingleStringStub implements SingleString {

}
