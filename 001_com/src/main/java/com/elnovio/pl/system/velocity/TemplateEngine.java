package com.elnovio.pl.system.velocity;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.Assert;

import gw.lang.reflect.IType;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.CharSetUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.MathTool;

/**
 * This class can be given a set of properties that represent a Velocity configuration,
 * and used to merge Velocity templates.
 */
public class TemplateEngine extends AbstractLogEnabled
{

  // The delimiter to use when interpreting a string as an array.
  public static final String STRING_ARRAY_DELIMITER = ",";

  // Standard context names
  private static final String DATE_TOOL_CONTEXT_NAME = "date";
  /**
   * These are the variable names templates use, as in $math or $expr; renaming one breaks existing
   * templates.
   */
  private static final String MATH_TOOL_CONTEXT_NAME = "math";
  private static final String STRING_TOOL_CONTEXT_NAME = "string";
  private static final String NUMBER_TOOL_CONTEXT_NAME = "number";
  private static final String ARRAY_TOOL_CONTEXT_NAME = "array";
  private static final String BOOLEAN_TOOL_CONTEXT_NAME = "boolean";
  private static final String CHARSET_TOOL_CONTEXT_NAME = "charset";
  private static final String STRINGESCAPE_TOOL_CONTEXT_NAME = "escape";
  private static final String WORD_TOOL_CONTEXT_NAME = "word";
  private static final String TYPECODE_TOOL_CONTEXT_NAME = "typecode";
  private static final String LOGGER_TOOL_CONTEXT_NAME = "logger";
  private static final String GOSU_EXPR_CONTEXT_NAME = "expr";
  /**
   * Set only when newStandardBeanContextInstance gets a non-null bean.
   */
  private static final String THIS_BEAN_CONTEXT_NAME = "this";
  private static final String PLUGIN_TOOL_CONTEXT_NAME = "plugin";

  /**
   * Null until init runs; getEngine, evaluate and merge need an initialized engine.
   */
  private VelocityEngine _engine;

  /**
   * Created once per engine and shared by every context it builds, so any state they hold carries
   * across evaluations.
   */
  private DateTool _dateTool = new DateTool();
  private MathTool _mathTool = new MathTool();
  /**
   * The commons-lang classes expose static methods; an instance is placed in the context so
   * templates can call them through a variable.
   */
  private StringUtils _stringTool = new StringUtils();
  private NumberUtils _numberTool = new NumberUtils();
  private ArrayUtils _arrayTool = new ArrayUtils();
  private BooleanUtils _booleanTool = new BooleanUtils();
  private CharSetUtils _charsetTool = new CharSetUtils();
  private StringEscapeUtils _escapeTool = new StringEscapeUtils();
  private WordUtils _wordTool = new WordUtils();
  private TypecodeTool _typecodeTool;

  public TemplateEngine()
  {
    _typecodeTool = new TypecodeToolImpl();
  }

  /**
   * Lets code in this package supply its own TypecodeTool; init must still be called before use.
   */
  TemplateEngine(TypecodeTool typecodeTool)
  {
    _typecodeTool = typecodeTool;
  }


  public TemplateEngine(Properties props,
                        String templateRootDir,
                        String macroRootDir)
      throws Exception
  {
    // this() runs first so the typecode tool exists. The caller's props object is changed in place
    // and keeps the added entries.
    this();

    // Set up the template directories
    props.setProperty("file.resource.loader.path", templateRootDir + "," + macroRootDir);

    // The loader path lists the template root, then the macro root, e.g. "tmpl,macros"; the file
    // loader searches them in that order.
    init(props);
  }

  public TemplateEngine(Properties props,
                        String templateRootDir,
                        String macroRootDir,
                        int parserPoolSize)
      throws Exception
  {
    this();

    // Set up the template directories
    props.setProperty("file.resource.loader.path", templateRootDir + "," + macroRootDir);
    // Add in the parser pool size
    props.setProperty("parser.pool.size", "" + parserPoolSize);

    init(props);
  }

