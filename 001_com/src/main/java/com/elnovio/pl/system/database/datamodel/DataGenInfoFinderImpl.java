/*
 * Looks up DataGenInfo records by building a QueryImpl over the DataGenInfo type, optionally
 * restricting it, and running it through a query processor. Each processor is set to load using
 * and update the global bean cache. init creates the single instance and registers it with
 * PLDependencies; the private constructor leaves init as the only way to create one.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

/**
 * Simple finder implementation for DataGenInfo
 */
public class DataGenInfoFinderImpl implements DataGenInfoFinder {

  static public void init() {
    PLDependencies.setDataGenInfoFinder(new DataGenInfoFinderImpl());
  }

  private DataGenInfoFinderImpl() {
  }

  @Override
  public DataGenInfo findLastDataGen() {
    Query q = new QueryImpl(DataGenInfo.TYPE.get());

    Query maxQ = new QueryImpl(DataGenInfo.TYPE.get());
    // Restricts q with a subselect over maxQ that applies MaxSQLFunction to PerformDate, so only
    // rows at the latest PerformDate match; maxQ has no restriction, so that maximum is taken
    // across every DataGenInfo row.
    q.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(DataGenInfo.PERFORMDATE_PROP.get(), new MaxSQLFunction(DataGenInfo.PERFORMDATE_PROP.get()), maxQ);

    IQueryBeanResult qp = q.getProcessor();
    qp.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    // If several rows share the latest PerformDate, only the first one the processor yields is
    // returned.
    DataGenInfo result = (DataGenInfo) qp.getFirstResult();
    return result;
  }

  @Override
  public IQueryBeanResult findAll() {
    Query q = new QueryImpl(DataGenInfo.TYPE.get());

    IQueryBeanResult qp = q.getProcessor();
    qp.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    // No restriction is added, so the processor covers every DataGenInfo row.
    return qp;
  }

  @Override
  public DataGenInfo findByID(Key id) {
    Query q = new QueryImpl(DataGenInfo.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(DataGenInfo.ID_PROP.get(), id, false);

    IQueryBeanResult qp = q.getProcessor();
    qp.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    DataGenInfo result = (DataGenInfo) qp.getFirstResult();
    return result;
  }

}
