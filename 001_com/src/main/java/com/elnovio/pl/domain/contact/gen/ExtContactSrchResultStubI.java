/*
 * Marks ExtContactSrchResult as an entity that is both a SearchResult and a SubtypeBean, and gives
 * its TYPE reference under the annotated name.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;
import com.elnovio.pl.system.custom.SearchResult;
import com.elnovio.pl.system.entity.SubtypeBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ExtContactSrchResult")
public interface ExtContactSrchResultStubI extends SearchResult, SubtypeBean
{
    public static final EntityIntrinsicTypeReference<ExtContactSrchResult> TYPE = new EntityIntrinsicTypeReference<ExtContactSrchResult>("entity.ExtContactSrchResult");
}
