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

/**
 * An abstraction layer above the Velocity template engine. Using this class shields us somewhat from the
 * Velocity API. What this class provides is the following:
 * <ul>
 * <li>Template evaluation (with a template String, with a template file, and rendering directly to a
 * <code>Writer</code>)
 * <li>Standard contexts and beans that can be used to make template writing a little easier
 * </ul>
 */
public class TemplateEngine {

	/**
	 * The default Logger for template engines. This is set so that the logging
	 * code here (and java and Gosu code executed by the templates) can
	 * reference the same logger.
	 */
	public Logger getLogger() {
		// This is the same static logger that Velocity writes to and that templates see as
		// "logger".
		return this.LOGGER;
	}

	/**
	 * Logging category used by Velocity and its messages.
	 */
	public final static Logger LOGGER = LoggerFactory.getLogger("VELOCITY");

	/**
	 * Delimiter string that will be used to parse a string version of an array
	 */
	public static final String STRING_ARRAY_DELIMITER = ",";

	// Default names for our standard context objects
	private static final String DATE_TOOL_CONTEXT_NAME = "date";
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
	private static final String THIS_BEAN_CONTEXT_NAME = "this";
	private static final String PLUGIN_TOOL_CONTEXT_NAME = "plugin";

	private VelocityEngine _engine;

	private DateTool _dateTool = new DateTool();
	private MathTool _mathTool = new MathTool();
	// Utility classes are instantiated so templates can reach their static methods through the context.
	private StringUtils _stringTool = new StringUtils();
	private NumberUtils _numberTool = new NumberUtils();
	private ArrayUtils _arrayTool = new ArrayUtils();
	private BooleanUtils _booleanTool = new BooleanUtils();
	private CharSetUtils _charsetTool = new CharSetUtils();
	private StringEscapeUtils _escapeTool = new StringEscapeUtils();
	private WordUtils _wordTool = new WordUtils();

	/*
	 * Tool to give access to Elnovio typecode retrieval.
	 */
	private TypecodeTool _typecodeTool;

	/**
	 * No-arg constructor.
	 */
	public TemplateEngine() {
		// The default typecode tool. The package-private constructor lets tests supply another
		// one.
		_typecodeTool = new TypecodeToolImpl();
	}

	/**
	 * Package-private constructor for tests, allowing a custom typecode tool.
	 */
	TemplateEngine(TypecodeTool typecodeTool) {
		_typecodeTool = typecodeTool;
	}

	/**
	 * Constructor with default parser pool size.
	 * 
	 * @param props
	 *            the Velocity properties
	 * @param templateRootDir
	 *            the root directory that we want to use to search for templates (assuming they are files)
	 * @param macroRootDir
	 *            the root directory that we want Velocity to search for Velocimacros
	 */
	public TemplateEngine(Properties props, String templateRootDir, String macroRootDir) throws Exception {
		// this() must run first so the typecode tool exists. The caller's Properties object is
		// then modified in place. For example, roots "t" and "m" give a loader path of "t,m", and
		// the file loader searches those paths in the listed order.
		this();

		// We are forcing file based resource here
		props.setProperty("file.resource.loader.path", templateRootDir + "," + macroRootDir);

		init(props);
	}

	/**
	 * Constructor with custom parser pool size.
	 * 
	 * @param props
	 *            the Velocity properties
	 * @param templateRootDir
	 *            the root directory that we want to use to search for templates (assuming they are files)
	 * @param macroRootDir
	 *            the root directory that we want Velocity to search for Velocimacros
	 * @param parserPoolSize
	 *            the parser pool size for this instance
	 */
	public TemplateEngine(Properties props, String templateRootDir, String macroRootDir, int parserPoolSize)
			throws Exception {
		// Same as the three-argument constructor, except the pool size always overrides any
		// "parser.pool.size" already in props.
		this();

		// We are forcing file based resource here
		props.setProperty("file.resource.loader.path", templateRootDir + "," + macroRootDir);
		// We are additionally forcing parserPoolSize
		props.setProperty("parser.pool.size", String.valueOf(parserPoolSize));

		init(props);
	}

	void init(Properties props) throws Exception {
		// Each init builds a new engine and replaces any earlier one. The log chute is set before
		// init so that Velocity's own startup messages also go to the VELOCITY category.
		_engine = new VelocityEngine();
		_engine.setProperty("runtime.log.logsystem", new Sl4JLogChute(LOGGER));
		_engine.init(props);
	}

	public VelocityEngine getEngine() {
		return _engine;
	}

