/*
 * Published to Gosu; extends the generated stub interface with one accessor returning
 * AssignableForKeySizeCntDD entries.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.AssignableForKeyDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface AssignableForKeyDataDist  extends AssignableForKeyDataDistStubI {


  public AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDsByCountDesc();
}
