/*
 * Makes visible in Gosu an interface adding nothing to its generated stub.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.TypeKeyDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TypeKeyDataDist extends TypeKeyDataDistStubI
{
}
