/*
 * Publishes the data-generation info stub interface to Gosu without adding members.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DataGenInfoStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface DataGenInfo extends DataGenInfoStubI
{
}
