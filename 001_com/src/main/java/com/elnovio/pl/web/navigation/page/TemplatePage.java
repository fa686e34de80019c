package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TemplateWidget;

/**
 * This class is a subclass of Location for use in *TemplatePage elements, which render a {@link
 * com.elnovio.pl.web.widget.TemplateWidget} child instead of a Screen.  A TemplatePage has a ScreenWidget,
 * but the screen is only present so that templates can access it.  The screen is never displayed, nor
 * does it take part in calculation of the page title.
 */
public class TemplatePage extends Location {

  private ScreenWidget _screen;


  /**
   * The screen's config always reports invisible, so this widget exists only for template access.
   */
  public TemplatePage(TemplatePageConfig compiledElement) {
    super(compiledElement);
    _screen = new ScreenWidget(compiledElement.getScreenConfig());
  }

  /**
   * The content type is set before the widget writes, since a servlet response ignores it once
   * output is committed.
   */
  @Override
  public void render(RenderContext cxt) {
    setContentType();
    TemplateWidget widget = getTemplateWidget();
    // Logged with the page id, then the render fails instead of producing an empty body.
    if (widget == null) {
      PLLoggerCategory.UI.error("TemplatePage has no template widget: " + this.getId());
      throw new IllegalStateException("Missing template widget on template page (should be prevented by pcf.xsd)");
    }
    widget.render(cxt);
  }

  @Override
  public String getTitle() {
    // TemplatePages don't support a title
    throw new UnsupportedOperationException();
  }

  @Override
  public ScreenWidget getScreen() {
    return _screen;
  }

  private void setContentType() {
    // The constructor only accepts a TemplatePageConfig, which this cast relies on.
    TemplatePageConfig config = (TemplatePageConfig) getCompiledElement();
    PLDependencies.getWebController().getResponse().setContentType(config.getContentType());
  }

  private TemplateWidget getTemplateWidget() {
    return getChild(TemplateWidget.class);
  }
}
