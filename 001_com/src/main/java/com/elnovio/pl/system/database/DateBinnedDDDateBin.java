package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DateBinnedDDDateBinStubI;

import gw.lang.PublishInGosu;

/**
 * Published to Gosu. Apart from getColumnName, members come from the generated stub.
 */
@PublishInGosu
public interface DateBinnedDDDateBin extends DateBinnedDDDateBinStubI
{
  /** @return name of the column for this bin */
  String getColumnName();
}
