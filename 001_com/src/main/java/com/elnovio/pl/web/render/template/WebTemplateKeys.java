/*
 * Declares every known web template as a static WebTemplateKey. Each key pairs a template file
 * name, without extension, with the value provider that renders it. Each key is handed the shared
 * allKeys map when it is built, and getAllKeys and getWebTemplateKey read from that map. The main
 * and login template names also carry a skin suffix, read from configuration while the class
 * initializes.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.commons.util.TypeSafeKey;
import com.elnovio.pl.web.controller.ErrorJSValueProvider;
import com.elnovio.pl.web.internaltools.JSInspectorTemplateValueProvider;
import com.elnovio.pl.web.internaltools.LocationInspectorValueProvider;
import com.elnovio.pl.web.internaltools.WidgetInspectorValueProvider;
import com.elnovio.pl.web.internaltools.profiler.AboutDialogValueProvider;
import com.elnovio.pl.web.navigation.screen.DocumentControlValueProvider;
import com.elnovio.pl.web.navigation.screen.FileUploadFrameValueProvider;
import com.elnovio.pl.web.navigation.screen.FramesetTemplateValueProvider;
import com.elnovio.pl.web.navigation.screen.MainTemplateValueProvider;
import com.elnovio.pl.web.panel.patience.AutoRefreshValueProvider;

import gw.api.system.PLConfigParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains a "static" set of all web template keys together with the value
 * providers used to render them.
 */
public class WebTemplateKeys {
	/**
	 * Must stay above the key fields: static fields initialize in textual order, so the map has to
	 * exist before the first key is built with it.
	 */
	protected final static Map<String, WebTemplateKey> allKeys = new HashMap<String, WebTemplateKey>();

	public final static WebTemplateKey FRAMESET = new WebTemplateKey(allKeys, "screen/Frameset", FramesetTemplateValueProvider.getInstance());
  	public final static WebTemplateKey WIDGET_INSPECTOR = new WebTemplateKey(allKeys, "util/WidgetInspector", WidgetInspectorValueProvider.getInstance());
    public final static WebTemplateKey LOCATION_INSPECTOR = new WebTemplateKey(allKeys, "util/LocationInspector", LocationInspectorValueProvider.getInstance());
	public final static WebTemplateKey JS_INSPECTOR = new WebTemplateKey(allKeys, "util/JSInspector", JSInspectorTemplateValueProvider.getInstance());
	public final static WebTemplateKey RECORDER = new WebTemplateKey(allKeys, "util/Recorder", StaticTemplateValueProvider.getInstance());
	public final static WebTemplateKey SPELL_CHECK = new WebTemplateKey(allKeys, "util/SpellCheckFrame", StaticTemplateValueProvider.getInstance());
	public final static WebTemplateKey ABOUT_POPUP = new WebTemplateKey(allKeys, "about/About", AboutDialogValueProvider.getInstance());
	public final static WebTemplateKey AUTO_REFRESH_JS = new WebTemplateKey(allKeys, "util/AutoRefresh", AutoRefreshValueProvider.getInstance());
	public final static WebTemplateKey DOCUMENT_FRAME = new WebTemplateKey(allKeys, "document/DocumentControl", DocumentControlValueProvider.getInstance());
	public final static WebTemplateKey ERROR_JS = new WebTemplateKey(allKeys, "error/ErrorJS", ErrorJSValueProvider.getInstance());
	public final static WebTemplateKey FILE_UPLOAD_FRAME = new WebTemplateKey(allKeys, "fileupload/FileUploadFrame", FileUploadFrameValueProvider.getInstance());

	/**
	 * The suffix is read once, while MAIN_TEMPLATE and LOGIN_TEMPLATE initialize. With no skin the
	 * names stay "MainTemplate" and "Login"; with skin "blue" they become "MainTemplate_blue" and
	 * "Login_blue".
	 */
	private static String getSkinSuffix() {
		String skin = PLConfigParameters.UISkin.getValue();
		return skin == null ? "" : "_" + skin;
	}

	public final static WebTemplateKey MAIN_TEMPLATE = new WebTemplateKey(allKeys, "MainTemplate" + getSkinSuffix(), MainTemplateValueProvider.getInstance());
	public final static WebTemplateKey LOGIN_TEMPLATE = new WebTemplateKey(allKeys, "Login" + getSkinSuffix(), MainTemplateValueProvider.getInstance());

	/**
	 * Equality and hash code rest only on the key data, so two keys with the same template name
	 * are interchangeable as map keys, whatever their providers.
	 */
	public static class WebTemplateKey extends TypeSafeKey {
		private RenderTemplateValueProvider _valueProvider;

	    protected WebTemplateKey(Map keyMap, Object keyData, RenderTemplateValueProvider valueProvider) {
			super(keyMap, keyData);
	        _valueProvider = valueProvider;
	    }

		/**
		 * The cast relies on the key data being the template name string, as every key declared
		 * here passes.
		 */
		String getTemplateFile() {
			return (String) getKeyData();
		}

		public int hashCode() {
			return getKeyData().hashCode();
		}

		public boolean equals(Object obj) {
			return (obj instanceof WebTemplateKey) &&
				   ((WebTemplateKey)obj).getKeyData().equals(getKeyData());
		}

	    public RenderTemplateValueProvider getBlockProvider() {
	        return _valueProvider;
	    }
	}

	protected static WebTemplateKey key(String keyData, RenderTemplateValueProvider valueProvider) {
		return new WebTemplateKey(allKeys, keyData, valueProvider);
	}

    /**
     * Returns a new array holding the map's current values.
     */
    public static WebTemplateKey[] getAllKeys() {
		return (WebTemplateKey[])allKeys.values().toArray(new WebTemplateKey[0]);
    }

	/**
	 * Looks up by template name, such as "util/Recorder"; an unknown name yields null.
	 */
	public static WebTemplateKey getWebTemplateKey(String name) {
		return allKeys.get(name);
	}
}
