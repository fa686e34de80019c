/*
 * Builds database queries over activity patterns and registers a finder instance in the shared
 * dependency holder. Each find method creates a query on the pattern type, adds equality
 * restrictions on type, code or category, and returns the query's result set. Each get method runs
 * the matching find and takes its first result. The static init must run before other code fetches
 * the finder from the dependency holder.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;
import com.elnovio.pl.domain.activity.tl.ActivityCategory;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.activity.PublicActivityPatternFinder;
import gw.api.database.IQueryBeanResult;

public class ActivityPatternFinderBaseImpl implements ActivityPatternFinderBase, PublicActivityPatternFinder {
	
	public static ActivityPatternFinderBase init() {
		return init(new ActivityPatternFinderBaseImpl());
	}
	
	/**
	 * Installs the given implementation as the shared finder and hands it back, so the no-argument
	 * init and any substitute go through the same registration path.
	 */
	public static ActivityPatternFinderBase init(ActivityPatternFinderBase impl) {
		PLDependencies.setActivityPatternFinder(impl);   
		return impl;
	}

    public IQueryBeanResult findAllInstances() {
    	return (new QueryImpl<ActivityPatternBase>(ActivityPatternBase.TYPE.get())).getProcessor();		
	}
    
    public IQueryBeanResult findActivityPatternsByTypeAndCode(ActivityType type,String code ) {
    	Query q = new QueryImpl<ActivityPatternBase>(ActivityPatternBase.TYPE.get());
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityPatternBase.TYPE_PROP.get(), type, true);
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityPatternBase.CODE_PROP.get(), code, true);
		return q.getProcessor();
	}

    public ActivityPatternBase getActivityPattern(ActivityType type, String code) {
    	// No ordering is set on the query, so when several patterns share a type and code, which
    	// one comes back depends on the order the rows are returned in.
    	ActivityPatternBase res = extractFirstActivityPattern(findActivityPatternsByTypeAndCode(type, code));
    	return res;
	}

    public IQueryBeanResult findActivityPatternsByCode( String code) {
    	Query q = new QueryImpl<ActivityPatternBase>(ActivityPatternBase.TYPE.get());
	    q.getPrimaryTableObject().getRestriction().compareEquals(ActivityPatternBase.CODE_PROP.get(), code, true);
	    return q.getProcessor();
	}
    
    public ActivityPatternBase getActivityPatternByCode(String code) {
    	ActivityPatternBase res = extractFirstActivityPattern(findActivityPatternsByCode(code));
        return res; 
    }
    
    public IQueryBeanResult findActivityPatternsByType(ActivityType type ) {
    	Query q = new QueryImpl<ActivityPatternBase>(ActivityPatternBase.TYPE.get());
	    q.getPrimaryTableObject().getRestriction().compareEquals(ActivityPatternBase.TYPE_PROP.get(), type, false);
	    return q.getProcessor(); 
	}

    public ActivityPatternBase getActivityPatternByType(ActivityType type) {
    	// Several patterns can share one type, so this yields just one of them, picked as in the
    	// methods above without any ordering.
    	ActivityPatternBase res = extractFirstActivityPattern(findActivityPatternsByType(type));
        return res;
   
    }
    
    private ActivityPatternBase extractFirstActivityPattern(IQueryBeanResult qp) {
    	// The cast holds because every result passed in comes from a query built on the activity
    	// pattern type.
    	return (ActivityPatternBase) qp.getFirstResult();
    }
    
    public IQueryBeanResult findByCategory(ActivityCategory category) {
    	Query q = new QueryImpl<ActivityPatternBase>(ActivityPatternBase.TYPE.get());
		// A null category adds no restriction, so the result then covers every activity pattern,
		// the same as findAllInstances.
		if (category != null) {
			q.getPrimaryTableObject().getRestriction().compareEquals(ActivityPatternBase.CATEGORY_PROP.get(), category,
					true);
		}
		return q.getProcessor();
		
	}


}
