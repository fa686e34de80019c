/*
 * Gives scripts access to templates: fetching a Template from a folder under the configuration
 * root, rendering a named web template against a value provider, and building that provider
 * reflectively from positional arguments. renderTemplate and getValueProvider both cast the
 * platform's web template renderer to WebTemplateRendererImpl to reach its per-name lookups.
 * SimpleTemplateValueProvider serves template values straight from a name-to-value map.
 */
package gw.api.util;

import com.elnovio.GWConfigurationException;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.util.Template;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.pl.web.render.template.WebTemplate;
import com.elnovio.pl.web.render.template.WebTemplateRendererImpl;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

@PublishInGosu
public class TemplateUtil {

  private TemplateUtil() {

  }

  @Scriptable( ScriptabilityModifier.ALL )
  public static void renderTemplate( final String templateName, final RenderContext context, final RenderTemplateValueProvider valueProvider ) {
    final WebTemplate t = ((WebTemplateRendererImpl) PLDependencies.getWebTemplateRenderer()).getTemplate( templateName );
    t.render( context, valueProvider );
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public static Template getTemplate( final String strConfigRelativeFolder, final String strTemplateName )
  {
    return new Template( new VirtualDirectory( PLConfigResourceKeys.CONFIG_ROOT.getDir(), strConfigRelativeFolder ), strTemplateName );
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public static RenderTemplateValueProvider getValueProvider( final String templateName, final Object[] args ) {
    final Class valueProviderClass = ((WebTemplateRendererImpl) PLDependencies.getWebTemplateRenderer()).getValueProviderClass( templateName );
    // The constructor is looked up by each argument's runtime class, and Class.getConstructor
    // matches parameter types exactly. A constructor declared with a supertype, interface or
    // primitive parameter is therefore not found, and the call ends in GWConfigurationException. A
    // null argument fails here on getClass, and an empty array selects the public no-argument
    // constructor.
    Class argClasses[] = new Class[ args.length ];
    for( int i = 0; i < args.length; i++ ) {
      argClasses[i] = args[i].getClass();
    }
    try {
      final Constructor constructor = valueProviderClass.getConstructor( argClasses );
      return (RenderTemplateValueProvider) constructor.newInstance( args );
    }
    catch( NoSuchMethodException e ) {
      throw new GWConfigurationException( "Gosu template " + templateName + " invoked with wrong arguments: " + ArrayUtil.toString( args ) );
    }
    catch( InstantiationException e ) {
      throw new RuntimeException( e );
    }
    catch( IllegalAccessException e ) {
      throw new RuntimeException( e );
    }
    catch( InvocationTargetException e ) {
      throw new RuntimeException( e );
    }
  }

  static class SimpleTemplateValueProvider extends AbstractTemplateValueProvider {

    /**
     * Held by reference, not copied, so handlers read whatever the caller's map holds at render
     * time.
     */
    private final Map<String, Object> _templateSymbols;

    public SimpleTemplateValueProvider( final Map<String, Object> templateSymbols ) {
      _templateSymbols = templateSymbols;
    }

    @Override
    public Collection getAllTags() {
      return _templateSymbols.keySet();
    }

    @Override
    public TemplateValueHandler getBlock( final String valueName ) {
      // Each handler looks the name up on every call instead of capturing the value once, and its
      // return type follows the runtime class of the current value.
      return new TemplateValueHandler() {

        @Override
        public Object handleValue( final RenderContext context, RenderTemplateValueProvider valueProvider ) {
          return _templateSymbols.get( valueName );
        }

        @Override
        public IType getReturnType() {
          return TypeSystem.getFromObject( _templateSymbols.get( valueName ) );
        }
      };
    }


  }
}
