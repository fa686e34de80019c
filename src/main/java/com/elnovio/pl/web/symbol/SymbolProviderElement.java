/*
 * Base element for elements that supply symbols. It reaches its screen through its location,
 * attaches shared sections as children, and reduces mode values to strings. Section mode strings
 * can hold several modes separated by '|'.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import gw.entity.TypeKey;

import org.apache.commons.lang.StringUtils;

public abstract class SymbolProviderElement<T extends PCFElementConfig> extends PCFElement<T> {

  protected SymbolProviderElement(T config) {
    super(config);
  }

  /**
   * Returns null when the element has no location.
   */
  public ScreenWidget getScreen() {
    Location topLocation = getLocation();
    return topLocation == null
            ? null
            : topLocation.getScreen();
  }

  /**
   * Builds the shared section from the constructor expression, adds it as a child of this element
   * and then calls postCreate on it. Returns null when the expression is null or empty, or when no
   * section is produced.
   */
  public SectionWidget includeSection(PCFSharedSectionConstructorExpression sectionId, IMethodHandle mode) {
    SectionWidget sectionWidget = null;
    if (sectionId != null && !sectionId.isEmpty()) {
      // The mode handle is invoked against this element only when a handle is given; otherwise a
      // null mode is passed.
      sectionWidget = sectionId.getSharedSection(mode == null ? null : mode.invoke(this));
      if (sectionWidget != null) {
        add(sectionWidget);
        sectionWidget.postCreate();
      }
    }
    return sectionWidget;
  }

  public String getPrimaryMode(SectionWidget sectionWidget) {
    String primaryMode = null;
    if (sectionWidget.getMode() != null) {
      // For example, "view|edit" gives "view". An empty mode string splits into no elements, so
      // the result stays null.
      String[] modes = StringUtils.split(sectionWidget.getMode(), '|');
      if (modes.length > 0) {
        primaryMode = modes[0];
      }
    }
    return primaryMode;
  }

  String buildModeAsString(Object mode) {
    final String modeAsString;
    if( mode == null ) {
      modeAsString = null;
    } else if( mode instanceof TypeKey ) {
      modeAsString = ((TypeKey) mode).getCode();
    } else {
      modeAsString = mode.toString();
    }
    return modeAsString;
  }
}
