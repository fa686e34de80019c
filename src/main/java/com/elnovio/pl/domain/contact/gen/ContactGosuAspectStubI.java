/*
 * Marker interface for Contact aspects, tagged entity.Contact and extending Bean.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;

import gw.entity.EntityName;

@EntityName(name = "entity.Contact")
public interface ContactGosuAspectStubI
  extends Bean
{
}
