/*
 * Exposes to Gosu an interface that adds nothing to its generated stub.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.TLTemplateStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TLTemplate extends TLTemplateStubI
{
}
