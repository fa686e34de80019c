package com.elnovio.pl.system.integration.plugins.internal;

import com.elnovio.commons.entity.Bean;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.util.TemplateRenderer;
import com.elnovio.pl.system.velocity.TemplateEngine;
import com.elnovio.pl.system.velocity.VelocitySupport;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.velocity.VelocityContext;

/**
 * Class for rendering a Bean to an XML or text based on a template.
 * <p/>
 * Templates are looked up with this naming convention:
 * <p/>
 * <pluginName>_<className>.vm (or .gsm)
 * <p/>
 * If no template exists for the class itself, the templates of its supertypes are tried in turn.
 * <p/>
 * Additionally, we only have one set of names, however we have different file types.  The order in which these
 * files are found is (1) extensionless; (2) .gsm.; and then (3) .vm.
 */
public class TemplateDataConverterImpl implements TemplateDataConverter {
  private static final String GOSU_MACRO_SUFFIX = ".gsm";
  private static final String VELOCITY_MACRO_SUFFIX = ".vm";
  private String _pluginName;

  public TemplateDataConverterImpl(String pluginName) {
    _pluginName = pluginName;
  }

  public TemplateDataConverterImpl(Class pluginName) {
    // Uses the class name without its package, e.g. a.b.MyPlugin gives the template prefix
    // MyPlugin.
    this(ClassUtils.getShortClassName(pluginName));
  }

  public String convertBeanToExternal(Bean toBeConverted) throws XMLDataConversionException {
    // A null suffix makes the template name come from the bean's type and its supertypes.
    return convertBeanToExternal(toBeConverted, null);
  }

  /**
   * This method will either process a gosu MD template or a Velocity Template based on the following
   * rules.  Look for the following items in order:
   *
   * First look for the template without suffix inside the plugin template directory
   * Second look for the template with the .gsm suffix in the plugin template directory
   * Third look for the template with the .vm suffix in the plugin template directory
   *
   * @param templateSuffix The template name suffix, or null to derive it from the bean's type
   * @param toBeConverted  The Object to be converted
   * @return A processed template
   */
  public String convertBeanToExternal(Bean toBeConverted, String templateSuffix) throws XMLDataConversionException {
    VelocitySupport vs = PLDependencies.getVelocitySupport();
    TemplateEngine templateEngine = vs.getPluginTemplateEngine();

    IType type = toBeConverted.getIntrinsicType();
    String entityName = type.getRelativeName();
    String subTemplateName = null;
    String templateName;

    if (templateSuffix == null) {
      templateName = _pluginName + "_" + entityName;
      // Walks up the supertypes until a template file exists. It stops at the root type even if
      // none exists, leaving the root type's name in templateName.
      while (type.getSupertype() != null && !templateExists(templateName)) {
        type = type.getSupertype();
        // Keeps the first name tried, for the bean's own type, so the error message can name both
        // it and the last name tried.
        if (subTemplateName == null) {
          subTemplateName = templateName;
        }
        templateName = _pluginName + "_" + type.getRelativeName();
      }
    } else {
      templateName = _pluginName + "_" + templateSuffix;
    }

    // A template passes if either the engine or the plugin directory has it.
    if (!templateEngine.templateExists(templateName) && !templateExists(templateName)) {
      // makeException always throws, so execution never continues past a missing template.
      makeException(subTemplateName, templateEngine, templateName);
    }

    // Append suffix to template name so we know the path
    templateName = templateName + getTemplateSuffix(templateName);

    // Only a resolved .gsm file goes to Gosu; an extensionless or .vm match goes to Velocity. For
    // example, Foo_Contact with only Foo_Contact.gsm present becomes Foo_Contact.gsm and renders
    // with Gosu.
    boolean useGSengine = templateName.endsWith(GOSU_MACRO_SUFFIX);

    try {
      if (useGSengine) {
        return processGosu(toBeConverted, templateName);
      } else {
        return processVelocityTemplate(templateEngine, toBeConverted, templateName);
      }
    } catch (Exception e) {
      String msg = "Error when processing template : " + templateName + " by " + (useGSengine ? "Gosu" : "Velocity") + " templateEngine.";
      throw new XMLDataConversionException(msg, e);
    }
  }

