/*
 * Adds addCriteria to the public group search criterion methods at internal visibility, so
 * query-building code can apply the criterion to a table's restriction.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.domain.custom.GroupSearchCriterionPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityPropertyInfo;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface GroupSearchCriterionInternalMethods extends GroupSearchCriterionPublicMethods {

  void addCriteria(IEntityPropertyInfo property, TableObject table);

}
