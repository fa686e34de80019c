/*
 * Internal entity interface that adds safeDelete, which AttributeImpl implements, to the public
 * attribute methods.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.AttributePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface AttributeInternalMethods extends AttributePublicMethods
{
  public void safeDelete();
}
