package com.elnovio.pl.system.gosu.util;

/**
 * Gives the TemplateRenderer for a key, held in PLDependencies.
 */
public interface TemplateRendererProvider {
  TemplateRenderer getInstance(String uniqueKey);
}
