/*
 * Describes an image and writes it as an HTML img tag. An image gets its source, size, class,
 * media type or alt text from a constructor, or from the static get factories, which put "images/"
 * before an icon name. printTag combines the media-type class with the fixed class and hands
 * everything to the static renderImage, which writes the attributes. getTag and getLabeledTag
 * collect that output in a string instead of writing to a caller's writer.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.util.Assert;
import com.elnovio.util.StringUtil;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class WebImage implements Serializable {
	private String _width;
	private String _height;
	private String _class;
	/**
	 * The media type defaults to ALL, which adds no media style class.
	 */
	private MediaType _mediaType = MediaType.ALL;
    private DisplayKey _altText = null;
	private String _tooltip;
	private String _staticSource;

	public WebImage(String source, String width, String height) {
		_staticSource = source;
		_width = width;
		_height = height;
	}

	public WebImage(String source, String width, String height, DisplayKey altText) {
		_staticSource = source;
		_width = width;
		_height = height;
		_altText = altText;
	}

	public WebImage(String source, String className) {
		_staticSource = source;
		_class = className;
	}

	public WebImage(String source, String width, String height, MediaType mediaType) {
		_staticSource = source;
		_width = width;
		_height = height;
		_mediaType = mediaType;
	}

	/**
	 * Splits the string on commas into source, width, height and media type, in that order; items
	 * that are not there leave their fields unset. For example "images/a.gif,16,20" gives source
	 * "images/a.gif", width "16" and height "20", and the media type stays ALL. Assert.check is
	 * given null when the condition holds and the message when it does not.
	 */
	private WebImage(String propertyString) {
		String[] propertiesArr = StringUtil.tokenize(propertyString, ',');
		Assert.check((propertiesArr.length >= 1) ? null :
			"Property string requires at least a url");
		_staticSource = propertiesArr[0];
		if (propertiesArr.length >= 2) {
			_width = propertiesArr[1];
		}
		if (propertiesArr.length >= 3) {
			_height = propertiesArr[2];
		}
		if (propertiesArr.length >= 4) {
			String mediaType = propertiesArr[3];
			if (mediaType != null) {
				_mediaType = MediaType.fromString(mediaType);

			}
		}
	}

	public String getTag() {
		return getTag(null);
	}

    public void printTag(Writer out, String altText, String styleClass, String style, String id) {
        renderImage(out, getSource(), altText, getStyleClass(styleClass), style, id, getWidth(), getHeight());
    }    

	/**
	 * An override class, when given, replaces the media class instead of adding to it, and the
	 * result is then joined with the fixed class. A space goes between them only when both are
	 * non-empty, so with no override, SCREEN media and class "icon" the result is "screenonly
	 * icon".
	 */
	private String getStyleClass(String override) {
		final String first = override != null ? override : getMediaStyleClass();
		final String second = _class;
		String s = StringUtil.asStringOrEmpty(first) +
			((StringUtils.isEmpty(first) || StringUtils.isEmpty(second)) ? "" : " ") +
			StringUtil.asStringOrEmpty(second);
		return s;
	}

    public void printTag(Writer out, String altText, String styleClass) 
    {
        printTag(out, altText, styleClass, null, null);
    }    

	public String getTag(String altText) {
		return getLabeledTag(altText, null);
	}

	/**
	 * The label is HTML-escaped and placed after the image, separated by a non-breaking space; a
	 * null label leaves just the tag.
	 */
	public String getLabeledTag(String altText, String label) {
		StringWriter writer = new StringWriter();
		printTag(writer, altText, null);

		if(label != null)
		{
			writer.write("&nbsp;");
			writer.write (HTMLRenderUtil.escape(label));
		}

		return (writer.toString());
	}

	public String getHeight() {
		return _height;
	}

	public String getSource() {
		return _staticSource;
	}

	public String getWidth() {
		return _width;
	}

	public MediaType getMediaType() {
		return _mediaType;
	}

	/**
	 * ALL yields null, SCREEN "screenonly" and PRINT "printonly"; any other media type fails the
	 * assertion before "printonly" is set.
	 */
	private String getMediaStyleClass() {
		String mediaStyle = null;
		if (!MediaType.ALL.equals(_mediaType)) {
			if (MediaType.SCREEN.equals(_mediaType)) {
				mediaStyle = "screenonly";
			} else {
			Assert.check((MediaType.PRINT.equals(_mediaType) ?
				null : "Unexpected MediaType encountered: " + _mediaType));
			mediaStyle = "printonly";
			}
		}
		return mediaStyle;
	}

	/**
	 * The name, with "images/" in front, goes through the property-string constructor, so
	 * "a.gif,16,16" also sets width and height.
	 */
	public static WebImage get(String iconFile) {
		if(StringUtils.isEmpty(iconFile))
			return null;

		String path = "images/" + iconFile;
		return new WebImage(path);
	}

	/**
	 * The expression goes to the dynamic subclass with the same "images/" prefix; a null
	 * expression yields null.
	 */
	public static WebImage get(BaseMethodCall iconExpr, PCFThisSymbolProvider symbolSetProvider) {
		if(iconExpr != null) {
			return new DynamicWebImage("images/", iconExpr, symbolSetProvider);
		}

		return null;
	}

    /**
     * A localized alt-text key takes precedence over the tooltip set by get(String, String).
     */
    public String getAltText() {
        return _altText == null ? _tooltip : _altText.localize();
    }

    public static String getFullSrcForImage(String filename)
    {
    	return StringUtils.isEmpty(filename) ? null : "images/" + filename;
    }

    public static void renderImage(Writer out, String fullSrc, String altText, String styleClass)
    {
        renderImage(out, fullSrc, altText, styleClass, null, null, null, null);
    }

    public static WebImage get(String strIcon, String tooltip)
    {
        WebImage webImage = WebImage.get(strIcon);
        // no image for an empty icon name
        if (webImage != null) {
            webImage._tooltip = tooltip;
        }
        return webImage;
    }

    /**
     * Nothing is written when the source is null. The border is always "0", and the one alt text
     * fills the alt, title and label attributes.
     */
    public static void renderImage(Writer out, String fullSrc, String altText, String styleClass, String style, String id, String width, String height)
    {
        if(fullSrc != null)
	    {
			HTMLRenderUtil.printTagPrefix(out, "img");
			HTMLRenderUtil.printAttribute(out, "src", fullSrc);
            HTMLRenderUtil.printAttribute(out, "id", id);
			HTMLRenderUtil.printAttribute(out, "width", width);
			HTMLRenderUtil.printAttribute(out, "height", height);
			HTMLRenderUtil.printAttribute(out, "border", "0");
			HTMLRenderUtil.printAttribute(out, "class", styleClass);
	    	HTMLRenderUtil.printAttribute(out, "style", style);
			HTMLRenderUtil.printAttribute(out, "alt", altText);
			HTMLRenderUtil.printAttribute(out, "title", altText);
			HTMLRenderUtil.printAttribute(out, "label", altText);
            HTMLRenderUtil.printTagSuffix(out);
    	}
    }
}
