package com.elnovio.pl.domain.contact;

import gw.entity.IEntityType;

/**
 * The structure of each contact type, held in PLDependencies.
 */
public interface ContactTypeStructures
{
  ContactTypeStructure getStructureForType(IEntityType type);

  ContactTypeStructure[] getAll();
}
