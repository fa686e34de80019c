/*
 * Empty marker interface, annotated as an internal-visibility entity interface; it adds no
 * members.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DocumentJoiningBean
{
}