  /**
   * The required properties are written after the caller's, so they override any logging keys in
   * props, and must be in place before _engine.init reads them. Calling init again replaces the
   * engine.
   */
  void init(Properties props)
      throws Exception
  {
    // Instatiate the engine
    _engine = new VelocityEngine();

    // Set the properties that we require
    setRequiredProperties(props);

    // Initialize the engine
    _engine.init(props);
  }

  public VelocityEngine getEngine()
  {
    return _engine;
  }

  /**
   * Evaluate the given Velocity template string.
   *
   * @param template The velocity  template to process
   * @param context  The Velocity context to use for this evaluation
   *
   * @return The text produced by evaluating the Velocity template.
   *
   * @throws com.elnovio.pl.system.velocity.TemplateEngineException
   *          If anything goes wrong
   */
  public String evaluate(String template,
                         VelocityContext context)
      throws TemplateEngineException
  {
    StringWriter writer = new StringWriter();
    try
    {
      // "evaluate" is only the name Velocity uses in log and error messages for this inline
      // template.
      _engine.evaluate(context, writer, "evaluate", template);
    }
    catch (Exception e)
    {
      getLogger().error("Exception evaluating Velocity template", e);
      // Every failure is wrapped; no template name is attached because the source is an inline
      // string.
      throw new TemplateEngineException(e, null);
    }

    return writer.toString();
  }

  /**
   * Process the given Velocity template.
   *
   * @param templateName The name of the template to process.  This is the path of the template
   *                     from the root of the template hierarchy, without the '.vm' extension.
   * @param context      The Velocity context to use for this evaluation
   *
   * @return The text produced by evaluating the Velocity template.
   *
   * @throws com.elnovio.pl.system.velocity.TemplateEngineException
   *          If anything goes wrong
   * @see #newStandardContextInstance
   */
  public String merge(String templateName,
                      VelocityContext context)
      throws TemplateEngineException
  {
    StringWriter writer = new StringWriter();
    try
    {
      // Converts IOException so callers of this overload see only TemplateEngineException.
      merge(templateName, context, writer);
    }
    catch (IOException e)
    {
      getLogger().error("Exception merging Velocity template", e);
      throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e, templateName);
    }

