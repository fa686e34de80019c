/*
 * Renders the unsaved-work tab bar entry as an icon-only top-level menu item with no label, a
 * translated tooltip and a click that toggles a submenu shown below it. The constructor reads the
 * unsaved-work groups once. For each group, renderChildren emits a header part followed by one
 * part per unsaved location. Each row id is built from the widget's render id plus group and
 * location indexes. Header and location rows share a base class that puts the ids into the
 * template model and URL-encodes destination cache keys so the client can post them back.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.adaptor.render.RenderUtil;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.i18n.DateTimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TabBarUnsavedWorkWidgetRenderer<T extends TabBarUnsavedWorkWidget<?>>
    extends MenuItemWidgetRenderer<T> {

  private final List<TabBarUnsavedWorkWidget.Group> _unsavedWorkGroups;

  public TabBarUnsavedWorkWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
    // Groups are read here once and reused by hasChildren and renderChildren rather than fetched
    // again from the navigator.
    _unsavedWorkGroups = widget.getUnsavedWorkGroups(PLDependencies.getNavigator());
  }

  @Override
  protected boolean allowsLabel() {
    return false;
  }

  @Override
  protected boolean renderSubMenuBelowParent(){
    return true;
  }

  @Override
  protected boolean isTopLevelMenu() {
    return true;
  }

  @Override
  protected Optional<MenuItems.MenuGroup> getMenuGroup() {
    return Optional.of(MenuItems.MenuGroup.TabBar);
  }
  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    // Adds the TabBar group attribute on top of the parent's attributes, matching what
    // getMenuGroup returns.
    super.buildExtraElementAttributes(attrBuilder);
    MenuItems.MenuGroup.TabBar.addAttribute(attrBuilder);
  }

  @Override
  protected Optional<String> getClickAction(){
    return Optional.of("toggleSubMenu");
  }

  @Override
  protected boolean hasChildren() {
    // With no unsaved groups the item still renders, because shouldRenderThisItem is always true,
    // but it reports no children.
    return !_unsavedWorkGroups.isEmpty();
  }

  @Override
  protected boolean shouldRenderThisItem() {
    return true;
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.empty();
  }

  @Override
  protected Optional<String> getToolTip() {
    return Optional.of(DisplayKey.get("Java.UnsavedWork"));
  }

  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> parts = new ArrayList<>();
    // Indexes are zero-based and counted separately per level. For widget id W, the second group's
    // header gets W + separator + 1, and that group's third location gets W + separator + 1 +
    // separator + 2, so every row id is unique within the widget.
    int groupIndexCounter = 0;
    for (TabBarUnsavedWorkWidget.Group group: _unsavedWorkGroups) {
      // The counter values are copied into effectively final locals so the lambdas can capture
      // them, while the counters themselves change on each pass.
      int groupIndex = groupIndexCounter++;
      int locationIndexCounter = 0;
      parts.add(getContext().renderUsingRenderer(
          c -> new GroupHeaderRenderer(c, getRenderId(), group, groupIndex)));
      for (Location location: group.getUnsavedLocations()) {
        int locationIndex = locationIndexCounter++;
        parts.add(getContext().renderUsingRenderer(
            c -> new UnsavedLocationRenderer(c, getRenderId(), location, groupIndex, locationIndex)));
      }
    }
    return parts;
  }

  private static abstract class UnsavedWorkItemRenderer implements Renderer, TemplateRendererMixin {
    private final RenderContext _renderContext;
    private final String _widgetId;
    private final String _itemId;

    protected UnsavedWorkItemRenderer(RenderContext renderContext, String widgetId, String itemId) {
      _renderContext = renderContext;
      _widgetId = widgetId;
      _itemId = itemId;
    }

    @Override
    public String getRenderId() {
      return _itemId;
    }

    @Override
    public RenderContext getContext() {
      return _renderContext;
    }

    final protected HtmlPart renderUnsavedWorkItem(HtmlTemplate.Model model) {
      // The id and widget id are put last, so they overwrite any same-named keys a subclass
      // already placed in the model.
      model.put("id", _itemId);
      model.put("widgetId", _widgetId);
      return HtmlPart.createFromTemplateModel(_itemId, model);
    }

    final protected String encodeKey(Destination destination) {
      // The cache key is URL-encoded as UTF-8, and the update handler decodes the posted value
      // with URLDecoder in UTF-8, so the two sides must stay symmetric.
      return RenderUtil.urlEncodeUTF8(destination.getCacheKey());
    }
  }

  private static class GroupHeaderRenderer extends UnsavedWorkItemRenderer {
    private final TabBarUnsavedWorkWidget.Group _header;

    private GroupHeaderRenderer(RenderContext renderContext, String widgetId, TabBarUnsavedWorkWidget.Group header, int groupIndex) {
      super(renderContext, widgetId, widgetId + Widget.ID_SEPARATOR + groupIndex);
      _header = header;
    }

    @Override
    public HtmlPart render() {
      Destination destination = _header.getDestination();
      // A group without a destination renders as empty, but its index is still consumed, so the
      // ids of later groups do not shift.
      if (destination == null) {
        return HtmlPart.EMPTY;
      }
      HtmlTemplate.Model model = getTemplateModel("unsavedwork/GroupHeaderItem");
      model.put("title", destination.getTitle());
      model.put("time", formattedTime());
      model.put("destination", encodeKey(destination));
      return renderUnsavedWorkItem(model);
    }

    private String formattedTime() {
      // A null timestamp puts a null time into the model instead of a formatted string.
      if (_header.getTimestamp() == null){
        return null;
      }
      return DateFormatUtil.getOutputDateFormat(null, DateTimeFormat.SHORT).format(_header.getTimestamp());
    }
  }

  private static class UnsavedLocationRenderer extends UnsavedWorkItemRenderer {
    private final Location _location;
    private final Navigator _navigator;

    private UnsavedLocationRenderer(RenderContext renderContext, String widgetId, Location location, int groupIndex, int locationIndex) {
      super(renderContext, widgetId, widgetId + Widget.ID_SEPARATOR + groupIndex + Widget.ID_SEPARATOR + locationIndex );
      _location = location;
      _navigator = PLDependencies.getNavigator();
    }

    @Override
    public HtmlPart render() {
      // A location already on screen uses the inactive template, which receives only a title and
      // no destination or discard data.
      if (currentlyShowingLocation()) {
        return renderInactive();
      } else {
        return renderActive();
      }
    }

    private boolean currentlyShowingLocation() {
      // The location counts as shown when it is the very same object as the workspace's base
      // active worksheet (a reference comparison), or when the main frame contains it.
      return _navigator.getWorkspace().getBaseActiveWorksheet() == _location ||
          _navigator.getFrame(FrameId.MAIN).containsLocation(_location);
    }

    private HtmlPart renderInactive() {
      HtmlTemplate.Model model = getTemplateModel("unsavedwork/InactiveLocationItem");
      model.put("title", title(true));
      return renderUnsavedWorkItem(model);
    }

    private HtmlPart renderActive() {
      HtmlTemplate.Model model = getTemplateModel("unsavedwork/ActiveLocationItem");
      // The title is computed once and reused in the discard confirmation text, so the row and the
      // prompt show the same wording.
      String title = title(false);
      model.put("title", title);
      model.put("destination", encodeKey(_location.getDestination()));
      model.put("discardTooltip", DisplayKey.get("Java.UnsavedWork.Discard"));
      model.put("confirmDiscard", DisplayKey.get("Java.UnsavedWork.ConfirmDiscard", title));
      return renderUnsavedWorkItem(model);
    }

    private String title(boolean currentlyShowingLocation) {
      // Worksheets always use their tab label. Other locations use their own title while shown,
      // and otherwise the top work label from the auto-save cache.
      if (_location instanceof Worksheet) {
        return ((Worksheet) _location).getTabLabel();
      } else {
        return currentlyShowingLocation ?
            _location.getTitle() :
            _navigator.getAutoSaveCache().getTopWorkLabelInEntry(_location);
      }
    }
  }

}
