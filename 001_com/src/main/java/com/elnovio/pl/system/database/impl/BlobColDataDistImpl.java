package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.BlobColDataDist;
import com.elnovio.pl.system.database.gen.BlobColDataDistStub;

/**
 * Implementation of BlobColDataDist
 */
@SuppressWarnings( "serial" )
public class BlobColDataDistImpl extends BlobColDataDistStub implements BlobColDataDist {
}
