/*
 * Compiles the template of every registered key into one map, lazily on first use, held in a
 * LockingLazyVar. start and reload clear it, so the next lookup recompiles all templates from the
 * web templates directory. For each key a .html file is preferred over a .gst file, producing a
 * SimpleTemplate or GosuTemplate built with the key's provider. init installs a new instance in
 * PLDependencies.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebTemplateRendererImpl
    implements WebTemplateRenderer {

  public static void init() {
    PLDependencies.setWebTemplateRenderer(new WebTemplateRendererImpl());
  }

  public void start() throws Exception {
    reload();
  }

  public void stop() throws Exception {
  }

  /**
   * The whole map is built in one go by precompileTemplates; an exception there, such as a key
   * with no file, leaves nothing cached for any key.
   */
  private LockingLazyVar<Map<WebTemplateKeys.WebTemplateKey, WebTemplate>> _precompiledTemplates = new LockingLazyVar<Map<WebTemplateKeys.WebTemplateKey, WebTemplate>>()
  {
    protected Map<WebTemplateKeys.WebTemplateKey, WebTemplate> init() {
      return precompileTemplates();
    }
  };

  protected WebTemplateRendererImpl() {

  }

  public void reload() {
    _precompiledTemplates.clear();
  }

  public String render(WebTemplateKeys.WebTemplateKey key,
                       RenderTemplateValueProvider valueProvider) {

  
    try {
      // The lookup relies on key equality by file name, so a different key object for the same
      // file still finds the template.
      WebTemplate template = _precompiledTemplates.get().get(key);

      if (template == null) {
        throw new IllegalArgumentException("Unknown web template \"" + key + "\"");
      }

      return template.render(valueProvider);
    } catch (Throwable e) {
      throw new RuntimeException("On WebTemplateRender " + key.getTemplateFile() + ":" , e);
    }
  }


  protected WebTemplateKeys.WebTemplateKey[] getAllKeys() {
    return WebTemplateKeys.getAllKeys();
  }


  /**
   * Returns null when no key is registered under the name, since getWebTemplateKey then gives null
   * and HashMap.get(null) finds nothing.
   */
  public WebTemplate getTemplate( String name) {
    return _precompiledTemplates.get().get(WebTemplateKeys.getWebTemplateKey( name));
  }


  /**
   * Builds a fresh template on every call, neither reading nor filling the cache, using the same
   * .html-before-.gst order as precompileTemplates.
   */
  public WebTemplate getTemplate(String templateFileName,
                                 RenderTemplateValueProvider templateSymbols) {
    VirtualDirectory templateDir = PLConfigResourceKeys.WEB_TEMPLATES_DIR.getDir();
    File templateFile;

    templateFile = templateDir.getFile(templateFileName + ".html");
    if (templateFile.exists()) {
      return new SimpleTemplate(templateFile, templateSymbols);
    }
    templateFile = templateDir.getFile(templateFileName + ".gst");
    if (templateFile.exists()) {
      return new GosuTemplate(templateFile, templateSymbols);
    }
    throw new IllegalArgumentException("Could not find a .html or .gst file template for " +  templateFileName);
  }


  /**
   * Goes through the cache, so a first call compiles every registered template.
   */
  public Class getValueProviderClass( String templateName) {
    return getTemplate(templateName).getValueProviderClass();
  }

  private Map<WebTemplateKeys.WebTemplateKey, WebTemplate> precompileTemplates() {
    Map<WebTemplateKeys.WebTemplateKey, WebTemplate>  result = new HashMap<WebTemplateKeys.WebTemplateKey, WebTemplate>();
    for (WebTemplateKeys.WebTemplateKey key : getAllKeys()) {
      String templateFileName = key.getTemplateFile();

      VirtualDirectory templateDir = PLConfigResourceKeys.WEB_TEMPLATES_DIR.getDir();
      File templateFile;

      templateFile = templateDir.getFile(templateFileName + ".html");
      if (templateFile.exists()) {
        result.put(key, new SimpleTemplate(templateFile, key.getBlockProvider()));
        continue;
      }
      templateFile = templateDir.getFile(templateFileName + ".gst");
      if (templateFile.exists()) {
        result.put(key, new GosuTemplate(templateFile, key.getBlockProvider()));
        continue;
      }

      // Aborts the whole build rather than skipping the key.
      throw new IllegalArgumentException("Could not find a .html or .gst file template for " + key );
    }

    return result;
  }
}
