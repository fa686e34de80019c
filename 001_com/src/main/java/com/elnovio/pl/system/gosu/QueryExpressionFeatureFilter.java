/*
 * Filters which features may appear in query expressions. Queryable properties pass only when they
 * are DM-file columns and not dependent. Any other feature passes only if it is an
 * IEntityCoveriantLinkHackPropInfo. A single shared instance is used.
 */
package com.elnovio.pl.system.gosu;

import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IEntityCoveriantLinkHackPropInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.util.IFeatureFilter;

public class QueryExpressionFeatureFilter implements IFeatureFilter {
    private static final QueryExpressionFeatureFilter INSTANCE = new QueryExpressionFeatureFilter();

    public static QueryExpressionFeatureFilter instance() {
        return INSTANCE;
    }

    private QueryExpressionFeatureFilter() {
        //singleton
    }

    /**
     * beanType is ignored, so the decision depends only on the feature info.
     */
    public boolean acceptFeature(IType beanType, IFeatureInfo fi) {
        if(fi instanceof IQueryablePropertyInfo) {
            IQueryablePropertyInfo epi = (IQueryablePropertyInfo) fi;
            return (epi.isColumnInDMFile() && !epi.isDependent());
        } else {
          return fi instanceof IEntityCoveriantLinkHackPropInfo;
        }
    }

}
