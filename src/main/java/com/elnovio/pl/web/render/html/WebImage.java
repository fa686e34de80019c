/*
 * Describes an image by its source path, an optional fixed width and height, and a media type. The
 * static get methods build one either from a comma-separated spec string or, for computed URLs, as
 * a DynamicWebImage. When no size was given, getSize asks ImageSizeCache, which reads the file's
 * real pixel size.
 */
package com.elnovio.pl.web.render.html;

import com.google.common.base.Strings;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.pl.util.Assert;
import gw.pl.util.StringUtil;

import java.io.Serializable;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class WebImage implements Serializable
{
  public static class Size
  {
    private final String _width;
    private final String _height;

    Size( String width, String height )
    {
      _width = width;
      _height = height;
    }

    public String getWidth()
    {
      return _width;
    }

    public String getHeight()
    {
      return _height;
    }
  }

  private final Size _size;
  private MediaType _mediaType = MediaType.ALL;
  private String _staticSource;

  public WebImage( String source, String width, String height )
  {
    _staticSource = source;
    // A size is kept only when both width and height are given. Otherwise it stays null and
    // getSize looks it up.
    _size = width != null && height != null ? new Size( width, height ) : null;
  }

  public WebImage( String source, String width, String height, MediaType mediaType )
  {
    this( source, width, height );
    _mediaType = mediaType;
  }

  public String getSource()
  {
    return _staticSource;
  }

  /**
   * Returns empty when no size was given and the cache cannot read the image.
   */
  public Optional<Size> getSize()
  {
    Size size = _size;
    if( size == null )
    {
      size = ImageSizeCache.getImageSize( getSource() );
    }
    return Optional.ofNullable( size );
  }

  public MediaType getMediaType()
  {
    return _mediaType;
  }

  /**
   * Parses "file[,width[,height[,media]]]". The prefix is added to the whole string before
   * splitting, so only the file part gets it. For example, "a.png,16px,16px" gives source
   * "img/app/a.png", a 16px by 16px size and MediaType.ALL.
   */
  public static WebImage get( String iconFile )
  {
    if( Strings.isNullOrEmpty(iconFile ) )
    {
      return null;
    }
    String path = ImageConstants.IMAGES_DIR + iconFile;
    String[] propertiesArr = StringUtil.tokenize(path,  ',' );
    // Assert.check takes null for success and a message for failure.
    Assert.check( propertiesArr.length >= 1 ? null : "Property string requires at least a url" );
    String staticSource = propertiesArr[0];
    String width = propertiesArr.length >= 2 ? propertiesArr[1] : null;
    String height = propertiesArr.length >= 3 ? propertiesArr[2] : null;
    MediaType mediaType = MediaType.ALL;
    if( (propertiesArr.length >= 4) ) {
      String mediaTypeString = propertiesArr[3];
      if( mediaTypeString != null ) {
        mediaType = MediaType.fromString( mediaTypeString );
      }
    }

    return new WebImage( staticSource, width, height, mediaType );
  }

  /**
   * A null expression gives null, not an image with no source.
   */
  public static WebImage get( IMethodHandle iconExpr, PCFThisSymbolProvider symbolSetProvider )
  {
    if( iconExpr != null )
    {
      return new DynamicWebImage( ImageConstants.IMAGES_DIR, iconExpr, symbolSetProvider );
    }
    else
    {
      return null;
    }
  }

  /**
   * An empty or null name gives null. Otherwise the name is prefixed, as in get, with no spec
   * parsing.
   */
  public static String getFullSrcForImage( String filename )
  {
    return StringUtils.isEmpty( filename ) ? null : ImageConstants.IMAGES_DIR + filename;
  }
}
