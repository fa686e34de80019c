/*
 * Internal interface that exposes the conversion of set criteria fields into the string map that
 * DocumentTemplateSearchCriteriaImpl sends to the template source plugin.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.entity.IEntityPropertyInfo;

import java.util.Map;
import java.util.Set;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DocumentTemplateSearchCriteriaInternalMethods
{
  Map<String, String> convertCriteriaToMap( Set<IEntityPropertyInfo> fieldsToIgnore );
}
