package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * The public domain methods of the Region entity.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface RegionPublicMethods
{
}
