/*
 * Looks up Parameter entities by query and registers itself as the parameter finder through
 * PLDependencies. Both lookups load through the global bean cache and update it.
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

public class ParameterFinderImpl extends Finder implements ParameterFinder
{
  /**
   * Private, so init() is the only way an instance is created.
   */
  private ParameterFinderImpl()
  {
  }

  public static void init()
  {
    PLDependencies.setParameterFinder(new ParameterFinderImpl());
  }

  @Override
  public Parameter findByNameAndType(String name, ParameterType paramtype)
  {
    Query q = new QueryImpl<Parameter>(Parameter.TYPE.get());
    // Name and type must both match; getAtMostOneRow yields a single Parameter, or null when no
    // row matches.
    q.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERNAME_PROP.get(), name, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERTYPE_PROP.get(), paramtype, true);
    IQueryBeanResult<Parameter> processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return processor.getAtMostOneRow();
  }

  @Override
  public IQueryBeanResult<Parameter> findStartingWith(String prefix)
  {
    Query<Parameter> query = new QueryImpl(Parameter.TYPE.get());
    // Selects parameters whose name begins with prefix.
    query.getPrimaryTableObject().getRestriction().compareStartsWith(Parameter.PARAMETERNAME_PROP.get(), prefix, false, true);
    IQueryBeanResult<Parameter> processor = query.getProcessor();
    processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    // The processor itself is returned rather than a list, so the caller iterates or narrows the
    // result.
    return processor;
  }
}
