package com.elnovio.pl.system.velocity;

import com.elnovio.pl.system.dependency.Startable;

/**
 * The template engines of the server, held in PLDependencies. Each engine reads the templates of
 * one folder under the template root.
 */
public interface VelocitySupport extends Startable
{
  TemplateEngine getPluginTemplateEngine();

  TemplateEngine getEventTemplateEngine();

  void setEventTemplateEngine(TemplateEngine templateEngine);

  TemplateEngine getNotificationTemplateEngine();

  TemplateEngine getDuplicateSearchTemplateEngine();

  TemplateEngine getDataExtractionTemplateEngine();

  TemplateEngine getWebServerTemplateEngine();
}
