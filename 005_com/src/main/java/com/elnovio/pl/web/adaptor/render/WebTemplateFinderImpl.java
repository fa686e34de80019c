/*
 * Loads every ".ht" file under the configured web HTML templates directory into an immutable map,
 * keyed by relative path without the extension, and serves lookups from it. The single instance is
 * built lazily on the first get, under a lock. clear drops it so the next get reloads from disk. A
 * missing name is logged with all available names and raised as IllegalArgumentException.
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
	private static volatile WebTemplateFinderImpl _instance = null;
	private final static Lock _instanceLock = new ReentrantLock();

	public static WebTemplateFinder get() {
		// The volatile field makes a published instance visible to other threads. The second null
		// check under the lock keeps two threads from both loading.
		if (_instance == null) {
			_instanceLock.lock();
			try {
				if (_instance == null) {
					_instance = new WebTemplateFinderImpl();
				}
			} finally {
				_instanceLock.unlock();
			}
		}
		return _instance;
	}

	/**
	 * Callers already holding the old instance keep using it; only later get calls rebuild.
	 */
	public static void clear() {
		_instance = null;
	}

	private final Map<String, HtmlTemplate> _templatesByName;

	private WebTemplateFinderImpl() {
		PLLoggerCategory.UI.debug("Loading HTML/JSON template cache");
		final VirtualDirectory templateDir = PLConfigResourceKeys.WEB_HTML_TEMPLATES_DIR.getDir();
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
			throw new IllegalArgumentException(message);
		}
		return htmlTemplate;
	}

	private Map<String, HtmlTemplate> readHtmlTemplates(VirtualDirectory templateDir) {
		// The TreeMap keeps names sorted, and the copied map keeps that order, so the logged list
		// of available templates is alphabetical.
		Map<String, HtmlTemplate> templatesByName = new TreeMap<>();
		Deque<String> path = new ArrayDeque<>();
		getTemplateFilesInDirectory(templateDir, templatesByName, path);
		return templatesByName;
	}

	private void getTemplateFilesInDirectory(VirtualDirectory dir,
	                                         Map<String, HtmlTemplate> templatesByName,
	                                         Deque<String> path) {

		dir.eachFile(file -> {
			final String name = file.getName();
			if (file.isDirectory()) {
				path.addLast(name);
				getTemplateFilesInDirectory(dir.getDir(name), templatesByName, path);
				path.removeLast();
			} else if (name.endsWith(".ht")) {
				// The key is the directory names plus the file name minus ".ht", joined by "/".
				// For example, AreaDiv.ht in an area folder gives "area/AreaDiv". Each name is
				// pushed before and popped after, so siblings share their parent's prefix. Files
				// with other endings are skipped.
				path.addLast(name.substring(0, name.length() - 3));
				try {
					templatesByName.put(Joiner.on("/").join(path), HtmlTemplate.fromFile(file.toPath(), Charsets.UTF_8));
				} catch (IOException e) {
					// Rethrowing unchecked aborts construction, so no instance is stored.
					throw new RuntimeException("Could not read HTML template file " + file, e);
				}
				path.removeLast();
			}
		});
	}
}
