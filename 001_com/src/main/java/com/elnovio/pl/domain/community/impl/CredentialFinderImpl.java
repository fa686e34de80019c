/*
 * Looks up credentials, either all of them or the key of the one with a given user name. init
 * installs the single instance in PLDependencies, and the private constructor leaves that as the
 * only way to create it.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.CredentialFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import gw.api.database.IQueryBeanResult;

import java.util.Iterator;

public class CredentialFinderImpl extends Finder implements CredentialFinder {
	public static void init() {
		PLDependencies.setCredentialFinder(new CredentialFinderImpl());
	}
	
	private CredentialFinderImpl() {}

	public IQueryBeanResult getAllCredentials() {
		return baseGetAllInstances( Credential.TYPE.get() );
	}

	public Key getCredentialIDByName(String name) {
		Query<Credential> query = new QueryImpl(Credential.TYPE.get());
		query.getPrimaryTableObject().getRestriction().compareEquals(Credential.USERNAME_PROP.get(), name, true);
		IQueryBeanResult qp = query.getProcessor();
		Iterator<Key> itr = qp.keyIterator();
		// No match gives null, and a second match throws IllegalStateException rather than picking
		// one, so a name must be unique.
		Key result = itr.hasNext() ? (Key)itr.next() : null;
		if (itr.hasNext()) {
			throw new IllegalStateException("Found more than one credential with the name " + name);
		}
		return result;
	}

}
