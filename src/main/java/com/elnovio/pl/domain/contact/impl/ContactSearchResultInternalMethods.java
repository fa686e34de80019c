/*
 * Internal-only entity interface that adds access to the raw contact results store on top of the
 * public search-result methods, so one result bean can take over another's store.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ContactSearchResultInternalMethods extends ContactSearchResultPublicMethods
{
	public NPArrayStore getResultsStore();
}
