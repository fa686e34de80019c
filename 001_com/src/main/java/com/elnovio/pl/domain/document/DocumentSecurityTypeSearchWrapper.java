/*
 * Marker interface adding no members beyond its generated stub interface.
 */
package com.elnovio.pl.domain.document;

@gw.lang.PublishInGosu()
public interface DocumentSecurityTypeSearchWrapper extends com.elnovio.pl.domain.document.gen.DocumentSecurityTypeSearchWrapperStubI
{

}
