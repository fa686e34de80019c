/*
 * Picks a match handler for each property of a bean; the matcher then uses that handler to compare
 * two beans.
 */
package com.elnovio.pl.system.beanmatcher;

import gw.pl.persistence.core.Bean;
import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;

import gw.entity.IEntityPropertyInfo;

public class PropertyMatchHandlerMapImpl implements PropertyMatchHandlerMap
{
  public static final PropertyMatchHandlerMapImpl INSTANCE = new PropertyMatchHandlerMapImpl();

  private PropertyMatchHandlerMapImpl() {
    super();
  }

  public MatchHandler getMatchHandler(Bean bean, IEntityPropertyInfo property)
  {
    MatchHandler matchHandler;
    // The order of the checks matters. Internal fields and properties that are not columns in the
    // DM file are ignored before any link or array test. A link therefore only reaches the foreign
    // key handler if it passes both of those checks.
    if (InternalFieldPropertyPredicate.INSTANCE.evaluate(property))
    {
      matchHandler = NoOpMatchHandler.INSTANCE;
    }
    else if (!property.isColumnInDMFile())
    {
      matchHandler = NoOpMatchHandler.INSTANCE;
    }
    else if (property.isLink())
    {
      matchHandler = ForeignKeyMatchHandler.INSTANCE;
    }
    else if (property.isArray())
    {
      matchHandler = ArrayMatchHandler.INSTANCE;
    }
    else if (property.isColumn() && property.asColumn().isDenorm())
    {
      matchHandler = NoOpMatchHandler.INSTANCE;
    }
    else
    {
      matchHandler = ColumnMatchHandler.INSTANCE;
    }
    return matchHandler;
  }
}
