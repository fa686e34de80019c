package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IScriptabilityModifier;

/**
 * The data behind a property that queries can name. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface IQueryablePropertyInfoData
{
  boolean isQueryable();

  boolean isVisible_Entity( IScriptabilityModifier constraint );

  boolean isHidden_Entity();
}
