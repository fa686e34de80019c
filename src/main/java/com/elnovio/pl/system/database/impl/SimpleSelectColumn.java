/*
 * Concrete SelectColumn that adds no behavior, so the base can be instantiated for plain bean-path
 * columns.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.TableObject;

class SimpleSelectColumn extends SelectColumn {
  public SimpleSelectColumn( QueryColumnBeanPath path, TableObject tableObject )
  {
    super(path, tableObject);
  }
}
