package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.BooleanColDataDist;
import com.elnovio.pl.system.database.gen.BooleanColDataDistStub;

/**
 * Implementation of BooleanColDataDist
 */
@SuppressWarnings( "serial" )
public class BooleanColDataDistImpl extends BooleanColDataDistStub implements BooleanColDataDist {
}
