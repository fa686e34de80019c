/*
 * Adds addJoin to the public name criteria methods at internal visibility, letting a search attach
 * the restricted contact join to a root table.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.domain.custom.NameCriteriaPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.ILinkPropertyInfo;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface NameCriteriaInternalMethods extends NameCriteriaPublicMethods {

  public TableObject addJoin(TableObject origTO, ILinkPropertyInfo contactField);

}
