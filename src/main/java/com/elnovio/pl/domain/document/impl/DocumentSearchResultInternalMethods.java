/*
 * Internal interface that exposes the raw summaries store, which
 * DocumentSearchResultImpl.copyInstanceVariables reads from the source bean.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.document.DocumentSearchResultPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DocumentSearchResultInternalMethods extends DocumentSearchResultPublicMethods
{
  NPArrayStore getSummariesStore();
}
