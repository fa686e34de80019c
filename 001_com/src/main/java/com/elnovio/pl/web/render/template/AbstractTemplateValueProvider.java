/*
 * Keeps a map from tag name to the handler that renders that tag, which template classes read
 * through getBlock and getAllTags. Subclasses fill the map with registerTag. Three final helpers
 * register shared handlers for the application version, the platform version and the JavaScript
 * directory under fixed names.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for template value providers.
 */
public abstract class AbstractTemplateValueProvider implements RenderTemplateValueProvider {
    /**
     * Keys are tag names and values are TemplateValueHandler instances; registering a name again
     * replaces its handler.
     */
    private Map _blocks;

    protected AbstractTemplateValueProvider() {
        _blocks = new HashMap();
    }

    protected void registerTag(String tagName, TemplateValueHandler block) {
        _blocks.put(tagName, block);
    }

    public TemplateValueHandler getBlock(String valueName) {
        return (TemplateValueHandler) _blocks.get(valueName);
    }

    /**
     * The returned set is the map's live key view, so tags registered later show up in it.
     */
    public Collection getAllTags() {
        return _blocks.keySet();
    }

    protected static ServerVersion getServerVersion() {
    	return InitTab.getInstance().getServerVersion();
    }

    /**
     * Each version handler writes its text straight to the render context and returns an empty
     * string, so the expression's own value adds nothing to the output; the version is looked up
     * on every call.
     */
    private static final TemplateValueHandler APP_VERSION_VALUE_HANDLER =
		new TemplateValueHandler() {
			public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
				renderContext.write(getServerVersion().getAppVersion());
				return "";
			}

			public IType getReturnType() {
				return IJavaType.OBJECT;
			}
	};

    private static final TemplateValueHandler PLATFORM_VERSION_VALUE_HANDLER =
		new TemplateValueHandler() {
			public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
				renderContext.write(getServerVersion().getPlatformVersion());
				return "";
			}

			public IType getReturnType() {
				return IJavaType.OBJECT;
			}
	};

	/**
	 * Returns null instead of an empty string; the output again comes only from the write.
	 */
	private final static TemplateValueHandler JS_DIR_VALUE_HANDLER = new TemplateValueHandler() {
	    public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
	        context.write(PLDependencies.getWebController().getJavascriptDir());
	        return null;
	    }

		public IType getReturnType() {
			return IJavaType.OBJECT;
		}
	};

	/**
	 * Being protected and final, these let a subclass add the shared tags but not change their
	 * names or handlers.
	 */
	protected final void registerJsDirTag() {
        registerTag("jsDir", JS_DIR_VALUE_HANDLER);
    }

	protected final void registerAppVersionTag() {
		registerTag("AppVersion", APP_VERSION_VALUE_HANDLER);
	}

	protected final void registerPlatformVersionTag() {
		registerTag("PlatformVersion", PLATFORM_VERSION_VALUE_HANDLER);
	}
}
