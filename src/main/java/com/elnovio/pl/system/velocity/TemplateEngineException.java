package com.elnovio.pl.system.velocity;

/**
 * A Velocity template could not be loaded, parsed or merged. It names the template, or null when
 * the template was given as text.
 */
public class TemplateEngineException extends RuntimeException
{
  private final String _templateName;

  public TemplateEngineException(Throwable cause, String templateName)
  {
    super(cause);
    _templateName = templateName;
  }

  public TemplateEngineException(String message, Throwable cause, String templateName)
  {
    super(message, cause);
    _templateName = templateName;
  }

  public TemplateEngineException(String message, String templateName)
  {
    super(message);
    _templateName = templateName;
  }

  public String getTemplateName()
  {
    return _templateName;
  }
}
