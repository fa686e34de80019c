package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * The public domain methods of the Zone entity. The entity's finder is declared on the entity
 * type itself.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ZonePublicMethods
{
}
