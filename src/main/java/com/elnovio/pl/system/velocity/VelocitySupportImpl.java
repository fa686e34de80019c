/*
 * Caches one TemplateEngine per directory list, each built from a copy of Velocity properties read
 * from system configuration. init registers a new instance with PLDependencies. start must run
 * before any getter, because it loads the properties, creates the cache and resolves the template
 * root, and stop clears all three. Each getter turns a directory into a comma-joined list of
 * existing paths and uses that string as the cache key. Only the notification engine is built with
 * a small parser pool, and setEventTemplateEngine replaces the engine cached under the events key.
 */
package com.elnovio.pl.system.velocity;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.VelocityParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class VelocitySupportImpl implements VelocitySupport
{
  /**
   * This is the parser pool size given to engines requested as infrequent, which is only the
   * notification engine.
   */
  private static final int SIZE_INFREQUENT_POOL = 5;
  /**
   * The raw map is keyed by the comma-joined path string and guarded by synchronizing on the map
   * itself.
   */
  private HashMap            _mapTemplateEngines;
  private Properties         _propsVelocity;
  private VirtualDirectory   _templateRootDir;

  public static void init()
  {
    PLDependencies.setVelocitySupport(new VelocitySupportImpl());
  }

  private VelocitySupportImpl() {}

  @Override
  public TemplateEngine getPluginTemplateEngine()
  {
    // The path is resolved again on every call, so a change in which directories exist produces a
    // new key and a new engine.
    return getTemplateEngine(createDirectoryPath(_templateRootDir.getDir("plugins")), false);
  }

  @Override
  public TemplateEngine getEventTemplateEngine()
  {
    return getTemplateEngine(createDirectoryPath(_templateRootDir.getDir("events")), false);
  }

  @Override
  public void setEventTemplateEngine(TemplateEngine templateEngine )
  {
    setTemplateEngine(createDirectoryPath(_templateRootDir.getDir("events")), templateEngine);
  }

  @Override
  public TemplateEngine getNotificationTemplateEngine()
  {
    return getTemplateEngine(createDirectoryPath(_templateRootDir.getDir("notifications")), true);
  }

  @Override
  public TemplateEngine getDuplicateSearchTemplateEngine()
  {
    return getTemplateEngine(createDirectoryPath(_templateRootDir.getDir("duplicate-search")), false);
  }

  @Override
  public TemplateEngine getDataExtractionTemplateEngine()
  {
    return getTemplateEngine(createDirectoryPath(_templateRootDir.getDir("dataextraction")), false);
  }

  @Override
  public TemplateEngine getWebServerTemplateEngine()
  {
    return getTemplateEngine(createDirectoryPath(PLConfigResourceKeys.WEB_TEMPLATES_DIR.getDir() ), false);
  }

  private TemplateEngine getTemplateEngine(String templateDir, boolean infrequent)
  {
    // Getters that resolve to the same path string share one engine. The lookup inside the
    // lock ensures racing threads build only one engine per key.
    TemplateEngine engine = null;
    if( engine == null )
    {
      synchronized( _mapTemplateEngines )
      {
        engine = (TemplateEngine)_mapTemplateEngines.get(templateDir);
        if( engine == null )
        {
          try
          {
            // each engine gets its own copy, so per-engine settings don't leak into the shared properties
            Properties props = (Properties) _propsVelocity.clone();
            // Infrequent engines get SIZE_INFREQUENT_POOL parsers, while others use whatever pool
            // size the shared properties set.
            if (infrequent) {
              engine = new TemplateEngine(props, templateDir, createDirectoryPath( _templateRootDir, "macros" ), SIZE_INFREQUENT_POOL);
            }
            else { // "normal" template engine
              engine = new TemplateEngine(props, templateDir, createDirectoryPath( _templateRootDir, "macros" ));
            }
            _mapTemplateEngines.put(templateDir, engine);
          }
          catch( Exception e )
          {
            // Construction failures are rethrown unchecked. Nothing is cached, so the next call
            // tries again.
            throw new RuntimeException(e);
          }
        }
      }
    }
    return engine;
  }

  private void setTemplateEngine(String templateDir, TemplateEngine engine)
  {
    synchronized( _mapTemplateEngines )
    {
      // This overwrites any engine already cached for the key, and later getters return the engine
      // set here.
      _mapTemplateEngines.put(templateDir, engine);
    }
  }

  private String createDirectoryPath( VirtualDirectory root )
  {
    return createDirectoryPath(root, null);
  }

  /**
   * For example, if the root resolves to /a/tpl and /b/tpl and subDir is "macros", the result is
   * "/a/tpl/macros,/b/tpl/macros". The separator is always "/", and when nothing exists the result
   * is an empty string.
   */
  private String createDirectoryPath(VirtualDirectory root, String subDir)
  {
    List<String> paths = new ArrayList<String>();
    for (File f : root.resolveFilesThatExist())
    {
      if (subDir == null)
      {
        paths.add(f.getPath());
      }
      else
      {
        paths.add(f.getPath() + "/" + subDir);
      }
    }
    return StringUtils.join(paths.iterator(), ",");
  }

  /**Returns Properties object for the template engine
   */
  private Properties getCommonTemplateProperties()
  {
    Properties props = new Properties();
    // first, set known properties that must be set by force.
    props.setProperty("runtime.log.log_invalid_references", "false");
    // now add other properties
    VelocityParam[] velocityParams = ServerDependencies.getSystemConfiguration().getVelocityParam();
    // Configured parameters are applied after the forced one, so a parameter with the same name
    // replaces it.
    for (int i=0; i<velocityParams.length; i++)
    {
      props.setProperty(velocityParams[i].getName(), velocityParams[i].getValue());
    }
    return props;
  }

  @Override
  public void start() throws Exception
  {
    _propsVelocity = getCommonTemplateProperties();
    _mapTemplateEngines = new HashMap();
    _templateRootDir = PLConfigResourceKeys.TEMPLATE_DIR.getDir() ;
  }

  @Override
  public void stop() throws Exception
  {
    // After stop, every getter throws NullPointerException until start runs again.
    _propsVelocity = null;
    _mapTemplateEngines = null;
    _templateRootDir = null;
  }

}
