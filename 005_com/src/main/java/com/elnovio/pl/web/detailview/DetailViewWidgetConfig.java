/*
 * Configuration for a detail view. It holds width and height bounds, a column divider flag and a
 * highlight expression, and it marks search criteria entry detail views as possibly editable. Each
 * sizing getter wraps its stored string in an Optional that is empty when the field is null.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.panel.PanelContainerConfig;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;

import java.util.Optional;

public class DetailViewWidgetConfig extends AbstractPanelDefWidgetConfig implements IWidthSizing, IHeightSizing {
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;

  public static final String ID_SUFFIX = "DV";

  private boolean _columnDivider;
  private IMethodHandle _highlighted;

  /**
   * {@inheritDoc}
   *
   * <p>
   * Override: search criteria DVs could always be editable.
   */
  @Override
  public boolean couldBeEditable() {
    // The search check runs first, so the inherited couldBeEditable is consulted only when the DV
    // is not inside a search panel.
    return isSearchCriteriaEntryDV() || super.couldBeEditable();
  }

  private boolean isSearchCriteriaEntryDV() {
    // Performs the same check as DetailViewWidget, but on the config tree: the nearest ancestor
    // config that is not a PanelContainerConfig decides. For example, DV config, then
    // PanelContainerConfig, then SearchPanelWidgetConfig gives true, while a DV directly under
    // another section config gives false here.
    PCFElementConfig enclosingWidgetSkippingPanelContainer = PCFElementConfigFindUtil.findAncestor(this,
        new PCFElementConfigFindCriteria() {
          @Override
          public boolean isMatch(PCFElementConfig pcfElement) {
            return !(pcfElement instanceof PanelContainerConfig);
          }
        }
    );
    return enclosingWidgetSkippingPanelContainer instanceof SearchPanelWidgetConfig;
  }

  public boolean hasColumnDivider() {
    return _columnDivider;
  }

  public IMethodHandle getHighlighted() {
    return _highlighted;
  }

  @Override
  public Optional<String> getWidth() {
    return Optional.ofNullable(_width);
  }

  @Override
  public Optional<String> getMinWidth() {
    return Optional.ofNullable(_minWidth);
  }

  @Override
  public Optional<String> getMaxWidth() {
    return Optional.ofNullable(_maxWidth);
  }

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable(_height);
  }

  @Override
  public Optional<String> getMinHeight() {
    return Optional.ofNullable(_minHeight);
  }

  @Override
  public Optional<String> getMaxHeight() {
    return Optional.ofNullable(_maxHeight);
  }
}
