/*
 * Holds a list-view cell's configured properties and derives from them its wrap behavior, sizing
 * and referenced footer cell. The footer cell is resolved lazily by GUID, with a search from the
 * root config on first use. The wrap decision is computed once by getShouldWrap and cached in
 * _shouldWrap. Width, height and their bounds are exposed as Optionals for the sizing interfaces.
 * A grow column reports no fixed width.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.config.types.WrapType;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;

import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

/**
 * Configuration of a list view cell, including its sizing, wrapping and footer cell reference.
 */
public class CellWidgetConfig extends ValueWrapperWidgetConfig implements IWidthSizing, IHeightSizing {

  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;
  /**
   * A non-null value here is what makes hasFooterSum true.
   */
  private String _footerSumValue;
  protected String _printWidth;
  private ImplicitCellType _implicitCellType;
  private boolean _grow;
  private int _colspan;
  private boolean _unique;
  private IMethodHandle _required;
  private boolean _bold;
  private WrapType _wrap;
  private String _guid;
  private String _headerCellGuid;
  private String _footerCellGuid;
  /**
   * A non-null ImplicitCellType marks the cell as implicit. CellWidget.isImplicit relies on this.
   */
  public enum ImplicitCellType { PICK, CB, LDV}

  /**
   * Resolved once on the first getFooterCell call and reused after that. A null footer GUID gives
   * null, and an unmatched GUID throws IllegalStateException.
   */
  private transient LocklessLazyVar<CellWidgetConfig> _footerCell = new LocklessLazyVar<CellWidgetConfig>() {
    @Override
    protected CellWidgetConfig init() {
      return findReferencedCell( _footerCellGuid );
    }
  };
  private boolean _endOfCellNav;
  /**
   * Caches the wrap decision. It is null until isWrap first computes it.
   */
  private Boolean _shouldWrap;

  public CellWidgetConfig getFooterCell() {
    return _footerCell.get();
  }

  /* package */ boolean hasFooterSum() {
    return getFooterSumValue() != null;
  }

  public String getPrintWidth() {
    return _printWidth;
  }

  public String getFooterSumValue() {
    return _footerSumValue;
  }

  public int getColspan() {
    return _colspan;
  }

  public boolean isUnique() {
    return _unique;
  }

  private boolean getShouldWrap() {
    // A null or TRUE wrap type wraps, and FALSE does not. DEFAULT defers to the value's format
    // type, falling back to the default format when there is no value config or no format type.
    // Any other wrap type throws IllegalArgumentException.
    if( _wrap != null && _wrap != WrapType.TRUE ) {
      if( _wrap == WrapType.FALSE ) {
        return false;
      }
      else if( _wrap == WrapType.DEFAULT ) {
        FormatType formatType = null;
        ValueWidgetConfig valueWidgetConfig = getValueWidgetConfig();
        if( valueWidgetConfig != null ) {
          formatType = getValueWidgetConfig().getFormatType();
        }

        if( formatType == null ) {
          formatType = FormatType.getDefaultFormat();
        }

        return formatType.shouldWrap();
      }
      else {
        throw new IllegalArgumentException( "Unable to determine whether we should wrap; unknown wrap type: " + _wrap );
      }
    }
    return true;
  }

  public boolean isWrap() {
    // The decision is computed on the first call and reused afterwards.
    if( _shouldWrap == null ){
      _shouldWrap = getShouldWrap();
    }
    return _shouldWrap;
  }

  public boolean isBold() {
    return _bold;
  }

  public IMethodHandle getRequired() {
    return _required;
  }

  public ImplicitCellType getImplicitCellType() {
    return _implicitCellType;
  }

  public boolean isGrow() {
    return _grow;
  }

  public boolean isEndOfCellNav() {
    return _endOfCellNav;
  }

  public String getGuid() {
    return _guid;
  }

  private CellWidgetConfig findReferencedCell( String guid ) {
    return findReferencedCell( getRoot(), guid );
  }

  public static CellWidgetConfig findReferencedCell( PCFElementConfig root, final String guid ) {
    // A null GUID returns null without searching. Only a non-null GUID can trigger the exception
    // below.
    if( guid == null ) {
      return null;
    }
    // Returns the first CellWidgetConfig descendant of root whose GUID equals the given one.
    CellWidgetConfig result = (CellWidgetConfig)PCFElementConfigFindUtil.findDescendent( root, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch( PCFElementConfig pcfElementConfig ) {
        return pcfElementConfig instanceof CellWidgetConfig && guid.equals( ((CellWidgetConfig)pcfElementConfig).getGuid() );
      }
    } );

    // A GUID that names no cell under root is treated as a configuration error rather than
    // returning null.
    if( result == null ) {
      throw new IllegalStateException( "Couldn't find any cell with GUID " + guid );
    }
    return result;
  }

  @Override
  public Optional<String> getWidth() {
    // A grow column reports no width even if _width is set. Its minimum and maximum widths are
    // still reported.
    if( isGrow() ) {
      // "grow" columns have no fixed width
      return Optional.empty();
    }
    return Optional.ofNullable( _width );
  }

  @Override
  public Optional<String> getMinWidth() {
    return Optional.ofNullable( _minWidth );
  }

  @Override
  public Optional<String> getMaxWidth() {
    return Optional.ofNullable( _maxWidth );
  }

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable( _height );
  }

  @Override
  public Optional<String> getMinHeight() {
    return Optional.ofNullable( _minHeight );
  }

  @Override
  public Optional<String> getMaxHeight() {
    return Optional.ofNullable( _maxHeight );
  }
}
