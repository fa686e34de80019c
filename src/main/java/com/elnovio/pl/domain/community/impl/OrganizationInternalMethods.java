package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * See Organization
 */

@EntityInterface(value = InterfaceVisibility.INTERNAL)
public interface OrganizationInternalMethods extends OrganizationPublicMethods {

}
