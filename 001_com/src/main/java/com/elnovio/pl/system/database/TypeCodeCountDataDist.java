/*
 * Exposes to Gosu an interface that declares no members beyond its generated stub.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.TypeCodeCountDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TypeCodeCountDataDist extends TypeCodeCountDataDistStubI
{
}
