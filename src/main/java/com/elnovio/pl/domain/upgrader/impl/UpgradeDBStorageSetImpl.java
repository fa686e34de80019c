/*
 * Gives an upgrade storage set access to its two kinds of child rows, columns and results, each of
 * which points back to it through a storage-set reference. The two finders filter on that
 * reference against the owner and sort the rows, while deleteAllChildren bulk-deletes both child
 * tables by the owner's ID.
 */
package com.elnovio.pl.domain.upgrader.impl;

import com.elnovio.pl.domain.upgrader.UpgradeDBStorageSetPublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.UpgradeDBStorageSet;
import entity.UpgradeDBStorageSetColumn;
import entity.UpgradeDBStorageSetResult;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Relop;

public class UpgradeDBStorageSetImpl extends AbstractKeyableBeanProxy implements UpgradeDBStorageSetPublicMethods
{
  public UpgradeDBStorageSetImpl( UpgradeDBStorageSet owner )
  {
    super( owner );
  }

  protected UpgradeDBStorageSet getOwner()
  {
    return (UpgradeDBStorageSet) super.getOwner();
  }

  @Override
  public IQueryBeanResult findUpgradeDBStorageSetColumns()
  {
    Query q = new QueryImpl(UpgradeDBStorageSetColumn.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeDBStorageSetColumn.UPGRADEDBSTORAGESET_PROP.get(), getOwner(), true);

    IQueryBeanResult processor = q.getProcessor();

    // Columns come back in ascending column order.
    processor.orderBy(UpgradeDBStorageSetColumn.COLUMNORDER_PROP.get());
    return processor;
  }

  @Override
  public IQueryBeanResult findUpgradeDBStorageSetResults()
  {
    Query q = new QueryImpl(UpgradeDBStorageSetResult.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeDBStorageSetResult.UPGRADEDBSTORAGESET_PROP.get(), getOwner(), true);

    IQueryBeanResult processor = q.getProcessor();

    // Sorts by row, then by column within a row, so (row 1, col 2) follows (row 1, col 1) and
    // precedes (row 2, col 1), filling a grid left to right, top to bottom.
    processor.orderBy(UpgradeDBStorageSetResult.ROWORDER_PROP.get()).thenBy(UpgradeDBStorageSetResult.COLUMNORDER_PROP.get());
    return processor;
  }

  /**
   * Each DeleteBuilder issues one bulk delete per table, first columns, then results; the storage
   * set row itself is left in place.
   */
  @Override
  public void deleteAllChildren()
  {
    DeleteBuilder deleteBuilder = new DeleteBuilder(UpgradeDBStorageSetColumn.TYPE.get());
    deleteBuilder.getQuery().compare(UpgradeDBStorageSetColumn.UPGRADEDBSTORAGESET_PROP.get(), Relop.Equals, getOwner().getID());
    deleteBuilder.execute();

    deleteBuilder = new DeleteBuilder(UpgradeDBStorageSetResult.TYPE.get());
    deleteBuilder.getQuery().compare(UpgradeDBStorageSetResult.UPGRADEDBSTORAGESET_PROP.get(), Relop.Equals, getOwner().getID());
    deleteBuilder.execute();
  }
}
