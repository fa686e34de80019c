/*
 * Publishes DateBinnedDDValueStubI to Gosu and adds an accessor returning an array of
 * DateBinnedDDDateBin.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DateBinnedDDValueStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface DateBinnedDDValue extends DateBinnedDDValueStubI
{
  public DateBinnedDDDateBin[] getDateBinsOrderedByStartDate();

}
