/*
 * Flattens a widget hierarchy into a depth-annotated list of WidgetInfo records, walking a
 * location or root widget depth first. FilterOptions decides which elements produce a record and
 * whether top-level variables are captured. Elements that fail the filters are skipped, but their
 * children are still visited at the same depth. getWidgetTrees returns two such lists: one for the
 * navigator's top location and one for the active worksheet.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.Widget;

import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.ClassUtil;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * Obtains a structural view of widgets as a list of WidgetInfos from a
 * given Location. This structure may include "cycles" where a location is
 * included once for each time it contributes to the widget structure of the
 * page (for example, if it is checked out both in a Modal and the top level
 * workspace, it will be included twice.)
 */
public class WidgetInfoTreeBuilder {
  /**
   * Pairs a variable flag with a list of element predicates and is created only through its three
   * factory methods.
   */
  public static class FilterOptions {

    /**
     * An element has an id only when the id is neither null nor empty.
     */
    private static Predicate<PCFElement> HAS_ID = e -> !Strings.isNullOrEmpty(e.getId());
    /**
     * Matches an element whose file name is its id plus ".pcf", for example id Foo declared in
     * Foo.pcf.
     */
    private static Predicate<PCFElement> FILES_ONLY = e -> HAS_ID.test(e) && e.getFileAndLineNumber().getFileName().equals(e.getId() + ".pcf");
    private static Predicate<PCFElement> IS_SECTION_OR_LOCATION = e -> e instanceof SectionWidget || e instanceof Location;

    private boolean _includeVariables;
    private List<Predicate<PCFElement>> _filters;

    public static FilterOptions filesAndVarsOnly() {
      return new FilterOptions(true, ImmutableList.of(FILES_ONLY));
    }

    public static FilterOptions allWidgetsNoVars() {
      return new FilterOptions(false);
    }

    public static FilterOptions locationsOrSectionsWithIdsOnly() {
      return new FilterOptions(false, ImmutableList.of(HAS_ID, IS_SECTION_OR_LOCATION));
    }

    private FilterOptions(boolean includeVariables) {
      this(includeVariables, ImmutableList.of());
    }

    private FilterOptions(boolean includeVariables, List<Predicate<PCFElement>> filters) {
      _includeVariables = includeVariables;
      _filters = filters;
    }

    /**
     * Every predicate must pass; with an empty list, as in allWidgetsNoVars, every element is
     * included.
     */
    public boolean shouldInclude(PCFElement element) {
      return _filters.stream().allMatch(p -> p.test(element));
    }
  }


  public static List<WidgetInfo> forLocation(Location location, FilterOptions filterOptions) {
    return describeFileStructure(location, 0, filterOptions);
  }

  public static List<WidgetInfo> forRootWidget(Widget rootWidget, FilterOptions filterOptions) {
    return describeFileStructure(rootWidget, 0, filterOptions);
  }

  /**
   * Holds the top-location tree first and the active-worksheet tree second; a null location yields
   * an empty list.
   */
  public static List<List<WidgetInfo>> getWidgetTrees(Navigator navigator, FilterOptions filterOptions) {
    List<List<WidgetInfo>> widgetTrees = Lists.newLinkedList();
    widgetTrees.add(WidgetInfoTreeBuilder.forLocation(navigator.getTopLocation(), filterOptions));
    widgetTrees.add(WidgetInfoTreeBuilder.forLocation(navigator.getWorkspace().getActiveWorksheet(), filterOptions));
    return widgetTrees;
  }

  private static List<WidgetInfo> describeFileStructure(PCFElement<?> elem, int depth, FilterOptions filterOptions) {
    if (elem == null) {
      return ImmutableList.of();
    }

    ImmutableList.Builder<WidgetInfo> widgetInfos = ImmutableList.builder();

    // Depth only grows for included elements, so the children of an excluded element take the
    // depth it would have had, and no gaps appear.
    if (filterOptions.shouldInclude(elem)) {
      PCFElementConfig config = elem.getConfig();
      WidgetInfoBuilder builder = new WidgetInfoBuilder()
          .withDepth(depth)
          .withType(StringUtils.chomp(ClassUtil.getNameNoPackage(elem.getClass()), "Widget"))
          .withId(elem.getId())
          .withFile(elem.getFileAndLineNumber().getFileName())
          .withLineNumber(elem.getFileAndLineNumber().getLineNumber())
          .withMode(config.getModeString())
          .withRoot(config == config.getRoot())
          .withRenderId(elem instanceof Widget ? ((Widget) elem).getRenderId() : "");

      // getLabel may throw when the label depends on render state. The marker text replaces it, so
      // one failing label does not abort the whole walk.
      String label = "";
      if (elem instanceof Widget) {
        try {
          label = ((Widget) elem).getLabel();
        } catch (Exception e) {
          label = "!! Dependent on Render !!";
        }
      }
      builder.withLabel(label);

      // Variables are listed only for top-level elements and only when the options ask for them;
      // each value is turned into text by toString below.
      if (filterOptions._includeVariables && elem instanceof TopLevelPCFClassInfoProvider) {
        ((TopLevelPCFClassInfoProvider) elem).getVariables()
            .stream()
            .forEach(variableElement ->
                builder.withVariable(new WidgetInfo.Variable(
                    variableElement.getName(),
                    variableElement.getType().getRelativeName(),
                    toString(variableElement.getValue()))));
      }
      widgetInfos.add(builder.build());
      depth++;
    }

    // Copied because depth is changed above, and the lambda needs an effectively final local.
    int finalDepth = depth;
    elem.childrenOfType(Widget.class)
        .map(child -> describeFileStructure(child, finalDepth, filterOptions))
        .forEach(widgetInfos::addAll);

    return widgetInfos.build();
  }

  /**
   * Turns a variable value into short text: classes as names without package, throwables as
   * "ERROR: " plus message, expressions and method handles as their source text, query results as
   * a placeholder, arrays recursively, and null as "null".
   */
  private static String toString(Object value) {
    if (value instanceof Class) {
      return ClassUtil.getNameNoPackage((Class) value);
    } else if (value instanceof Throwable) {
      Throwable t = (Throwable) value;
      return "ERROR: " + t.getMessage();
    } else if (value instanceof GosuExpression) {
      GosuExpression expr = (GosuExpression) value;
      return expr.getExpressionString();
    } else if (value instanceof IMethodHandle) {
      IMethodHandle handler = (IMethodHandle) value;
      return handler.getCodeString();
    } else if (value instanceof IQueryBeanResult) {
      return "[Query]";
    } else if (value instanceof Object[]) {
      // Elements are converted recursively, so an array of String.class and null becomes
      // [String,null].
      return Stream.of((Object[]) value).map(WidgetInfoTreeBuilder::toString).collect(Collectors.joining(",", "[", "]"));
    } else if (value != null) {
      return value.toString();
    }

    return "null";

  }

}
