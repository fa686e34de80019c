/*
 * A loadable entity that also lists its array and link association properties and looks each one
 * up by property name.
 */
package com.elnovio.pl.persistence.metadata;

import java.util.Collection;

public interface PersistentEntityData extends EntityData, Loadable {
  Collection<ArrayAssociationProperty> getArrayAssociationProperties();

  ArrayAssociationProperty getArrayAssociationProperty(String propName);

  Collection<LinkAssociationProperty> getLinkAssociationProperties();

  LinkAssociationProperty getLinkAssociationProperty(String propName);
}
