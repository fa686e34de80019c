/*
 * Wraps a Velocity engine that loads .vm templates from a comma-joined search path of template and
 * macro directories, and renders templates by name (merge) or from an inline string (evaluate).
 * The constructors that take properties put the loader path, and optionally a parser pool size,
 * into those properties before init builds and initializes the engine. The no-arg and
 * package-level constructors leave the engine null until init is called.
 * newStandardContextInstance fills each context with helper tools, a lazy Gosu expression wrapper
 * and a plugin tool, and the bean variants then add a bean under its entity name and each
 * supertype name. Failures are logged to the "VELOCITY" logger and rethrown as
 * TemplateEngineException or TemplateNotFoundException.
 */
package com.elnovio.pl.system.velocity;

import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.Assert;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateEngine
{
  /**
   * This logger is shared by every instance. init also hands it to the engine as its runtime log,
   * and templates can reach it as $logger.
   */
  public static final Logger LOGGER = LoggerFactory.getLogger("VELOCITY");

  public Logger getLogger()
  {
    return LOGGER;
  }

  public static final String STRING_ARRAY_DELIMITER = ",";

  /**
   * This stays null until init runs, so evaluate, merge, templateExists and buildTemplateFilePath
   * all need an initialized engine.
   */
  private VelocityEngine _engine;

  // context objects
  private static final String DATE_TOOL_CONTEXT_NAME = "date";
  /**
   * Each name is the key templates use to reach the matching object, so $math resolves to
   * _mathTool. Changing a name changes the reference every template must use.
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
   * The "this" key is only filled by newStandardBeanContextInstance, and only when it is given a
   * non-null bean.
   */
  private static final String THIS_BEAN_CONTEXT_NAME = "this";
  private static final String PLUGIN_TOOL_CONTEXT_NAME = "plugin";

  // tool objects
  private DateTool _dateTool = new DateTool();
  private MathTool _mathTool = new MathTool();
  /**
   * The commons-lang utility classes are instantiated so templates can call their static methods
   * through an instance held in the context.
   */
  private StringUtils _stringTool = new StringUtils();
  private NumberUtils _numberTool = new NumberUtils();
  private ArrayUtils _arrayTool = new ArrayUtils();
  private BooleanUtils _booleanTool = new BooleanUtils();
  private CharSetUtils _charsetTool = new CharSetUtils();
  private StringEscapeUtils _escapeTool = new StringEscapeUtils();
  private WordUtils _wordTool = new WordUtils();
  private TypecodeTool _typecodeTool;

  /**
   * C'tor.
   *
   */
  public TemplateEngine()
  {
    _typecodeTool = new TypecodeToolImpl();
  }

  /**
   * This package-visible constructor takes the TypecodeTool from the caller instead of building a
   * TypecodeToolImpl. It does not call init, so the engine stays unset until init is called.
   */
  TemplateEngine(TypecodeTool typecodeTool)
  {
    _typecodeTool = typecodeTool;
  }

  /**
   * C'tor.
   *
   * @param props           Properties to use to initialize the engine
   * @param templateRootDir Parent for all template resources
   * @param macroRootDir    Paths for all macros to use
   * @throws Exception
   */
  public TemplateEngine(Properties props, String templateRootDir, String macroRootDir) throws Exception
  {
    this();
    // For example, template dir "/t/plugins" and macro dir "/t/macros" give
    // "/t/plugins,/t/macros". An empty template dir leaves only the macro path, with no empty
    // leading entry. The caller's props object is modified in place.
    String path = templateRootDir.isEmpty() ? macroRootDir : templateRootDir + "," + macroRootDir;
    props.setProperty("resource.loader.file.path", path);
    init(props);
  }

  /**
   * C'tor.
   *
   * @param props           properties to use to initialize the engine
   * @param templateRootDir Parent for all template resources
   * @param macroRootDir    Paths for all macros to use
   * @param parserPoolSize  Number of parsers to keep on the preparser pool
   * @throws Exception
   */
  public TemplateEngine(Properties props, String templateRootDir, String macroRootDir, int parserPoolSize) throws Exception
  {
    this();
    String path = templateRootDir.isEmpty() ? macroRootDir : templateRootDir + "," + macroRootDir;
    props.setProperty("resource.loader.file.path", path);
    // The pool size is stored as text, so 5 becomes "5". It must be in props before init for the
    // engine to pick it up.
    props.setProperty("parser.pool.size", "" + parserPoolSize);
    init(props);
  }

  /**
   * Each call replaces the engine with a new one, so every property has to be in props before this
   * runs. The log instance is set before init so logging is in place while the engine initializes.
   */
  void init(Properties props) throws Exception
  {
    _engine = new VelocityEngine();
    _engine.setProperty("runtime.log.instance", LOGGER);
    _engine.init(props);
  }

  public VelocityEngine getEngine()
  {
    return _engine;
  }

  public String evaluate(String template, VelocityContext context) throws TemplateEngineException
  {
    StringWriter writer = new StringWriter();
    try
    {
      // The name "evaluate" is the label Velocity attaches to messages about this inline template.
      // Any failure here, including a parse error, is logged and wrapped with a null template
      // name.
      _engine.evaluate(context, writer, "evaluate", template);
    }
    catch (Exception e)
    {
      LOGGER.error("Exception evaluating Velocity template", e);
      throw new TemplateEngineException(e, null);
    }
    return writer.toString();
  }

  /**
   * Evaluates a velocity template
   *
   * @param templateName Name of vm template
   * @param context      Context containing the data to use on the format
   * @throws TemplateEngineException Indicates exceptions that occur loading the vm template file or attempting
   *                                 to evaluate it
   */
  public String merge(String templateName, VelocityContext context) throws TemplateEngineException
  {
    // Output is collected in memory and returned only after the writer-based overload finishes. A
    // TemplateEngineException from that overload passes through unchanged.
    StringWriter writer = new StringWriter();
    try
    {
      merge(templateName, context, writer);
    }
    catch (IOException e)
    {
      LOGGER.error("Exception merging Velocity template", e);
      throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e, templateName);
    }
    return writer.toString();
  }

  // this version lets the user specify a writer to
  // use. This is useful if you want to manually handle
  // writing to be handled elsewhere, such as writing
  // directly to the HTTP response stream
  public void merge(String templateName, VelocityContext context, Writer writer) throws TemplateEngineException, IOException
  {
    // The template is loaded outside the try, so load failures reach the caller as thrown by
    // getTemplate rather than being rewrapped by the catches below.
    final Template template = getTemplate(templateName);
    try
    {
      template.merge(context, writer);
    }
    catch (MethodInvocationException e)
    {
      // MethodInvocationException wraps an exception thrown by a method that the template called.
      // Unwrapping it logs and reports that underlying cause instead of the Velocity wrapper.
      LOGGER.error("Exception merging Velocity template", e.getWrappedThrowable());
      throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e.getWrappedThrowable(), templateName);
    }
    catch (Exception e)
    {
      // Any other rendering failure, including an IOException from the writer, is logged and
      // wrapped with the template name.
      LOGGER.error("Exception merging Velocity template", e);
      throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e, templateName);
    }
  }

  /**
   * Returns true if the template exists on the engine's resource path.
   *
   * @param templateName Name of vm template
   */
  public boolean templateExists(String templateName)
  {
    // The .vm suffix is added the same way as for loading, so "welcome" and "welcome.vm" check the
    // same resource.
    final String templateResourceName = getTemplateResourceName(templateName);
    return _engine.resourceExists(templateResourceName);
  }

  /**
   * Returns a new standard Velocity context
   *
   * @return a velocity context
   */
  public VelocityContext newStandardContextInstance()
  {
    // Every call builds a new context. The tool objects are shared by all contexts from this
    // engine, but the Gosu wrapper and plugin tool are new each time.
    final VelocityContext ctx = new VelocityContext();
    ctx.put(DATE_TOOL_CONTEXT_NAME, _dateTool);
    ctx.put(MATH_TOOL_CONTEXT_NAME, _mathTool);
    ctx.put(STRING_TOOL_CONTEXT_NAME, _stringTool);
    ctx.put(LOGGER_TOOL_CONTEXT_NAME, LOGGER);
    ctx.put(NUMBER_TOOL_CONTEXT_NAME, _numberTool);
    ctx.put(ARRAY_TOOL_CONTEXT_NAME, _arrayTool);
    ctx.put(BOOLEAN_TOOL_CONTEXT_NAME, _booleanTool);
    ctx.put(CHARSET_TOOL_CONTEXT_NAME, _charsetTool);
    ctx.put(STRINGESCAPE_TOOL_CONTEXT_NAME, _escapeTool);
    ctx.put(WORD_TOOL_CONTEXT_NAME, _wordTool);
    ctx.put(TYPECODE_TOOL_CONTEXT_NAME, _typecodeTool);
    final LazyGosuWrapper gosuWrapper = new LazyGosuWrapper();
    ctx.put(GOSU_EXPR_CONTEXT_NAME, gosuWrapper);
    // The plugin context is built last, after the tools are in ctx, and it receives the same
    // wrapper instance stored under "expr".
    final VelocityPluginContext pluginContext = new VelocityPluginContext(ctx, gosuWrapper, LOGGER, _typecodeTool);
    ctx.put(PLUGIN_TOOL_CONTEXT_NAME, new PluginTool(pluginContext));
    return ctx;
  }

  /**
   * A null bean yields the plain standard context. Otherwise the bean is stored under "this" and
   * under every name that addBeanToContext adds.
   */
  public VelocityContext newStandardBeanContextInstance(Bean bean)
  {
    final VelocityContext ctx = newStandardContextInstance();
    if (bean != null)
    {
      ctx.put(THIS_BEAN_CONTEXT_NAME, bean);
      addBeanToContext(ctx, bean);
    }
    return ctx;
  }

  /**
   * The bean must not be null, because its type is read at once. For example, a type "Person" with
   * supertype "Contact" maps Person, person, Contact and contact to the bean. A later bean of a
   * related type overwrites those keys.
   */
  public static void addBeanToContext(final VelocityContext context, Bean bean)
  {
    IEntityType beanType = bean.getIntrinsicType();
    String entityName = beanType.getRelativeName();
    context.put(entityName, bean);
    context.put(entityName.toLowerCase(), bean);

    // The loop walks the supertype chain until getSupertype_Entity returns null, adding the exact
    // and lowercase name at each level.
    for (
      IEntityType superType = bean.getIntrinsicType().getSupertype_Entity();
      superType != null;
      superType = superType.getSupertype_Entity())
    {
      String superTypeEntityName = superType.getRelativeName();
      context.put(superTypeEntityName, bean);
      context.put(superTypeEntityName.toLowerCase(), bean);
    }

    // add the bean to the expr gosu context as well.
    GosuEvalTool expr = (GosuEvalTool) context.get(GOSU_EXPR_CONTEXT_NAME);
    // A context not built by newStandardContextInstance may lack "expr", in which case a wrapper
    // created from this bean is stored. The cast above expects any existing "expr" value to be a
    // GosuEvalTool.
    if (expr == null)
    {
      expr = new LazyGosuWrapper(bean);
      context.put(GOSU_EXPR_CONTEXT_NAME, expr);
    }
    // addBean is called even on a wrapper that was just created from this same bean.
    expr.addBean(bean);
  }

  /**
   * This returns null when the context has no "plugin" entry, such as a context not built by
   * newStandardContextInstance.
   */
  public static PluginTool getPluginToolFromContext(VelocityContext context)
  {
    return (PluginTool) context.get(PLUGIN_TOOL_CONTEXT_NAME);
  }

  /**
   * Returns the Template specified by the template file name
   *
   * @param templateName File name of template, with or without the .vm extension
   */
  private Template getTemplate(String templateName) throws TemplateEngineException
  {
    // Assert.check receives null when a name is present and the message when it is null.
    Assert.check(templateName != null ? null : "TemplateEngine should never get a null template name");

    final String templateResourceName = getTemplateResourceName(templateName);

    // Load the template with this class's loader as the thread context class loader,
    // restoring the previous one afterwards.
    ClassLoader currentContextClassLoader = Thread.currentThread().getContextClassLoader();
    // Velocity loads the template with this class's loader as the thread context loader. The
    // finally block restores the previous loader on every path, including exceptions.
    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

    Template template;
    try
    {
      template = _engine.getTemplate(templateResourceName);
    }
    catch (ResourceNotFoundException rnfe)
    {
      // A missing resource becomes TemplateNotFoundException, so callers can tell it apart from
      // syntax errors and other load failures.
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      LOGGER.error("Cannot find template \"" + templateFilePath + "\"", rnfe);
      throw new TemplateNotFoundException(rnfe, templateFilePath);
    }
    catch (ParseErrorException pe)
    {
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      LOGGER.error("Syntax error in template \"" + templateFilePath + "\"", pe);
      throw new TemplateEngineException("Syntax error in template \"" + templateFilePath + "\"", pe, templateFilePath);
    }
    catch (Exception e)
    {
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      LOGGER.error("Exception initializing Velocity template \"" + templateFilePath + "\"", e);
      throw new TemplateEngineException("Exception initializing Velocity template \"" + templateFilePath + "\"", e, templateFilePath);
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(currentContextClassLoader);

    }

    // This covers the engine returning null without throwing, which is reported the same way as a
    // missing resource.
    if (template == null)
    {
      String templateFilePath = buildTemplateFilePath(templateResourceName);
      LOGGER.error("Cannot find template \"" + templateFilePath + "\"");
      throw new TemplateNotFoundException(templateFilePath);
    }

    return template;
  }

  public String getTemplateDir()
  {
    // The path joins TEMPLATE_DIR and "plugins" with the platform separator, and it does not read
    // the engine's configured loader path.
    return PLConfigResourceKeys.TEMPLATE_DIR + File.separator + "plugins";
  }

  private String buildTemplateFilePath(String templateResourceName)
  {
    // This is used only in log and exception messages. It prefixes the resource name with whatever
    // loader path the engine was configured with.
    return _engine.getProperty("resource.loader.file.path") + File.separator + templateResourceName;
  }

  public String getTemplateResourceName(String templateName)
  {
    // For example, "report" becomes "report.vm" and "report.vm" is unchanged. The check is
    // case-sensitive, so "report.VM" becomes "report.VM.vm", and a null name throws
    // NullPointerException.
    return (templateName.endsWith(".vm") ? templateName : (templateName + ".vm"));
  }
}
