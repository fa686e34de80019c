/*
 * Exposes to Gosu an interface that adds no members to its generated stub.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.SequenceStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface Sequence extends SequenceStubI {}
