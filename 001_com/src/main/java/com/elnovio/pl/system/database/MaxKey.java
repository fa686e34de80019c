/*
 * Publishes MaxKeyStubI to Gosu under this name, adding no members of its own.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.MaxKeyStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface MaxKey extends MaxKeyStubI
{
}
