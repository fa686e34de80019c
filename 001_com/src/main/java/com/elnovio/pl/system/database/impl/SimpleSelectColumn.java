/*
 * A plain select column that adds nothing to SelectColumn except always appearing in the select
 * list.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

class SimpleSelectColumn extends SelectColumn
{
  public SimpleSelectColumn(final QueryColumnBeanPath path, final TableAlias baseTableAlias)
  {
    super(path, baseTableAlias);
  }

  public boolean includeInSelect()
  {
    return true;
  }
}
