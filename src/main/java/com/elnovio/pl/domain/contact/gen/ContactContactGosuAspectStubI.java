/*
 * Binds ContactContact's entity name to a Bean with no added members.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Bean;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactContact")
public interface ContactContactGosuAspectStubI extends Bean
{
}
