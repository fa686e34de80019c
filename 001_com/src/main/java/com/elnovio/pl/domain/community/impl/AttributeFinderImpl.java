/*
 * Builds queries over attributes and over the links between attributes and users, and returns each
 * one as the query's processor. init puts the one instance into PLDependencies, and other code,
 * such as the attribute entity, reaches the finder there. The constructor is private, so init is
 * the only way to create an instance.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributeFinder;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import gw.api.admin.AttributeSearchCriteria;
import gw.api.database.IQueryBeanResult;

public class AttributeFinderImpl extends Finder implements AttributeFinder {
	public static void init() {
		PLDependencies.setAttributeFinder(new AttributeFinderImpl());
	}
	
	private AttributeFinderImpl() {}

	public IQueryBeanResult findAllInstances() {
		return new QueryImpl(Attribute.TYPE.get()).getProcessor();
	}

	/**
	 * A criterion left null adds no restriction, so empty criteria return every attribute. The
	 * name is matched by prefix and the type by equality, and when both are given both must hold.
	 */
	public IQueryBeanResult findByCriteria(AttributeSearchCriteria crit) {
		Query<Attribute> q = new QueryImpl<Attribute>( Attribute.TYPE.get() );
        if (crit.getAttributeName() != null) {
			q.getPrimaryTableObject().getRestriction()
					.compareStartsWith( Attribute.NAME_PROP.get(), crit.getAttributeName(), true, true );
		}
		if (crit.getAttributeType() != null) {
			q.getPrimaryTableObject().getRestriction().compareEquals( Attribute.TYPE_PROP.get(), crit.getAttributeType(), true );
		} 

		return q.getProcessor();
	}

	public IQueryBeanResult findAllUsersByAttribute(Key attID) {
		Query<AttributeUser> q = new QueryImpl<AttributeUser>( AttributeUser.TYPE.get() );
		q.getPrimaryTableObject().getRestriction()
				.compareEquals( AttributeUser.ATTRIBUTE_PROP.get(), attID, false );
		// The join follows the link's attribute property, and retired beans in that joined table
		// are left out of the result.
		TableObject userTable = q.getPrimaryTableObject().join( AttributeUser.ATTRIBUTE_PROP.get() );
		userTable.getRestriction().setFindRetiredBeans( false );
		return q.getProcessor();
	}

}
