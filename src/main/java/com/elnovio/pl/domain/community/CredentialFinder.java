/*
 * Declares a query over all credentials and a lookup of a credential's key by its name.
 */
package com.elnovio.pl.domain.community;

import gw.pl.persistence.core.Key;

import gw.api.database.IQueryBeanResult;

public interface CredentialFinder
{
    public IQueryBeanResult getAllCredentials();
    public Key getCredentialIDByName(String name);
}
