package com.elnovio.pl.system.velocity;

/**
 * The template engines of the server, held in PLDependencies.
 */
public interface VelocitySupport
{
  TemplateEngine getNotificationTemplateEngine();
}