  private String processGosu(Bean toBeConverted, String templateName) {
    // convertBeanToExternal only calls this with names already ending in .gsm, so there the name
    // is left as it is.
    if (!templateName.endsWith(GOSU_MACRO_SUFFIX)) {
      templateName = templateName + GOSU_MACRO_SUFFIX;
    }

    TemplateRenderer gsTemplateEngine = TemplateRenderer.getInstance(
      com.elnovio.pl.config.PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir().getName());

    StringWriter sw = new StringWriter();

    // Exposes the bean under its own type name and every supertype name, so a template can refer
    // to it by any of them.
    List<ISymbol> symbols = getAllSymbolsFromBean(toBeConverted);
    gsTemplateEngine.render(com.elnovio.pl.config.PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir(),
      sw, templateName, (ISymbol[]) symbols.toArray(new ISymbol[symbols.size()]));

    StringBuffer buffer = sw.getBuffer();
    String retVal = buffer.toString();
    return retVal;
  }

  private String processVelocityTemplate(TemplateEngine templateEngine, Bean toBeConverted, String templateName) {
    VelocityContext ctx = templateEngine.newStandardBeanContextInstance(toBeConverted);
    String retVal = templateEngine.merge(templateName, ctx);
    return retVal;
  }

  /**
   * Logs the message, then always throws. It never returns a value.
   */
  private String makeException(String subTemplateName, TemplateEngine templateEngine, String templateName) {
    StringBuffer buf = new StringBuffer();
    buf.append("Unable to find the template ");
    if (subTemplateName != null) {
      buf.append("\"").append(subTemplateName).append("\"");
      buf.append(" or ");
    }
    buf.append("\"").append(templateName).append("\"");
    buf.append(" for the ").append(_pluginName).append(" plugin");

    String msg = buf.toString();
    templateEngine.getLogger().error(msg);
    throw new XMLDataConversionException(msg);
  }

  private List<ISymbol> getAllSymbolsFromBean(Bean bean) {
    List<ISymbol> symbols = new ArrayList<ISymbol>();
    List<String> names = getRootNames(bean.getIntrinsicType());

    for (String name : names) {
      ISymbol sym = GosuShop.createSymbol(name, bean.getIntrinsicType(), bean);
      symbols.add(sym);
    }
    return symbols;
  }

  private List<String> getRootNames(IType beanClass) {
    List<String> names = new ArrayList<String>();
    names.add(beanClass.getRelativeName());

    //Treat any java classes as a special case and assume they aren't part of an inheritance hierarchy
    if (!(beanClass instanceof IJavaType)) {
      // For example, a type C with supertype B, whose supertype is A, yields the names C, B, A in
      // that order.
      for (IType superType = beanClass.getSupertype(); superType != null; superType = superType.getSupertype()) {
        names.add(superType.getRelativeName());
      }
    }

    return names;
  }

  /**
   * Checks the same three names as templateExists, in the same order, so the suffix matches the
   * file that check found. Returns an empty string when no file matches.
   */
  private String getTemplateSuffix(String templateName) {
    VirtualDirectory baseDir = com.elnovio.pl.config.PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir();

    File f;

    f = baseDir.getFile(templateName);
    if (f.exists()) {
      return "";
    }

    f = baseDir.getFile(templateName + GOSU_MACRO_SUFFIX);
    if (f.exists()) {
      return GOSU_MACRO_SUFFIX;
    }

    f = baseDir.getFile(templateName + VELOCITY_MACRO_SUFFIX);
    if (f.exists()) {
      return VELOCITY_MACRO_SUFFIX;
    }
    return "";
  }

  private boolean templateExists(String templateName) {
    VirtualDirectory baseDir = PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir();
    File f;

    f = baseDir.getFile(templateName);
    if (f.exists()) {
      return true;
    }

    f = baseDir.getFile(templateName + GOSU_MACRO_SUFFIX);
    if (f.exists()) {
      return true;
    }

    f = baseDir.getFile(templateName + VELOCITY_MACRO_SUFFIX);
    if (f.exists()) {
      return true;
    }

    return false;
  }
}
