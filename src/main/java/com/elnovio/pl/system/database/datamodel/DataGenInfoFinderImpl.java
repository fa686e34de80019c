/*
 * Implements the DataGenInfo lookups with queries on the DataGenInfo entity type, setting each
 * processor to load through and update the global bean cache. Callers get an instance only through
 * init, which registers one with PLDependencies, because the constructor is private.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.DataGenInfo;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public class DataGenInfoFinderImpl implements DataGenInfoFinder {

  private DataGenInfoFinderImpl() {
  }

  public static void init() {
    PLDependencies.setDataGenInfoFinder( new DataGenInfoFinderImpl() );
  }

  @Override
  public DataGenInfo findLastDataGen()
  {
    Query q = new QueryImpl<DataGenInfo>(DataGenInfo.TYPE.get());
    Query maxQ = new QueryImpl<DataGenInfo>( DataGenInfo.TYPE.get() );

    // Restricts the perform date to the maximum perform date from the subselect on maxQ, so only
    // rows with the latest date match. If several rows share that date, the first result is
    // returned.
    q.getPrimaryTableObject().getRestriction()
        .joinQueryAsSubselect(DataGenInfo.PERFORMDATE_PROP.get(), new MaxSQLFunction( DataGenInfo.PERFORMDATE_PROP.get() ), maxQ );

    IQueryBeanResult qp = q.getProcessor();

    qp.setCacheControl( BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return (DataGenInfo) qp.getFirstResult();
  }

  @Override
  public IQueryBeanResult findAll()
  {
    Query q = new QueryImpl<DataGenInfo>( DataGenInfo.TYPE.get() );

    IQueryBeanResult qp = q.getProcessor();
    qp.setCacheControl( BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);

    return qp;
  }

  @Override
  public DataGenInfo findByID(Key id)
  {
    Query<DataGenInfo> q = new QueryImpl<DataGenInfo>( DataGenInfo.TYPE.get() );

    // Equality on the ID property narrows the query to the record with the given key.
    q.getPrimaryTableObject().getRestriction().compareEquals(DataGenInfo.ID_PROP.get(), id, false );

    IQueryBeanResult qp = q.getProcessor();
    qp.setCacheControl( BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return (DataGenInfo) qp.getFirstResult();
  }

}
