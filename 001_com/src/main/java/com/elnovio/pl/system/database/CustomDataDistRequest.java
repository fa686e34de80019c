/*
 * Published to Gosu; adds two accessors to its generated stub, returning a CustomDDColumn array
 * and a two-dimensional CustomDDResult array.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.CustomDataDistRequestStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface CustomDataDistRequest  extends CustomDataDistRequestStubI {
  public CustomDDColumn[] getCustomDDColumnsInColumnOrder();

  public CustomDDResult[][] getCustomDDResultsRowsAndColumns();
}
