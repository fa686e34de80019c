/*
 * Renders Gosu template files, caching each compiled template under its directory, a "/" and its
 * name. Instances come from a dependency provider by key, and instance() uses one fixed key.
 * Lookups take the read lock, and a miss goes to compile, which rechecks and fills the cache under
 * the write lock; a render that throws evicts its template, so the next call compiles it again.
 */
package com.elnovio.pl.system.gosu.util;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.Assert;
import com.elnovio.util.FileUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.StringEscaper;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TemplateRenderer  {

  /**
   * Guards every read and write of the plain HashMap below.
   */
  private ReentrantReadWriteLock _lock;

  private Map <String, ITemplateGenerator> _compiledTemplates = new HashMap<String, ITemplateGenerator>();

  public static TemplateRenderer instance() {
    return getInstance( "pages/templates/");
  }

  public static TemplateRenderer getInstance(String uniqueKey)
  {
    return PLDependencies.getTemplateRendererProvider().getInstance(uniqueKey);
  }

  TemplateRenderer() {
    _lock = new ReentrantReadWriteLock();
  }

  public void clearCache() {
    _lock.writeLock().lock();
    try {
      _compiledTemplates.clear();
    } finally {
      _lock.writeLock().unlock();
    }
  }

  public void render(VirtualDirectory templateDir, Writer out, String strTemplate,
                     ISymbol[] symbols) throws TemplateRenderException {
    render(templateDir, out, strTemplate, symbols, null);
  }

  public void render(VirtualDirectory templateDir, Writer out, String strTemplate,
                     ISymbol[] symbols, StringEscaper escaper) throws TemplateRenderException {
    _render( templateDir, out, strTemplate, symbols, escaper );
  }

  private void _render(VirtualDirectory templateDir, Writer out, String strTemplate,
                     ISymbol[] symbols, StringEscaper escaper) throws TemplateRenderException {
    ITemplateGenerator template = getTemplate(templateDir, strTemplate);
    // The check receives null when a template was found and an error message otherwise.
    Assert.check(template != null ? null : "Unknown web template \"" + strTemplate + "\"");
    // Each call gets a new ScriptHost whose scope is pushed before the symbols are added and
    // popped in finally.
    ScriptHost scriptHost = new ScriptHost();
    
    scriptHost.pushScope();
    try {
      if (symbols != null) {
        for (int i = 0; i < symbols.length; ++i) {
          scriptHost.putSymbol(symbols[i]);
        }
      }
      scriptHost.executeTemplate(template, out, escaper);
    } catch (Throwable t) {
      // Any failure, including one inside the template code, drops the cached template and is
      // wrapped with the template name, exception class and message.
      removeTemplateFromCache(templateDir, strTemplate);
      throw new TemplateRenderException(t, "Template \"" + strTemplate + "\" failed: " + t.getClass() + " - " + t.getMessage());
    } finally {
      scriptHost.popScope();
    }
  }

  private void removeTemplateFromCache( VirtualDirectory templateDir, String strTemplate) {
    _lock.writeLock().lock();
    try {
      _compiledTemplates.remove( templateDir + "/" + strTemplate);
    } finally {
      _lock.writeLock().unlock();
    }
  }

  private ITemplateGenerator getTemplate(VirtualDirectory templateDir, String strTemplate) {
    String strKey = templateDir + "/" + strTemplate;
    _lock.readLock().lock();
    try {
      if (_compiledTemplates.containsKey(strKey)) {
        return _compiledTemplates.get(strKey);
      }
    } finally {
      // The read lock must be released before compile, because a ReentrantReadWriteLock cannot
      // upgrade a held read lock to the write lock; two threads may therefore both miss here.
      _lock.readLock().unlock();
    }
    return compile(templateDir, strTemplate);
  }

  private ITemplateGenerator compile(VirtualDirectory templateDir, String strTemplate) {
    _lock.writeLock().lock();
    try {
      // check again in case someone else compiled the template
      String key = templateDir + "/" + strTemplate;
      ITemplateGenerator template = _compiledTemplates.get(key);
      // A thread that missed the cache finds another thread's compiled template here instead of
      // compiling again.
      if (template != null) {
        return template;
      }

      File templateFile = templateDir.getFile(strTemplate);
      if (!templateFile.exists()) {
        // A missing file throws RuntimeException and nothing is cached.
        throw new RuntimeException("Web template file " + templateFile.getAbsolutePath() + " does not exist");
      }

      try {
        template = GosuShop.createTemplateHost().getTemplate(FileUtil.getFileReader(templateFile));
      } catch (IOException e) {
        throw new RuntimeException("IOException loading web template file: " + templateFile.getAbsolutePath() + ": " + e.getClass() + " - " + e.getMessage());
      }

      _compiledTemplates.put(key, template);
      return template;
    } finally {
      _lock.writeLock().unlock();
    }
  }

}
