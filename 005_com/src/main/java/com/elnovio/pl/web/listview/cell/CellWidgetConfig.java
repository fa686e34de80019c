/*
 * Holds the configured properties of a list-view cell: sizing, print width, colspan, uniqueness,
 * styling flags and an optional implicit cell type. Header and footer cells are linked by GUID
 * strings. They are resolved lazily by searching the whole config tree from its root for a
 * CellWidgetConfig with the matching GUID, and each result is held in a LocklessLazyVar. Sizing
 * getters wrap the raw strings in Optional, and width is suppressed when grow is set.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;

import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

public class CellWidgetConfig extends ValueWrapperWidgetConfig implements IWidthSizing, IHeightSizing
{
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;

  /**
   * hasFooterSum is true whenever this is non-null, even if the string is empty.
   */
  private String _footerSumValue;
  private boolean _hasColumnFilter;
  /**
   * Kept as a string; CellWidget parses it with Double.parseDouble when deciding printability.
   */
  protected String _printWidth;
  private boolean _grow;
  /**
   * CellWidget.getColSpan treats values at or below 1 as 1.
   */
  private int _colspan;
  private boolean _unique;
  private IMethodHandle _required;
  private boolean _bold;
  private boolean _wrap;

  private boolean _hasCheckBox;
  private boolean _endOfCellNav;

  private String _guid;

  private String _headerCellGuid;

  private String _footerCellGuid;

  /**
   * Null for ordinary cells; CellWidget.isImplicit tests it against null.
   */
  private ImplicitCellType _implicitCellType;

  private static final String HEADER_CELL_SUFFIX = "Header";
  private static final String FILTER_CELL_SUFFIX = "Filter";
  static final String FOOTER_CELL_SUFFIX = "Footer";

  public enum ImplicitCellType
  {
    PICK,
    CB,
    LDV
  }




  /**
   * Not serialized. It is computed from _headerCellGuid on the first get: a null GUID yields null,
   * and an unmatched GUID throws on that first access.
   */
  private transient LocklessLazyVar<CellWidgetConfig> _headerCell = new LocklessLazyVar<CellWidgetConfig>()
  {
    @Override
    protected CellWidgetConfig init()
    {
      return findReferencedCell( _headerCellGuid );
    }
  };

  public CellWidgetConfig getHeaderCell()
  {
    return _headerCell.get();
  }

  /**
   * Same lazy lookup for the footer cell, using _footerCellGuid.
   */
  private transient LocklessLazyVar<CellWidgetConfig> _footerCell = new LocklessLazyVar<CellWidgetConfig>()
  {
    @Override
    protected CellWidgetConfig init()
    {
      return findReferencedCell( _footerCellGuid );
    }
  };

  public CellWidgetConfig getFooterCell()
  {
    return _footerCell.get();
  }

  boolean hasFooterSum(){
    return getFooterSumValue() != null;
  }

  public String getPrintWidth()
  {
    return _printWidth;
  }

  public String getFooterSumValue()
  {
    return _footerSumValue;
  }

  public int getColspan()
  {
    return _colspan;
  }

  public boolean isUnique()
  {
    return _unique;
  }

  public boolean isWrap()
  {
    return _wrap;
  }

  public boolean isBold()
  {
    return _bold;
  }

  public IMethodHandle getRequired()
  {
    return _required;
  }

  public boolean isHasCheckBox()
  {
    return _hasCheckBox;
  }

  public ImplicitCellType getImplicitCellType()
  {
    return _implicitCellType;
  }

  public boolean isHasColumnFilter()
  {
    return _hasColumnFilter;
  }

  public boolean isGrow()
  {
    return _grow;
  }

  public boolean isEndOfCellNav()
  {
    return _endOfCellNav;
  }

  @Override
  public WidgetAlignment getAlign() {
    return super.getAlign();
  }

  public String getGuid()
  {
    return _guid;
  }

  private CellWidgetConfig findReferencedCell( String guid )
  {
    // Searches from the root of this config's tree, so a referenced cell can be anywhere in the
    // tree, not only under this cell.
    return findReferencedCell( getRoot(), guid );
  }

  /**
   * Utility method to get a referenced cell configs using its globally unique id
   *
   * @return The CellWidgetConfig associated with the given guid
   */
  public static CellWidgetConfig findReferencedCell( PCFElementConfig root, final String guid )
  {
    // A null GUID means no reference and returns null instead of throwing.
    if( guid == null )
    {
      return null;
    }
    CellWidgetConfig result = (CellWidgetConfig) PCFElementConfigFindUtil.findDescendent( root, new PCFElementConfigFindCriteria()
    {
      @Override
      public boolean isMatch( PCFElementConfig pcfElementConfig )
      {
        return (pcfElementConfig instanceof CellWidgetConfig) &&
            guid.equals( ((CellWidgetConfig) pcfElementConfig).getGuid() );
      }
    } );

    // A non-null GUID with no matching cell throws IllegalStateException, and the message names
    // the GUID.
    if( result == null )
    {
      throw new IllegalStateException( "Couldn't find any cell with GUID " + guid );
    }
    return result;
  }

  @Override
  public Optional<String> getWidth()
  {
    // A growing cell reports no fixed width, so grow set with a width of "100px" yields empty. Min
    // and max width are still returned.
    if( isGrow() )
    {
      return Optional.empty();
    }
    else
    {
      return Optional.ofNullable( _width );
    }
  }

  @Override
  public Optional<String> getMinWidth()
  {
    return Optional.ofNullable( _minWidth );
  }

  @Override
  public Optional<String> getMaxWidth()
  {
    return Optional.ofNullable( _maxWidth );
  }

  @Override
  public Optional<String> getHeight()
  {
    return Optional.ofNullable( _height );
  }

  @Override
  public Optional<String> getMinHeight()
  {
    return Optional.ofNullable( _minHeight );
  }

  @Override
  public Optional<String> getMaxHeight()
  {
    return Optional.ofNullable( _maxHeight );
  }
}
