/*
 * Maps entity types to their subtype typekeys. getConcreteSubTypes collects a root type and all
 * its subtypes and drops the abstract ones. getAllConcreteTypeKeys passes each result through
 * getSubtypeKeyForSubType, which fetches the hierarchy's subtype list and looks up the key.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.pl.util.ArgCheck;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SubtypeKeyUtil {

  private SubtypeKeyUtil() {

  }

  public static TypeKey getSubtypeKeyForSubType(IType subType) {
    ArgCheck.isTrue(subType instanceof IEntityTypeInternal, "subType must be an entity type");
    ITypeList subtype = SubtypeKey.getSubtypeTypeListForType((IEntityType) subType);
    ArgCheck.nonNull(((IEntityType) subType).getRootType().getRelativeName(), "relative name is null");
    ArgCheck.nonNull(subtype, "Subtype is null");
    ArgCheck.nonNull(subtype.getRelativeName(), "Relative name of subtype is null");
    // The key is looked up by the subtype's own relative name, not the root's, so each concrete
    // type maps to its own code.
    return subtype.getTypeKey(subType.getRelativeName());
  }

  /**
   * The root is appended after its subtypes, and an abstract root is filtered out like any
   * abstract subtype.
   */
  public static Collection<IEntityType> getConcreteSubTypes(IEntityType rootType) {
    // all subtypes plus the root type itself
    return Stream.concat(rootType.getAllSubtypes().stream(), Arrays.asList(new IEntityType[]{rootType}).stream())
      .filter(entityType -> !entityType.isAbstract())
      .collect(Collectors.toList());
  }

  public static Collection getAllConcreteTypeKeys(IEntityType rootType) {
    return getConcreteSubTypes(rootType).stream()
      .map(SubtypeKeyUtil::getSubtypeKeyForSubType)
      .collect(Collectors.toList());
  }
}
