package com.elnovio.pl.web.render.html;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.util.ArgCheck;

import org.apache.commons.lang.StringUtils;

/**
 * An HTML image element with a directory prepended to the image source.
 * The source is evaluated each time it is requested.
 */
public class DynamicWebImage extends WebImage {

  private final String _iconDir;
  private final BaseMethodCall _sourceExpr;
  private final PCFThisSymbolProvider _symbolProvider;

  /**
   * Constructs a new image object.
   *
   * @param iconDir A string giving the relative icons directory.
   * @param sourceExpr The expression representing the path of the source of the image.
   * @param symbolProvider Provides the context in which to evaluate sourceExpr.
   */
  public DynamicWebImage(String iconDir, BaseMethodCall sourceExpr, PCFThisSymbolProvider symbolProvider) {
    // Source, alt and other fields are left null because getSource computes the path on each call.
    super(null, null, null);
    ArgCheck.nonNull(iconDir, "iconDir");
    ArgCheck.nonNull(sourceExpr, "sourceExpr");
    ArgCheck.nonNull(symbolProvider, "symbolProvider");
    _iconDir = iconDir;
    _sourceExpr = sourceExpr;
    _symbolProvider = symbolProvider;
  }

  @Override
  public String getSource() {
    if (_sourceExpr != null) {
      Object src = _sourceExpr.invoke(_symbolProvider);
      if (src != null) {
        String srcStr = src.toString();
        // A null or empty result gives null rather than the bare directory. No separator is added:
        // "icons/" and "a.gif" give "icons/a.gif".
        if (!StringUtils.isEmpty(srcStr)) {
          // Prepend the directory to the value.
          return _iconDir + srcStr;
        }
      }
    }
    return null;
  }

}
