/*
 * Provides a process-wide cache of HTML/JSON templates keyed by relative path. The first get()
 * builds the singleton under a lock. Its constructor walks the configured template directory
 * recursively and stores each ".ht" file under a key made of its subdirectory names and file name
 * without the extension. The resulting map is immutable and read without locking. clear() drops
 * the instance, so the next get() reloads all templates from disk.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WebTemplateFinderImpl implements WebTemplateFinder {

  /**
   * Volatile so a thread that sees a non-null instance without taking the lock also sees its fully
   * built template map.
   */
  private static volatile WebTemplateFinderImpl _instance = null;
  private static final Lock _instanceLock = new ReentrantLock();

  private final Map<String, HtmlTemplate> _templatesByName;

  public static WebTemplateFinder get() {
    // Lazy double-checked locking.
    if (_instance == null) {
      _instanceLock.lock();
      try {
        // Rechecked under the lock so that two threads racing past the first check build only one
        // instance.
        if (_instance == null) {
          _instance = new WebTemplateFinderImpl();
        }
      } finally {
        _instanceLock.unlock();
      }
    }
    return _instance;
  }

  public static void clear() {
    // Not locked: a get() running at the same time may still return the old instance.
    _instance = null;
  }

  public static boolean isClear() {
    return _instance == null;
  }

  private WebTemplateFinderImpl() {
    PLLoggerCategory.UI.debug("Loading HTML/JSON template cache");
    VirtualDirectory templateDir = PLConfigResourceKeys.WEB_HTML_TEMPLATES_DIR.getDir();
    // Copying the sorted TreeMap into an ImmutableMap keeps key order, so the logged list of
    // available templates is alphabetical.
    _templatesByName = ImmutableMap.copyOf(readHtmlTemplates(templateDir));
    PLLoggerCategory.UI.debug("Loaded " + _templatesByName.size() + " HTML/JSON templates");
  }

  @Override
  public HtmlTemplate findTemplate(String templatePath) {
    HtmlTemplate htmlTemplate = _templatesByName.get(templatePath);
    if (htmlTemplate == null) {
      String message = String.format("Could not find template '%s'", templatePath);
      PLLoggerCategory.UI.error(message);
      PLLoggerCategory.UI.info("Available templates: " + _templatesByName.keySet());
      // Unknown names fail fast instead of rendering nothing, after logging every available key to
      // help spot a mistyped path.
      throw new IllegalArgumentException(message);
    } else {
      return htmlTemplate;
    }
  }

  private Map<String, HtmlTemplate> readHtmlTemplates(VirtualDirectory templateDir) {
    Map<String, HtmlTemplate> templatesByName = new TreeMap<>();
    // Holds the directory names from the root down to the current file. Each level adds before
    // recursing and removes after, so the deque is back to empty when the walk ends.
    Deque<String> path = new ArrayDeque<>();
    getTemplateFilesInDirectory(templateDir, templatesByName, path);
    return templatesByName;
  }

  private void getTemplateFilesInDirectory(VirtualDirectory dir, Map<String, HtmlTemplate> templatesByName, Deque<String> path) {
    dir.eachFile(file -> {
      String name = file.getName();
      if (file.isDirectory()) {
        path.addLast(name);
        getTemplateFilesInDirectory(dir.getDir(name), templatesByName, path);
        path.removeLast();
      } else {
        // Files without the ".ht" suffix are skipped.
        if (name.endsWith(".ht")) {
          path.addLast(name.substring(0, name.length() - 3));
          try {
            // For example, "area/AreaDiv.ht" under the root becomes the key "area/AreaDiv", which
            // is the name AreaRenderer asks for.
            templatesByName.put(Joiner.on("/").join(path),
                                HtmlTemplate.fromFile(file.toPath(), Charsets.UTF_8));
          } catch (IOException e) {
            // An unreadable file aborts the whole load. Because the constructor throws, _instance
            // stays null and the next get() tries again.
            throw new RuntimeException("Could not read HTML template file " + file, e);
          }
          path.removeLast();
        }
      }
    });
  }
}
