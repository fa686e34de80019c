/*
 * Gathers a title, a layout type and child panels, then in build picks the HtmlPanelSet subclass
 * that matches the type: vertical, horizontal or tabbed. Vertical is used when no type was set.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML Panel Set Builder
 */
public class HtmlPanelSetBuilder implements HtmlPrintableChunkBuilder<HtmlPanelSet> {

  public enum Type {

    horizontal, // panels are laid out side by side

    vertical,   // panels are laid down on canvas in sequence

    tabbed      // panels are laid out as tabs
  }

  private static final Type DEFAULT_TYPE = Type.vertical;
  private String _title;
  private Type _type;
  private final List<HtmlPanel> _panels = new ArrayList<>();

  public HtmlPanelSetBuilder withType(Type type) {
    HtmlChunkUtil.validateAttributeIsNull(_type, "Panel type");
    _type = type;
    return this;
  }

  public HtmlPanelSetBuilder addPanel(HtmlPanel panel) {
    // Null panels are dropped without error, so a builder given only nulls reaches build with an
    // empty list.
    if (panel != null) {
      _panels.add(panel);
    }
    return this;
  }

  public HtmlPanelSetBuilder withTitle(String title) {
    HtmlChunkUtil.validateAttributeIsNull(_title, "Title");
    _title = title;
    return this;
  }

  @Override
  public HtmlPanelSet build() {
    if (_type == null) {
      // The default is stored in _type, so the builder keeps vertical as its type after build.
      _type = DEFAULT_TYPE;
    }
    switch (_type) {
      case vertical:
        return new VerticalHtmlPanelSet(_title, _panels);
      case horizontal:
        return new HorizontalHtmlPanelSet(_title, _panels);
      case tabbed:
        return new TabbedHtmlPanelSet(_title, _panels);
      // Reached only for an enum constant not handled above; all three current constants are
      // handled.
      default:
        throw new IllegalStateException("Unknown panel set type: " + _type.toString());
    }
  }
}
