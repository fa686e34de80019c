/*
 * Gosu-published marker that adds nothing to its generated stub interface.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.AssignableForKeySizeCntDDStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface AssignableForKeySizeCntDD  extends AssignableForKeySizeCntDDStubI {
}
