/*
 * Signals a missing template file, optionally keeping the cause that revealed it.
 */
package com.elnovio.pl.system.velocity;

/**
 * No template file was found under the given path.
 */
public class TemplateNotFoundException extends TemplateEngineException
{
  public TemplateNotFoundException(Throwable cause, String templateFilePath)
  {
    // The path goes into the quoted message and is also returned as the template name.
    super("Cannot find template \"" + templateFilePath + "\"", cause, templateFilePath);
  }

  public TemplateNotFoundException(String templateFilePath)
  {
    super("Cannot find template \"" + templateFilePath + "\"", templateFilePath);
  }
}
