/*
 * Default ICustomWidgetProvider that contributes nothing: each of the three getters returns an
 * empty immutable list. The public category-name constants are not referenced within this class.
 */
package com.elnovio.pl.web.customwidget;

import gw.util.Pair;
import gw.xml.parser2.PLXMLNode;

import java.util.Collections;
import java.util.List;

public class CustomWidgetProviderAdapter implements ICustomWidgetProvider {
  public static final String WIZARDS = "WIZARDS";
  public static final String COMMON_APP_INPUTS = "COMMON_APP_INPUTS";
  public static final String COMMON_APP_CELLS = "COMMON_APP_CELLS";

  public List<Pair<Class<? extends PLXMLNode>, String>> getCustomWidgets() {
    return Collections.emptyList();
  }

  public List<Pair<Class<? extends PLXMLNode>, List<String>>> getCategoriesForRoots() {
    return Collections.emptyList();
  }

  public List<Pair<Class<? extends PLXMLNode>, String>> getManagers() {
    return Collections.emptyList();
  }
}
