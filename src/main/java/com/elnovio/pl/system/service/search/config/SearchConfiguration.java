package com.elnovio.pl.system.service.search.config;

import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;

public interface SearchConfiguration extends Startable
{
  /**
   * Retrieve CriteriaDef for the specified search criteria and target entity types
   *
   * @param criteriaType                search criteria entity type
   * @param targetType                  search target entity type
   * @return criteria definition for the specified search criteria and target entity types
   * @throws IllegalArgumentException   if CriteriaDef is not found
   */
  CriteriaDef findCriteriaDef(IEntityType criteriaType, IEntityType targetType) throws IllegalArgumentException;

  /**
   * Same lookup as findCriteriaDef, but returns false instead of throwing.
   */
  boolean hasCriteriaDef(IEntityType criteriaType, IEntityType targetType);
}
