package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Bean;

/**
 * Marker for bean proxies that take their entity type at runtime from an
 * {@link gw.entity.IEntityType} instead of from a generated Java class.
 */
public interface ClasslessProxy extends Bean
{
  // No methods required.
}
