package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;

import java.util.Optional;

/**
 * Widget description:<br>
 * Instances of the MenuTree widget represent a tree of MenuTreeNodes.<br>
 * They are only allowed in the west panel, and they are the only widgets allowed in the west panel besides a MenuImage.
 * The primary way to add MenuTreeNodes to a MenuTree is through a foreach loop.<br>
 * MenuItems are not allowed in MenuTree, but rather MenuTreeNodes.<br>
 * MenuTreeNodes represent nodes in the tree, with which you can navigate around the application,
 * and set up their tree hierarchy based on how you define them.<br>
 * Any widget can be placed in MenuTree, but for styling reasons, only MenuTreeNodes make sense.<br>
 */
public class MenuTreeWidgetConfig
  extends SectionWidgetConfig
  implements IWidthSizing, IHeightSizing
{
  /**
   * Sizing values are kept as the raw configured strings and are neither parsed nor checked
   * against each other. Each getter returns an empty Optional when the value is unset, never null,
   * so min, max and plain sizes can each be absent independently.
   */
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;

  public Optional<String> getWidth() {
    return Optional.ofNullable(_width);
  }

  public Optional<String> getMinWidth() {
    return Optional.ofNullable(_minWidth);
  }

  public Optional<String> getMaxWidth() {
    return Optional.ofNullable(_maxWidth);
  }

  public Optional<String> getHeight() {
    return Optional.ofNullable(_height);
  }

  public Optional<String> getMinHeight() {
    return Optional.ofNullable(_minHeight);
  }

  public Optional<String> getMaxHeight() {
    return Optional.ofNullable(_maxHeight);
  }
}
