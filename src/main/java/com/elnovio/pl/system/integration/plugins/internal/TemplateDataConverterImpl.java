/*
 * Turns a persistence bean into an external string by rendering a template from the plugin
 * template directory with either a Gosu or a Velocity engine. Template names are the plugin name,
 * an underscore, and either a caller suffix or the bean's entity name. Without a suffix, the
 * entity's supertypes are tried in turn until a template file exists. The extension found on disk
 * then picks the engine: .gsm goes to Gosu and anything else to Velocity. Gosu templates see the
 * bean under its own entity name and under every supertype name.
 */
package com.elnovio.pl.system.integration.plugins.internal;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.util.TemplateRenderer;
import com.elnovio.pl.system.velocity.TemplateEngine;
import com.elnovio.pl.system.velocity.VelocitySupport;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.pl.persistence.core.Bean;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.velocity.VelocityContext;

public class TemplateDataConverterImpl implements TemplateDataConverter {
    private static final String GOSU_MACRO_SUFFIX = ".gsm";
    private static final String VELOCITY_MACRO_SUFFIX = ".vm";

    /**
     * Prefix of every template name; the Class constructor uses the class's short name, without
     * its package.
     */
    private String _pluginName;

    public TemplateDataConverterImpl(String pluginName) {
        _pluginName = pluginName;
    }

    public TemplateDataConverterImpl(Class pluginName) {
        this(ClassUtils.getShortClassName(pluginName));
    }

    @Override
    public String convertBeanToExternal(Bean toBeConverted) throws XMLDataConversionException {
        return convertBeanToExternal(toBeConverted, null);
    }

    @Override
    public String convertBeanToExternal(Bean toBeConverted, String templateSuffix) throws XMLDataConversionException {
        VelocitySupport vs = PLDependencies.getVelocitySupport();
        TemplateEngine templateEngine = vs.getPluginTemplateEngine();

        String templateName;
        IEntityType type = toBeConverted.getIntrinsicType();
        String entityName = type.getRelativeName();
        String subTemplateName = null;

        // Example: plugin Foo and a Child entity whose supertype is Parent tries Foo_Child, then
        // Foo_Parent; subTemplateName keeps Foo_Child so the error message can name both.
        if (templateSuffix == null){
            templateName = _pluginName + "_" + entityName;

            // Stops at the root entity type even when no file exists there, leaving the root's
            // name for the check below.
            while ( (type.getSupertype_Entity() != null) && !templateExists(templateName)) {
                if (subTemplateName == null){
                    subTemplateName = templateName;
                }
                type = type.getSupertype_Entity();
                templateName = _pluginName + "_" + type.getRelativeName();
            }
        } else {
            // A caller suffix skips the supertype search, so subTemplateName stays null.
            templateName = _pluginName + "_" + templateSuffix;
        }


        // A name that the Velocity engine resolves itself passes even without a matching file in
        // the plugin directory; makeException always throws, so execution continues only when a
        // template was found.
        if (!templateEngine.templateExists(templateName) && !templateExists(templateName)){
            makeException(subTemplateName, templateEngine, templateName);
        }
        
        // Appends the file suffix of the template if one is needed; an empty
        // string means no suffix is appended
        templateName += getTemplateSuffix(templateName);

        // Only a resolved .gsm file selects Gosu; an empty suffix, a .vm file or any other name
        // goes to Velocity.
        boolean useGSengine =  templateName.endsWith(GOSU_MACRO_SUFFIX);

        // Rendering errors from either engine are wrapped with the template and engine names; the
        // lookup failure above is thrown outside this try.
        try {
            if (useGSengine){
                return processGosu(toBeConverted, templateName);
            } else {
                return processVelocityTemplate(templateEngine,toBeConverted, templateName);
            }
        } catch (Exception e) {
            String msg = "Error when processing template : " + templateName + " by " + (useGSengine ? "Gosu" : "Velocity") + " templateEngine.";
            throw new XMLDataConversionException(msg, e);
        }
    }

