/*
 * Gosu-visible type adding no members to its generated stub interface.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.BlobColDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface BlobColDataDist extends BlobColDataDistStubI {

}
