/*
 * Configuration for a detail view. It exposes optional width and height bounds as Optionals that
 * are empty for null fields, along with a column-divider flag and a highlighted expression. Its
 * editability follows the runtime widget's search-panel rule, applied to configurations.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.layout.StyleablePanelWidgetConfig;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.panel.SkipWhenIdentifyingMeaningfulParent;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;

import java.util.Optional;

public class DetailViewWidgetConfig extends StyleablePanelWidgetConfig implements IWidthSizing, IHeightSizing
{
  private String _width;

  private String _minWidth;

  private String _maxWidth;

  private String _height;

  private String _minHeight;

  private String _maxHeight;

  public static final String ID_SUFFIX = "DV";

  private boolean _columnDivider;
  private IMethodHandle _highlighted;

  @Override
  public boolean couldBeEditable() {
    // A config inside a search panel can be editable even when the base rule says no, in line with
    // the runtime widget's getEditableValue.
    return isSearchCriteriaEntryDV() || super.couldBeEditable();
  }

  private boolean isSearchCriteriaEntryDV() {
    // Same ancestor walk as on the widget, but over configs: ancestors marked
    // SkipWhenIdentifyingMeaningfulParent are skipped, and the first remaining one is tested for
    // SearchPanelWidgetConfig.
    PCFElementConfig enclosingWidgetSkippingPanelContainer = PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch(PCFElementConfig pcfElement) {
        return !(pcfElement instanceof SkipWhenIdentifyingMeaningfulParent);
      }
    });

    return enclosingWidgetSkippingPanelContainer instanceof SearchPanelWidgetConfig;
  }

  public IMethodHandle getHighlighted()
  {
    return _highlighted;
  }

  public boolean hasColumnDivider()
  {
    return _columnDivider;
  }

  @Override
  public Optional<String> getWidth()
  {
    // Sizes stay as raw strings here, and no parsing or unit handling is done.
    return Optional.ofNullable( _width );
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
