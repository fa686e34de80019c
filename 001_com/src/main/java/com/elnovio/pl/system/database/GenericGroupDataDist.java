/*
 * Publishes GenericGroupDataDistStubI to Gosu and adds one accessor returning an array of
 * GenericGroupCountDataDist.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.GenericGroupDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface GenericGroupDataDist extends GenericGroupDataDistStubI
{
  public GenericGroupCountDataDist[] getGenericGroupCountDataDistsOrderedBySize();

}
