/*
 * After the upgrade, fills ArrayDataDist's MinSize and MaxSize with the smallest and largest
 * DistSize among its ArraySizeCntDD rows, in a single update statement.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.server.InitTab;

import entity.ArrayDataDist;
import entity.ArraySizeCntDD;

import gw.api.database.DBFunction;
import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.IUpdateBuilder;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.pl.persistence.core.Bean;

/**
 * Populate the minSize and maxSize columns on arraydatadist from data already derived.
 *
 */
public class PopulateDataDistArrayMinMaxColumnsVersionTrigger extends AfterUpgradeVersionTrigger {
  public PopulateDataDistArrayMinMaxColumnsVersionTrigger() {
    super(346);
  }

  @Override
  public void execute() {
    IUpdateBuilder update = getTable(ArrayDataDist.TYPE.get()).update();

    ISimpleQueryBuilder updateWhere = update.getQuery();
    // Only rows where both sizes are still null are updated, so rows populated earlier keep their
    // values.
    updateWhere.compare(ArrayDataDist.MINSIZE_PROP.get(), Relop.Equals, null).
        compare(ArrayDataDist.MAXSIZE_PROP.get(), Relop.Equals, null);

    Query<Bean> innerQuery = getTable(ArraySizeCntDD.TYPE.get()).query();
    // The inner query is correlated to the outer row's ID, so each ArrayDataDist gets the min and
    // max over its own ArraySizeCntDD rows; a row with none gets null from both aggregates.
    innerQuery.compare(ArraySizeCntDD.ARRAYDATADIST_PROP.get(), Relop.Equals, updateWhere.getColumnRef(ArrayDataDist.ID_PROP.get()));

    update.set(ArrayDataDist.MINSIZE_PROP.get(), innerQuery, DBFunction.Min(ArraySizeCntDD.DISTSIZE_PROP.get())).
        set(ArrayDataDist.MAXSIZE_PROP.get(), innerQuery, DBFunction.Max(ArraySizeCntDD.DISTSIZE_PROP.get()));
    // Retired rows are included so that they are populated too.
    update.getQuery().withFindRetired(true);
    // SQL is logged only when tests are running.
    update.withLogSQL(InitTab.isRunningTests()).execute();
  }

  @Override
  public String getDescription() {
    return "Populates the minSize and maxSize columns on arraydatadist from data already derived.";
  }
}
