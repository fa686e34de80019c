package com.elnovio.pl.system.service.search.config;

import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.List;

/**
* Represents a search criterion
*/
public interface CriterionInterface
{
  /**
   * Validates this criterion.
   * @param scType the search criteria entity type
   * @param targetType the search target entity type
   * @param errors the validation errors are added to this list
   */
  public void validate(IEntityType scType,
                       IEntityType targetType,
                       List errors);

  /**
   * Called to initialize the property when a new search criteria bean is created.
   */
  public void initializeProperty(Bean searchCriteria);

  /**
   * Checks whether a criterion is set.
   * @param searchCriteria the search criteria object
   * @return true if the property is set
   */
  public boolean isSet(Bean searchCriteria);

  /**
   * @return the property of the search criteria entity that holds this criterion's value
   */
  public IEntityPropertyInfo getProperty();

  /**
   * Adds the search criterion to the where clause of the query
   * @param table the table to add the restriction to
   * @param searchCriteria the search criteria object
   */
  public void addToRestriction(TableObject table,
                               Bean searchCriteria);
}
