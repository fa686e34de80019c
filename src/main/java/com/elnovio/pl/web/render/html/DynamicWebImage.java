/*
 * An image whose URL is worked out at render time by calling a method handle with a symbol
 * provider, rather than fixed when the image is built. It passes nulls to WebImage, so it has no
 * static source and no preset size. getSize therefore falls through to ImageSizeCache using
 * whatever getSource computes.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.pl.util.ArgCheck;

import org.apache.commons.lang.StringUtils;

public class DynamicWebImage extends WebImage
{
  private final String _iconDir;
  private final IMethodHandle _sourceExpr;
  private final PCFThisSymbolProvider _symbolProvider;

  /**
   * Defer evaluation of an image URL until we have all of the context we need.
   */
  public DynamicWebImage( String iconDir, IMethodHandle sourceExpr, PCFThisSymbolProvider symbolProvider )
  {
    super( null, null, null );
    ArgCheck.nonNull(iconDir, "iconDir");
    ArgCheck.nonNull(sourceExpr, "sourceExpr");
    ArgCheck.nonNull(symbolProvider, "symbolProvider");

    _iconDir = iconDir;
    _sourceExpr = sourceExpr;
    _symbolProvider = symbolProvider;
  }

  /**
   * The handle is invoked again on every call. A null or empty result gives null. Otherwise the
   * icon dir is prepended, e.g. "img/app/" + "save.png" gives "img/app/save.png".
   */
  @Override
  public String getSource()
  {
    if ( _sourceExpr != null )
    {
      Object src = _sourceExpr.invoke( _symbolProvider );
      if ( src != null )
      {
        String srcStr = src.toString();
        if( !StringUtils.isEmpty( srcStr ) )
        {
          return _iconDir + srcStr;
        }
      }
    }
    return null;
  }

}
