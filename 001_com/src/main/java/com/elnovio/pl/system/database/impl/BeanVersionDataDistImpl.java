package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.BeanVersionDataDist;
import com.elnovio.pl.system.database.gen.BeanVersionDataDistStub;

/**
 * Implementation of BeanVersionDataDist
 */
@SuppressWarnings( "serial" )
public class BeanVersionDataDistImpl extends BeanVersionDataDistStub implements BeanVersionDataDist {
}
