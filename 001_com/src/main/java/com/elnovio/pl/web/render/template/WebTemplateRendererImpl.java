/*
 * Holds every template named in WebTemplateKeys, compiled into a map from key to template, and
 * renders a key by looking it up there. The map is built on first use under the type system's
 * global lock. reload, which start also calls, clears it so that the next use parses every
 * template file again. For each name the templates directory is searched first for a .html file,
 * which becomes a SimpleTemplate, and then for a .gs file, which becomes a GosuTemplate.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.WebTemplateKeys.WebTemplateKey;

import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the rendering of web template files to an output stream.
 */
public class WebTemplateRendererImpl implements WebTemplateRenderer {
	public static void init() {
	    // Registers a new instance as the platform's web template renderer.
	    PLDependencies.setWebTemplateRenderer(new WebTemplateRendererImpl());
	}

	public void start() throws Exception {
		reload();        
	}

	public void stop() throws Exception {
	}
	    
	/**
	 * Compilation runs inside get, so an error from any template file reaches whichever caller
	 * first asks for the map after construction or reload.
	 */
	private LazyVar<Map<WebTemplateKey, WebTemplate>> _precompiledTemplates = new LazyVar<Map<WebTemplateKey, WebTemplate>>(TypeSystem.getGlobalLock()) {
	    @Override
	    protected Map<WebTemplateKey, WebTemplate> init() {
	        return precompileTemplates();
	    }
	};

    protected WebTemplateRendererImpl() {
    }

	public void reload() {
		_precompiledTemplates.clear();
	}

	public void render(RenderContext context, WebTemplateKey key, RenderTemplateValueProvider valueProvider) {        
        final Map<WebTemplateKey, WebTemplate> precompiledTemplates = _precompiledTemplates.get();
        WebTemplate t = precompiledTemplates.get(key);
		// A key that is not in the compiled map fails with IllegalArgumentException instead of
		// rendering nothing.
		if (t == null) {
			throw new IllegalArgumentException("Unknown web template \"" + key + "\"");
		}
        t.render(context, valueProvider);
	}

	protected WebTemplateKey[] getAllKeys() {
		return WebTemplateKeys.getAllKeys();
	}

	public WebTemplate getTemplate(String name) {
		// An unknown name gives a null key, and the HashMap then returns null for it instead of
		// throwing.
		return (WebTemplate)_precompiledTemplates.get().get(WebTemplateKeys.getWebTemplateKey(name));
	}

    /**
     * Loads a template by file name, outside the precompiled set.
     * @param templateFileName template file name with out the file extension
     * @return the template
     */
    public WebTemplate getTemplate(String templateFileName, RenderTemplateValueProvider templateSymbols) {
		// Builds a new template on each call without caching it; the .html file wins when both
		// files exist.
		VirtualDirectory templateDir = PLConfigResourceKeys.WEB_TEMPLATES_DIR.getDir();
		
		File templateFile = templateDir.getFile(templateFileName + ".html");
		if (templateFile.exists()) {
			return new SimpleTemplate(templateFile, templateSymbols);
		}
		templateFile = templateDir.getFile(templateFileName + ".gs");
		if (templateFile.exists()) {
			return new GosuTemplate(templateFile, templateSymbols);
		}
		throw new IllegalArgumentException("Could not find a .html or .gs file template for " + templateFileName);
    }

    public Class getValueProviderClass(String templateName) {
        return getTemplate(templateName).getValueProviderClass();
    }

	// Parses every known template; a key with neither a .html nor a .gs file fails.
	private Map<WebTemplateKey, WebTemplate> precompileTemplates() {
		Map<WebTemplateKey, WebTemplate> result = new HashMap<WebTemplateKey, WebTemplate>();
		WebTemplateKey[] keys = getAllKeys();
		for (int i = 0; i < keys.length; i++) {
			WebTemplateKey key = keys[i];
			
			String templateFileName = key.getTemplateFile();

			VirtualDirectory templateDir = PLConfigResourceKeys.WEB_TEMPLATES_DIR.getDir();
			File templateFile = templateDir.getFile(templateFileName + ".html");
			if (templateFile.exists()) {
				result.put(key, new SimpleTemplate(templateFile, key.getBlockProvider()));
			} else {
				templateFile = templateDir.getFile(templateFileName + ".gs");
				if (templateFile.exists()) {
					result.put(key, new GosuTemplate(templateFile, key.getBlockProvider()));
				} else {
					throw new IllegalArgumentException("Could not find a .html or .gs file template for " + key);
				}
			}
		}
		return result;
	}
}
