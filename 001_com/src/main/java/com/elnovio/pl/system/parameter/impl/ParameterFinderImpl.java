/*
 * Looks up Parameter entities either by an exact name and type or by a name prefix. `init` puts
 * the one instance into `PLDependencies`, so callers reach the finder through that registry. The
 * private constructor leaves `init` as the only place an instance is built. Both lookups make
 * their result load through the global bean cache and update it, so the rows read also refresh the
 * cached beans.
 */
package com.elnovio.pl.system.parameter.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.parameter.ParameterFinder;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.typelist.tl.ParameterType;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

public class ParameterFinderImpl extends Finder implements ParameterFinder {
    private ParameterFinderImpl() {
    }

    public static void init() {
        PLDependencies.setParameterFinder(new ParameterFinderImpl());
    }

    @Override
    public Parameter findByNameAndType(String name, ParameterType paramtype) {
        Query q = new QueryImpl<Parameter>(Parameter.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERNAME_PROP.get(), name, true);
        q.getPrimaryTableObject().getRestriction().compareEquals(Parameter.PARAMETERTYPE_PROP.get(), paramtype, true);
        final IQueryBeanResult processor = q.getProcessor();

        // bust the cache with new data.
        processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
        // Both the name and the type must match, so two parameters that share a name but differ in
        // type are kept apart.
        return (Parameter) processor.getOnlyResult();
    }

    @Override
    public IQueryBeanResult findStartingWith(String prefix) {
        Query<Parameter> query = new QueryImpl<Parameter>(Parameter.TYPE.get());
        query.getPrimaryTableObject().getRestriction().compareStartsWith(Parameter.PARAMETERNAME_PROP.get(), prefix, false, true);
        IQueryBeanResult processor = query.getProcessor();
        processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
        // The result object is returned as it is, with its cache setting applied, and the caller
        // reads the matching rows from it.
        return processor;
    }
}
