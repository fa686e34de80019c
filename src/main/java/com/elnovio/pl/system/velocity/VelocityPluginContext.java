package com.elnovio.pl.system.velocity;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;

/**
 * A context to allow Velocity plugin tools access to other tools.
 * </p>
 * It packages up references to various velocity services to present
 * a unified API to plugins.
 */
public class VelocityPluginContext
{
  private final VelocityContext _velocityContext;
  private final GosuEvalTool _gosuEvalTool;
  private final Logger _loggerTool;
  private final TypecodeTool _typecodeTool;

  /**
   * Holds the same Gosu tool and typecode tool that TemplateEngine puts in the standard context,
   * so plugins work with the instances templates use.
   */
  public VelocityPluginContext(VelocityContext velocityContext, GosuEvalTool gosuEvalTool, Logger loggerTool, TypecodeTool typecodeTool)
  {
    // Held by reference, so entries a template adds later are visible to plugins.
    _velocityContext = velocityContext;
    _gosuEvalTool = gosuEvalTool;
    _loggerTool = loggerTool;
    _typecodeTool = typecodeTool;
  }

  public VelocityContext getVelocityContext()
  {
    return _velocityContext;
  }

  public GosuEvalTool getgosuEvalTool()
  {
    return _gosuEvalTool;
  }

  public Logger getLoggerTool()
  {
    return _loggerTool;
  }

  public TypecodeTool getTypecodeTool()
  {
    return _typecodeTool;
  }
}
