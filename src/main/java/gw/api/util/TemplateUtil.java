package gw.api.util;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.util.Template;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.pl.web.render.template.WebTemplate;
import com.elnovio.pl.web.render.template.WebTemplateRendererImpl;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWConfigurationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

@PublishInGosu
public class TemplateUtil {
    /**
     * Render a template with a value provider.
     * @param templateName the name of the template to render.  Gosu templates are refered to by filename, for instance "Foo.gst".
     * @param valueProvider this object is responsible for returning the value for any dynamic content tags in the template.
     * @return the result of the template
     * @deprecated Use the methods on the WebTemplateRenderer interface.
     */
    @Deprecated
    public static String renderTemplate(String templateName, RenderTemplateValueProvider valueProvider) {
        // The cast to the implementation class is what reaches getTemplate. A renderer of any
        // other class fails here with ClassCastException.
        WebTemplate template = ((WebTemplateRendererImpl) PLDependencies.getWebTemplateRenderer()).getTemplate(templateName);
        return template.render(valueProvider);
    }

    /**
     * Retrieves a template.
     * @deprecated Use the methods on the WebTemplateRenderer interface.
     */
    @Deprecated
    public static Template getTemplate(String strConfigRelativeFolder, String strTemplateName) {
      // The folder is resolved relative to the configuration root directory.
      return new Template( new VirtualDirectory(PLConfigResourceKeys.CONFIG_ROOT.getDir(), strConfigRelativeFolder),
                           strTemplateName );
    }

    /**
     * Creates the value provider for a template by invoking the constructor of the
     * template's value provider class whose parameter types match the runtime classes of the arguments.
     * @deprecated Use the methods on the WebTemplateRenderer interface.
     */
    @Deprecated
    public static RenderTemplateValueProvider getValueProvider(String templateName, Object[] args) {
        WebTemplateRendererImpl renderer = (WebTemplateRendererImpl) PLDependencies.getWebTemplateRenderer();
        Class valueProviderClass = renderer.getValueProviderClass(templateName);
        // The constructor is matched on each argument's exact runtime class. Every argument must
        // be non-null, and a constructor declared with a supertype or primitive parameter is not
        // matched.
        Class[] argClasses = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            argClasses[i] = args[i].getClass();
        }
        try {
            // getConstructor finds only public constructors.
            Constructor constructor = valueProviderClass.getConstructor(argClasses);
            return (RenderTemplateValueProvider) constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            // A missing matching constructor is reported as a configuration error that lists the
            // arguments. The other reflection failures below are wrapped in RuntimeException.
            throw new GWConfigurationException("Gosu template " + templateName + " invoked with wrong arguments: " + ArrayUtil.toString(args));
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // This wraps the exception thrown inside the value provider's constructor.
            throw new RuntimeException(e);
        }
    }

  /* Utility class static members only */
  private TemplateUtil() {}


  /**
   * Serves template values from a map. The map is kept as given, not copied, and each value is
   * read when the tag is handled.
   */
  static class SimpleTemplateValueProvider extends AbstractTemplateValueProvider {
    private final Map<String, Object> _templateSymbols;

    public SimpleTemplateValueProvider(Map<String, Object> templateSymbols) {
      _templateSymbols = templateSymbols;
    }

    public Collection getAllTags() {
      return _templateSymbols.keySet();
    }

    public TemplateValueHandler getBlock(final String valueName) {
      return new TemplateValueHandler() {
        public Object handleValue(RenderTemplateValueProvider valueProvider) {
          return _templateSymbols.get(valueName);
        }

        public IType getReturnType() {
          // The type comes from the current value in the map, not from any declared type.
          return TypeSystem.getFromObject(_templateSymbols.get(valueName));
        }
      };
    }

  }
}
