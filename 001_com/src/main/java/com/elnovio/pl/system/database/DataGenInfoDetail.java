/*
 * Publishes the data-generation detail stub interface to Gosu without adding members.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DataGenInfoDetailStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface DataGenInfoDetail extends DataGenInfoDetailStubI
{
}
