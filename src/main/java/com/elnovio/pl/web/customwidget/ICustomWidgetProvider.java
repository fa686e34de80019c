package com.elnovio.pl.web.customwidget;

import gw.util.Pair;
import gw.xml.parser2.PLXMLNode;

import java.util.List;

/**
 * Contributes custom page-config widgets: each widget node class with its category, the
 * categories allowed under each root node class, and the manager of each widget node class.
 */
public interface ICustomWidgetProvider {

  List<Pair<Class<? extends PLXMLNode>, String>> getCustomWidgets();

  List<Pair<Class<? extends PLXMLNode>, List<String>>> getCategoriesForRoots();

  List<Pair<Class<? extends PLXMLNode>, String>> getManagers();
}