    return writer.toString();
  }

  /**
   * Process the given Velocity template.
   *
   * @param templateName The name of the template to process.  This is the path of the template
   *                     from the root of the template hierarchy, without the '.vm' extension.
   * @param context      The Velocity context to use for this evaluation
   * @param writer       The writer to which the processed template will be written.
   *
   * @throws com.elnovio.pl.system.velocity.TemplateEngineException
   *                            If anything goes wrong
   * @throws java.io.IOException
   * @see #newStandardContextInstance
   */
  public void merge(String templateName,
                    VelocityContext context,
                    Writer writer)
      throws TemplateEngineException, IOException
  {
    // Lookup failures are thrown here, before anything is written to writer.
    Template template = getTemplate(templateName);
    try
    {
      // Catch order matters: IOException is rethrown before the generic Exception branch could
      // wrap it.
      template.merge(context, writer);
    }
    catch (IOException e)
    {
      // Re-throw the "real" IOException as-is.
      throw e;
    }
    catch (MethodInvocationException e)
    {
      // The wrapper is unwrapped so the log and the thrown exception carry what the template's
      // method call raised.
      getLogger().error("Exception merging Velocity template", e.getWrappedThrowable());
      throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e.getWrappedThrowable(), templateName);
    }
    catch (Exception e)
    {
      getLogger().error("Exception merging Velocity template", e);
      throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e, templateName);
    }
  }

  /**
   * @return true if the named template exists
   */
  public boolean templateExists(String templateName)
  {
    // Uses the same .vm naming as getTemplate, so both agree on which file is meant.
    String templateResourceName = getTemplateResourceName(templateName);
    boolean templateExists = _engine.templateExists(templateResourceName);
    return templateExists;
  }

  /**
   * Returns an instance of VelocityContext populated with the standard set of tools available to
   * Velocity templates.
   *
   * @return A new VelocityContext containing the standard tools.
   */
  public VelocityContext newStandardContextInstance()
  {
    // Create the context and put the built-in tool instances into it
    VelocityContext ctx = new VelocityContext();
    // The context is new per call, but these tool objects are the engine's shared instances; only
    // the Gosu wrapper and plugin tool are new each time.
    ctx.put(DATE_TOOL_CONTEXT_NAME, _dateTool);
    ctx.put(MATH_TOOL_CONTEXT_NAME, _mathTool);
    ctx.put(STRING_TOOL_CONTEXT_NAME, _stringTool);
    ctx.put(LOGGER_TOOL_CONTEXT_NAME, getLogger());
    ctx.put(NUMBER_TOOL_CONTEXT_NAME, _numberTool);
    ctx.put(ARRAY_TOOL_CONTEXT_NAME, _arrayTool);
    ctx.put(BOOLEAN_TOOL_CONTEXT_NAME, _booleanTool);
    ctx.put(CHARSET_TOOL_CONTEXT_NAME, _charsetTool);
    ctx.put(STRINGESCAPE_TOOL_CONTEXT_NAME, _escapeTool);
    ctx.put(WORD_TOOL_CONTEXT_NAME, _wordTool);
    ctx.put(TYPECODE_TOOL_CONTEXT_NAME, _typecodeTool);
    // The same wrapper goes into the plugin context, so beans added later by addBeanToContext are
    // visible to plugins evaluating Gosu.
    LazyGosuWrapper gosuWrapper = new LazyGosuWrapper();
    ctx.put(GOSU_EXPR_CONTEXT_NAME, gosuWrapper);

    // The plugin context holds ctx itself, so plugins see variables put in after this point.
    VelocityPluginContext pluginContext = new VelocityPluginContext(ctx, gosuWrapper ,getLogger(), _typecodeTool);
    ctx.put(PLUGIN_TOOL_CONTEXT_NAME, new PluginTool(pluginContext));

    return ctx;
  }

  /**
   * Creates a standard Velocity context and also adds the given Bean to the
   * context.
   *
   * @param bean The Bean to add to the context.
   *
   * @return A new VelocityContext containing the standard tools plus 'this' variable
   */
  public VelocityContext newStandardBeanContextInstance(Bean bean)
  {
    VelocityContext ctx = newStandardContextInstance();
    // A null bean gives the standard context with no 'this' and no entity names.
    if (bean != null)
    {
      ctx.put(THIS_BEAN_CONTEXT_NAME, bean);
      addBeanToContext(ctx, bean);
    }
    return ctx;
  }


  /**
   * Adds a bean to a VelocityContext.
   */
  public static void addBeanToContext(VelocityContext context, Bean bean)
  {
    // Add it once with it's real name (i.e. "Charge") and once with the lower case name
    // (i.e. "charge").
    IType beanType = bean.getIntrinsicType();
    String entityName = beanType.getRelativeName();
    // put replaces any earlier value, so the last bean added under a name wins.
    context.put(entityName, bean);
    context.put(entityName.toLowerCase(), bean);

    // Now add it twice for each supertype as well
    for (IType superType = bean.getEntityIntrinsicType().getSupertype(); superType != null; superType = superType.getSupertype())
    {
      // The walk starts from getEntityIntrinsicType, not the intrinsic type used above, and stops
      // when getSupertype returns null. A supertype name can replace another bean's variable of
      // that name.
      String superTypeEntityName = superType.getRelativeName();
      context.put(superTypeEntityName, bean);
      context.put(superTypeEntityName.toLowerCase(), bean);
    }

    // Add the bean to the Gosu expression tool
    GosuEvalTool expr = (GosuEvalTool) context.get(GOSU_EXPR_CONTEXT_NAME);
    // A context not built by newStandardContextInstance may lack the Gosu tool, so one is created
    // holding this bean.
    if (expr == null)
    {
      expr = new LazyGosuWrapper(bean);
      context.put(GOSU_EXPR_CONTEXT_NAME, expr);
    }

    expr.addBean(bean);
  }

  /**
   * This method pulls the PluginTool instance out of a velocity context.
   */
  public static PluginTool getPluginToolFromContext(VelocityContext context)
  {
    // Returns null if nothing is stored under "plugin"; any other object there causes a
    // ClassCastException.
    return (PluginTool) context.get(PLUGIN_TOOL_CONTEXT_NAME);
  }

  /**
   * Forces the given properties to be the correct value needed for this
   * Velocity manager to work correctly.
   */
  private void setRequiredProperties(Properties props)
  {
    // Set the log system to map Velocity's logging to our logging
    props.setProperty("runtime.log.logsystem.class", VelocityLogger.class.getName());
    // These overwrite any values the caller gave for the same keys.
    props.setProperty("runtime.log.logsystem.log4j.category", "TemplateEngine");
  }


  /**
   * Looks up the template with the given name.  If the template can't be
   * found then an exception is thrown.
   *
   * @param templateName The name of the template to retrieve.  This is the
   *                     path of the template from the root of the template hierarchy, without the '.vm'
   *                     extension.
   *
   * @return The template.
   *
   * @throws com.elnovio.pl.system.velocity.TemplateEngineException
   *          If anything goes wrong
   */
  private Template getTemplate(String templateName)
      throws TemplateEngineException
  {
    // The argument is null for a non-null name and the failure message otherwise.
    Assert.check(templateName != null ? null : "TemplateEngine should never get a null template name");

    String templateResourceName = getTemplateResourceName(templateName);
    Template template = null;

    try
    {
      // ResourceNotFoundException and ParseErrorException are caught before Exception so each gets
      // its own message and exception type.
      template = _engine.getTemplate(templateResourceName);
    }
    catch (ResourceNotFoundException rnfe)
    {
      // The built path is used only in log and exception messages.
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      getLogger().error("Cannot find template \"" + templateFilePath + "\"", rnfe);
      throw new TemplateNotFoundException(rnfe, templateFilePath);
    }
    catch (ParseErrorException pe)
    {
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      getLogger().error("Syntax error in template \"" + templateFilePath + "\"", pe);
      throw new TemplateEngineException("Syntax error in template \"" + templateFilePath + "\"", pe, templateFilePath);
    }
    catch (Exception e)
    {
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      getLogger().error("Exception initializing Velocity template \"" + templateFilePath + "\"", e);
      throw new TemplateEngineException("Exception initializing Velocity template \"" + templateFilePath + "\"", e, templateFilePath);
    }

    // A null result is treated the same as a missing resource.
    if (template == null)
    {
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      getLogger().error("Cannot find template \"" + templateFilePath + "\"");
      throw new TemplateNotFoundException(templateFilePath);
    }

    return template;
  }

  /**
   * Return the directory for the plugin templates.
   *
   * @return The directory for the plugin templates.
   */
  public String getTemplateDir()
  {
    // Built from PLConfigResourceKeys.TEMPLATE_DIR plus "plugins", not from the loader path this
    // engine was configured with.
    StringBuilder sb = new StringBuilder();
    sb.append(PLConfigResourceKeys.TEMPLATE_DIR);
    sb.append(File.separator);
    sb.append("plugins");
    return sb.toString();
  }


  /**
   * Constructs the full path to the template file on disk, given the relative resource name.
   */
  private String buildTemplateFilePath(String templateResourceName)
  {
    String templateFilePath = _engine.getProperty("file.resource.loader.path") + File.separator + templateResourceName;
    return templateFilePath;
  }


  /**
   * @return The relative resource name for the given composite template name.
   */
  public String getTemplateResourceName(String templateName)
  {
    // Append the .vm (Velocity template) extension to the template
    // name.
    String templateResourceName = templateName.endsWith(".vm") ?
        templateName :
        templateName + ".vm";

    // E.g. "mail/notice" becomes "mail/notice.vm" and "mail/notice.vm" stays as is; the check is
    // case-sensitive, so "a.VM" becomes "a.VM.vm". A null name throws NullPointerException.
    return templateResourceName;
  }
}
