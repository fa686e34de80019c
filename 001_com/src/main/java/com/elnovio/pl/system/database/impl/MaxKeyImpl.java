/*
 * Concrete MaxKey type whose behavior all comes from MaxKeyStub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.MaxKey;
import com.elnovio.pl.system.database.gen.MaxKeyStub;

public class MaxKeyImpl extends MaxKeyStub implements MaxKey {

}
