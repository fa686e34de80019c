/*
 * Looks up Parameter entities through the query API and is made available only by init(), which
 * registers a new instance with PLDependencies; the private constructor rules out any other way to
 * create one. Both lookups build a query on the Parameter type, add restrictions to its primary
 * table object and set the processor to load using and update the global bean cache before handing
 * back results.
 */
package com.elnovio.pl.system.parameter.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.parameter.ParameterFinder;
import com.elnovio.pl.system.query.Finder;

import entity.Parameter;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

import typekey.ParameterType;

/**
 * Implementation of the finder for Parameter entities
 */
public class ParameterFinderImpl
  extends Finder
  implements ParameterFinder {

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Constructor
   */
  private ParameterFinderImpl() {
    // do nothing
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  /**
   * Initialize method
   */
  public static void init() {
    // The private constructor makes this the only place an instance is created.
    PLDependencies.setParameterFinder(new ParameterFinderImpl());
  }

  /**
   * Finder implementation that retrieve parameter entity with the given name and type.
   */
  @Override
  public Parameter findByNameAndType(final String name, final ParameterType paramtype) {
    Query<Parameter> q = new QueryImpl<Parameter>(Parameter.TYPE.get());
    // Both restrictions sit on the same primary table object, so a row must match the name and the
    // type together.
    q.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERNAME_PROP.get(), name, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERTYPE_PROP.get(), paramtype, true);
    IQueryBeanResult<Parameter> processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);

    // The interface documents a null result when no parameter matches the name and type.
    Parameter result = processor.getAtMostOneRow();
    return result;
  }

  /**
   * Finder implementation that retrieves query result for parameters whose name starts with the given prefix
   */
  @Override
  public IQueryBeanResult<Parameter> findStartingWith(String name) {
    Query<Parameter> query = new QueryImpl<Parameter>(Parameter.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareStartsWith(Parameter.PARAMETERNAME_PROP.get(), name, false, true);
    IQueryBeanResult<Parameter> processor = query.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    // The processor itself is returned, so the caller iterates the matching rows.
    return processor;
  }
}
