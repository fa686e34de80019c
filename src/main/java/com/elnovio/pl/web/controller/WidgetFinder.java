package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.Widget;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public interface WidgetFinder {

  default <T extends Widget> Optional<T> getWidgetFromTopThenWorksheet(String renderId, Navigator navigator, Class<T> targetType) {
    return getWidgetFromTopThenWorksheet(renderId, navigator, targetType, x -> true);
  }
  /**
   * Fetch a widget based on the render ID. Two separate searches are done:<ol>
   *   <li>Look in the Location at the navigator's top and return the first match</li>
   *   <li>If not found, look in the navigator's active worksheet</li>
   * </ol><p>
   * @param renderId The render Id of the Widget to return
   * @return The widget found on the location, or an empty Optional if not found
   */
  default <T extends Widget> Optional<T> getWidgetFromTopThenWorksheet(String renderId, Navigator navigator, Class<T> targetType, Predicate<T> predicate) {
    // The top location is searched first and must not be null, because the search calls
    // descendantsOfType on it.
    Location topLocation = navigator.getTopLocation();
    Optional<T> ajaxWidget = getWidgetByRenderId(topLocation, renderId, targetType, predicate);

    if (!ajaxWidget.isPresent()) {
      Location worksheet = navigator.getWorkspace().getActiveWorksheet();
      // With no active worksheet, the result stays empty.
      if (worksheet != null) {
        ajaxWidget = getWidgetByRenderId(worksheet, renderId, targetType, predicate);
      }
    }
    return ajaxWidget;
  }

  default <T extends Widget> Optional<T> getWidgetByRenderId(Location<?> location, String renderId, Class<T> targetType, Predicate<T> predicate) {
    // The predicate runs only on widgets that already match the type and render ID, and the first
    // one in traversal order is returned.
    return location
      .descendantsOfType( targetType )
      .filter(widget -> widget.getRenderId().equals(renderId) )
      .filter(predicate)
      .findFirst();
  }

  default <T extends Widget> List<T> getWidgetsByRenderIds(Location<?> location, List<String> renderIds, Class<T> targetType) {
    // A null or empty list gives an empty list. Duplicate IDs in renderIds do not duplicate the
    // widgets returned.
    if (renderIds != null && renderIds.size() > 0) {
      return location.descendantsOfType( targetType ).filter( widget -> renderIds.contains( widget.getRenderId() ) ).collect( Collectors.toList() );
    } else {
      return Collections.emptyList();
    }
  }

}