    private String processGosu(Bean toBeConverted, String templateName) {
        // When called from convertBeanToExternal, the name already ends with .gsm, so this adds
        // nothing there.
        if (!templateName.endsWith(GOSU_MACRO_SUFFIX)){
            templateName += GOSU_MACRO_SUFFIX;
        }
        // The renderer instance is looked up by the template directory's name, while render is
        // given the directory itself.
        TemplateRenderer gsTemplateEngine = TemplateRenderer.getInstance(PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir().getName());
        StringWriter sw = new StringWriter();
        List<ISymbol> symbols = getAllSymbolsFromBean(toBeConverted);
        gsTemplateEngine.render(PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir(), sw, templateName, symbols.toArray(new ISymbol[symbols.size()]));
        return sw.getBuffer().toString();
    }

    private String processVelocityTemplate(TemplateEngine templateEngine, Bean toBeConverted, String templateName) {
        // The engine builds its context from the bean alone; the symbols from
        // getAllSymbolsFromBean are used only on the Gosu path.
        VelocityContext ctx = templateEngine.newStandardBeanContextInstance(toBeConverted);
        return templateEngine.merge(templateName, ctx);
    }

    /**
     * Message example: Unable to find the template "Foo_Child" or "Foo_Parent" for the Foo plugin.
     * It is logged through the engine's logger and then thrown, so the declared String is never
     * returned.
     */
    private String makeException(String subTemplateName, TemplateEngine templateEngine, String templateName) {
        StringBuilder buf = new StringBuilder();
        buf.append("Unable to find the template ");
        if (subTemplateName != null){
             buf.append("\"");
             buf.append(subTemplateName);
             buf.append("\" or ");
        }
        buf.append("\"");
        buf.append(templateName);
        buf.append("\"");
        buf.append(" for the ").append(_pluginName).append(" plugin");
        String msg = buf.toString();
        templateEngine.getLogger().error(msg);
        throw new XMLDataConversionException(msg);
    }


    /**
     * Binds the same bean once per type in its hierarchy, each symbol typed as the bean's own
     * intrinsic type, so a template for Child can refer to it as Child or as Parent.
     */
    private List<ISymbol> getAllSymbolsFromBean(Bean bean) {
        List<ISymbol> symbols = new ArrayList<ISymbol>();
        List<String> names = getRootNames(bean.getIntrinsicType());
        for ( String name : names ) {
          ISymbol sym = GosuShop.createSymbol(name, bean.getIntrinsicType(), bean);
          symbols.add(sym);
        }

        return symbols;
      }

      /**
       * Most specific name first, ending at the root type; the list always holds at least the
       * type's own name.
       */
      private List<String> getRootNames(IEntityType beanClass) {
        List<String> names = new ArrayList<String>();
        names.add(beanClass.getRelativeName());
        IEntityType superType = beanClass.getSupertype_Entity();
        while (superType != null) {
          names.add(superType.getRelativeName());
          superType = superType.getSupertype_Entity();
        }
        return names;
      }

    /**
     * Checks in the order exact name, .gsm, .vm, so an exact or .gsm file wins over a .vm file
     * with the same base name; an empty result means either the exact name exists or nothing was
     * found.
     */
    private String getTemplateSuffix(String templateName) {
        VirtualDirectory baseDir = PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir();
        File f = baseDir.getFile(templateName);
        if (f.exists()){
            return "";
        }
        f = baseDir.getFile(templateName + GOSU_MACRO_SUFFIX);
        if (f.exists()){
            return GOSU_MACRO_SUFFIX;
        }
        f = baseDir.getFile(templateName + VELOCITY_MACRO_SUFFIX);
        if (f.exists()){
            return VELOCITY_MACRO_SUFFIX;
        }

        return "";

    }

    /**
     * Same three lookups as getTemplateSuffix, answering only whether any of them exists.
     */
    private boolean templateExists(String templateName) {
        VirtualDirectory baseDir = PLConfigResourceKeys.TEMPLATE_PLUGINS_DIR.getDir();
        File f = baseDir.getFile(templateName);
        if (f.exists()){
            return true;
        }
        f = baseDir.getFile(templateName + GOSU_MACRO_SUFFIX);
        if (f.exists()){
            return true;
        }
        f = baseDir.getFile(templateName + VELOCITY_MACRO_SUFFIX);
        if (f.exists()){
            return true;
        }
        return false;
    }
}
