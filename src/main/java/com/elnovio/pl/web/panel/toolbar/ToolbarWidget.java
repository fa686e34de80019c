package com.elnovio.pl.web.panel.toolbar;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

public class ToolbarWidget<T extends ToolbarWidgetConfig> extends Widget<T> {
  /** The other toolbars that are reflecting this toolbar. The toolbars are not rendered but button widgets in those
   * toolbars are rendered instead. */
  private List<ToolbarWidget<?>> _mirroredToolbars = Lists.newArrayList();
  /** Whether this toolbar will render itself. True if there are no toolbars to reflect  */
  private boolean _isRenderingSelf = true;

  public ToolbarWidget(T config)
  {
    super(config);
  }

  @Override
  protected void onLeave() {
    super.onLeave();

    // Mirroring is reset on leave, so every entry rebuilds it from scratch.
    _isRenderingSelf = true;
    _mirroredToolbars.clear();
  }

  public void mirror( ToolbarWidget<?> otherToolbar ) {
    _mirroredToolbars.add( otherToolbar );
    // The mirrored toolbar stops rendering itself, and this toolbar's renderer outputs its
    // children instead.
    otherToolbar._isRenderingSelf = false;
  }

  public List<ToolbarWidget<?>> getMirroredToolbars() {
    return _mirroredToolbars;
  }

  /** Whether this toolbar will render itself. True if there are no toolbars to reflect */
  boolean isRenderingSelf()
  {
    return _isRenderingSelf;
  }

  public boolean isAllowTitlePlacement(){
    return getConfig().isAllowTitlePlacement();
  }
}