	/**
	 * Evaluates a Velocity template contained in the provided <code>String</code>.
	 * 
	 * @param template
	 *            The Velocity template represented as a <code>String</code>.
	 * @param context
	 *            - the Velocity context to use when evaluating the template
	 * @return The output of the merged template.
	 * @throws TemplateEngineException
	 *             If an exception was thrown while evaluating the template.
	 */
	public String evaluate(String template, VelocityContext context) throws TemplateEngineException {
		StringWriter writer = new StringWriter();
		try {
			// "evaluate" is the log tag Velocity uses in its messages. Because there is no named
			// template, the wrapped exception carries a null name.
			_engine.evaluate(context, writer, "evaluate", template);
		} catch (Exception e) {
			LOGGER.error("Exception evaluating Velocity template", e);
			throw new TemplateEngineException(e, null);
		}
		return writer.toString();
	}

	/**
	 * Evaluates a Velocity template with the specified name, if the template is found.
	 * 
	 * @param templateName
	 * @param context
	 *            - the Velocity context to use when merging the template
	 * @return The output of the merged template.
	 * @throws TemplateNotFoundException
	 *             If the template was not found.
	 * @throws TemplateEngineException
	 *             If an exception was thrown while evaluating the template.
	 */
	public String merge(String templateName, VelocityContext context) throws TemplateEngineException {
		StringWriter writer = new StringWriter();
		try {
			// Only IOException from the writer is wrapped here. A TemplateEngineException from the
			// inner merge reaches the caller unchanged.
			merge(templateName, context, writer);
		} catch (IOException e) {
			LOGGER.error("Exception merging Velocity template", e);
			throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e,
					templateName);
		}
		return writer.toString();
	}

	/**
	 * Evaluates a Velocity template directly to a <code>Writer</code>
	 * 
	 * @param templateName
	 * @param context
	 *            - the Velocity context to use when merging the template
	 * @param writer
	 *            - The writer for the merged template
	 * @throws TemplateEngineException
	 *             If an exception was thrown while evaluating the template.
	 * @throws IOException
	 *             If an <code>IOException</code> occurs. The code calling this method should handle it in the
	 *             appropriate manner.
	 */
	public void merge(String templateName, VelocityContext context, Writer writer) throws TemplateEngineException,
			IOException {
		// This call sits outside the try, so not-found and syntax exceptions reach the caller as
		// getTemplate throws them, without being wrapped again.
		Template template = getTemplate(templateName);

		try {
			// IOException is rethrown as is. MethodInvocationException is unwrapped so that both
			// the log and the thrown exception carry the failure raised by the method the template
			// called.
			template.merge(context, writer);
		} catch (IOException e) {
			// Legitimate system level exception
			throw e;
		} catch (MethodInvocationException e) {
			LOGGER.error("Exception merging Velocity template", e.getWrappedThrowable());
			throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"",
					e.getWrappedThrowable(), templateName);
		} catch (Exception e) {
			LOGGER.error("Exception merging Velocity template", e);
			throw new TemplateEngineException("Exception merging Velocity template \"" + templateName + "\"", e,
					templateName);
		}
	}

	/**
	 * Determines whether the provided template name exists in the Velocity engine.
	 * 
	 * @param templateName
	 *            The template name.
	 * @return True if the template name exists, false otherwise.
	 */
	public boolean templateExists(String templateName) {
		// The ".vm" suffix is applied the same way as in getTemplate, so "a" and "a.vm" check the
		// same resource.
		String templateResourceName = getTemplateResourceName(templateName);
		boolean templateExists = _engine.templateExists(templateResourceName);
		return templateExists;
	}

	/**
	 * Creates a new standard <code>VelocityContext</code> instance. We pre-initialize it with standard tools
	 * and utilities.
	 * 
	 * @see #newStandardBeanContextInstance(Bean)
	 */
	public VelocityContext newStandardContextInstance() {
		// Each call creates a new context, but the tool instances are shared by every context
		// built from this engine.
		VelocityContext ctx = new VelocityContext();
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
		// The same wrapper goes into the plugin context. Beans added later through
		// addBeanToContext land on this wrapper, so plugins see them too.
		LazyGosuWrapper gosuWrapper = new LazyGosuWrapper();
		ctx.put(GOSU_EXPR_CONTEXT_NAME, gosuWrapper);

		// PluginTool is initialized with a PluginContext, which
		// holds information about the context in which the plugin
		// is called in the velocity context.
		VelocityPluginContext pluginContext = new VelocityPluginContext(ctx, gosuWrapper, LOGGER, _typecodeTool);
		ctx.put(PLUGIN_TOOL_CONTEXT_NAME, new PluginTool(pluginContext));
		return ctx;
	}

	/**
	 * Creates a new standard <code>VelocityContext</code> instance based on a specific <code>Bean</code>. We
	 * pre-initialize it with standard tools and utilities and with specific Bean-related variables.
	 * 
	 * @see #newStandardContextInstance()
	 */
	public VelocityContext newStandardBeanContextInstance(Bean bean) {
		VelocityContext ctx = newStandardContextInstance();
		// A null bean yields the plain standard context, with no "this" entry.
		if (bean != null) {
			ctx.put(THIS_BEAN_CONTEXT_NAME, bean);
			addBeanToContext(ctx, bean);
		}
		return ctx;
	}

	/**
	 * Convenience method for storing a bean under all of its type aliases in a given Velocity context.
	 * 
	 * @param context
	 *            Velocity context in which to store the bean.
	 * @param bean
	 *            Bean to be stored in the context.
	 */
	public static void addBeanToContext(VelocityContext context, Bean bean) {
		// The bean is stored under each type name in its hierarchy, both as written and
		// lowercased; for example, "Foo" is stored as "Foo" and "foo". These entries are added
		// after the tools, so a lowercased name equal to a tool name such as "date" replaces that
		// tool in this context.
		IEntityType beanType = bean.getIntrinsicType();
		final String entityName = beanType.getRelativeName();
		context.put(entityName, bean);
		context.put(entityName.toLowerCase(), bean);
		for (IEntityType superType = bean.getIntrinsicType().getSupertype_Entity(); superType != null; superType = superType
				.getSupertype_Entity()) {
			final String superTypeEntityName = superType.getRelativeName();
			context.put(superTypeEntityName, bean);
			context.put(superTypeEntityName.toLowerCase(), bean);
		}
		// The "expr" entry must be a GosuEvalTool, or the cast fails. A context without one gets a
		// new wrapper, and the bean is then added to whichever wrapper is present.
		GosuEvalTool expr = (GosuEvalTool) context.get(GOSU_EXPR_CONTEXT_NAME);
		if (expr == null) {
			expr = new LazyGosuWrapper(bean);
			context.put(GOSU_EXPR_CONTEXT_NAME, expr);
		}
		expr.addBean(bean);
	}

	/**
	 * Convenience method to grab a PluginTool object from a Velocity Context
	 */
	public static PluginTool getPluginToolFromContext(VelocityContext context) {
		// Returns null if the context has no "plugin" entry.
		return (PluginTool) context.get(PLUGIN_TOOL_CONTEXT_NAME);
	}

	/*
	 * Convenience method to retrieve a <code>Template</code> from the engine based on its name.
	 */
	private Template getTemplate(String templateName) throws TemplateEngineException {
		// A present name passes null to the check; a null name passes the failure message.
		Assert.check(templateName != null ? null : "TemplateEngine should never get a null template name");

		String templateResourceName = getTemplateResourceName(templateName);

		// Velocity loads the template with this class's loader as the thread context loader. The
		// caller's loader is restored in finally, even when loading fails.
		ClassLoader currentContextClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		Template template = null;
		try {
			template = _engine.getTemplate(templateResourceName);
		} catch (ResourceNotFoundException rnfe) {
			// The reported path is the whole loader path plus the name. With roots "t,m" and a "/"
			// separator, this gives "t,m/x.vm", not a single real file.
			String templateFilePath = buildTemplateFilePath(templateResourceName);
			LOGGER.error("Cannot find template \"" + templateFilePath + "\"", rnfe);
			throw new TemplateNotFoundException(rnfe, templateFilePath);
		} catch (ParseErrorException pe) {
			String templateFilePath = buildTemplateFilePath(templateResourceName);
			LOGGER.error("Syntax error in template \"" + templateFilePath + "\"", pe);
			throw new TemplateEngineException("Syntax error in template \"" + templateFilePath + "\"", pe,
					templateFilePath);
		} catch (Exception e) {
			String templateFilePath = buildTemplateFilePath(templateResourceName);
			LOGGER.error("Exception initializing Velocity template \"" + templateFilePath + "\"", e);
			throw new TemplateEngineException("Exception initializing Velocity template \"" + templateFilePath
					+ "\"", e, templateFilePath);
		} finally {
			Thread.currentThread().setContextClassLoader(currentContextClassLoader);
		}

		// Guard in case the engine returns no template without throwing.
		if (template == null) {
			String templateFilePath = buildTemplateFilePath(templateResourceName);
			LOGGER.error("Cannot find template \"" + templateFilePath + "\"");
			throw new TemplateNotFoundException(templateFilePath);
		}

		return template;
	}

	/*
	 * Returns the directory holding plugin templates: the template directory followed by "plugins".
	 */
	public String getTemplateDir() {
		return PLConfigResourceKeys.TEMPLATE_DIR + File.separator + "plugins";
	}

	/*
	 * Convenience method to build the path for a template resource name from the engine's file resource
	 * loader path.
	 */
	private String buildTemplateFilePath(String templateResourceName) {
		String templateFilePath = _engine.getProperty("file.resource.loader.path") + File.separator
				+ templateResourceName;
		return templateFilePath;
	}

	/*
	 * Convenience method to build a template resource name based on a template name (making sure that it has a
	 * ".vm" suffix).
	 */
	public String getTemplateResourceName(String templateName) {
		// "a" becomes "a.vm" and "a.vm" is unchanged. The check is case-sensitive, so "a.VM"
		// becomes "a.VM.vm". A null name throws NullPointerException.
		return templateName.endsWith(".vm") ? templateName : templateName + ".vm";
	}
}
