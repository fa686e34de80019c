/*
 * Builds the tab-bar menu entry for unsaved work. When the renderer is constructed, it takes every
 * unsaved location from UnsavedWork.getAll(), buckets the locations into Groups by group key and
 * sorts the groups newest first. The entry is always rendered, and it has children only when at
 * least one group exists. renderChildren flattens the groups into one list of parts: for each
 * group, a GroupHeaderRenderer header followed by one UnsavedLocationRenderer part per location.
 * Item ids are built from group and location positions, and location keys are URL-encoded so
 * TabBarUnsavedWorkWidgetUpdateHandler can decode them from the "unsavedWork" parameter.
 */
package com.elnovio.pl.web.menus;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.adaptor.render.RenderUtil;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWorkLocation;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;
import gw.i18n.DateTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TabBarUnsavedWorkWidgetRenderer<T extends TabBarUnsavedWorkWidget<?>> extends MenuItemWidgetRenderer<T> {
  /**
   * Renders one group's header row. Its id is the widget id plus the group position, so it cannot
   * clash with location ids, which carry a second position.
   */
  private static class GroupHeaderRenderer extends UnsavedWorkItemRenderer {
    private final Group _header;

    private GroupHeaderRenderer(RenderContext renderContext, String widgetId, Group header, int groupIndex) {
      super(renderContext, widgetId, widgetId + Widget.ID_SEPARATOR + groupIndex);
      _header = header;
    }

    @Override
    public HtmlPart render() {
      String title = _header.getRootLocationTitle();
      // A group whose title is missing or empty gets no header, but renderChildren still renders
      // its locations.
      if (Strings.isNullOrEmpty(title)) {
        return HtmlPart.EMPTY;
      }

      HtmlTemplate.Model model = getTemplateModel("unsavedwork/GroupHeaderItem");
      model.put("title", title);
      model.put("time", formattedTime());
      // The header links to the group's newest location, because locations are kept in descending
      // timestamp order.
      model.put("destination", encodeKey(_header.firstDestination()));

      return renderUnsavedWorkItem(model);
    }

    private String formattedTime() {
      // A current group reports no timestamp, so its header gets a null time in the template.
      if (_header.getTimeStamp() == null) {
        return null;
      }
      return DateFormatUtil.getOutputDateFormat(null, DateTimeFormat.SHORT).format(_header.getTimeStamp());
    }
  }

  public static class Group {
    /**
     * This compares the raw _timeStamp field rather than getTimeStamp, so a current group is still
     * ordered by the newest timestamp recorded before it became current.
     */
    private static final Comparator<Group> GROUP_DESCENDING_TIMESTAMP_COMPARATOR =
        Comparator.comparingLong((Group g) -> g._timeStamp).reversed();

    private static final Comparator<UnsavedWorkLocation> LOCATION_DESCENDING_TIMESTAMP_COMPARATOR =
        Comparator.comparingLong((UnsavedWorkLocation ul) -> ul.getTimeStamp())
            .reversed();

    private final String _rootLocationTitle;
    private long _timeStamp = 0L;
    private boolean _isCurrent = false;
    private final List<UnsavedWorkLocation> _unsavedLocations = new ArrayList<>();

    private Group(String rootLocationTitle) {
      _rootLocationTitle = rootLocationTitle;
    }

    private void addUnsavedLocation(UnsavedWorkLocation location, boolean isCurrent) {
      // Inserting at the binary-search position keeps the list newest first without re-sorting.
      // For example, timestamps 300 and 100 plus a new 200 give index 1 and the list 300, 200,
      // 100.
      _unsavedLocations.add(locationIndex(location), location);

      // Track the newest timestamp of the locations added before the group became current.
      if (location.getTimeStamp() > _timeStamp && !_isCurrent) {
        _timeStamp = location.getTimeStamp();
      }
      // The timestamp check above runs before this flag is set, so the location that makes the
      // group current still counts toward _timeStamp, while later ones do not.
      _isCurrent |= isCurrent;
    }

    public String getRootLocationTitle() {
      return _rootLocationTitle;
    }

    public Date getTimeStamp() {
      // A group does not have a timestamp if it is current
      return _isCurrent ? null : new Date(_timeStamp);
    }

    public List<UnsavedWorkLocation> getUnsavedLocations() {
      return _unsavedLocations;
    }

    /**
     * Every group built by createUnsavedWorkGroups receives a location right after creation, so
     * index 0 exists and holds the newest location.
     */
    public UnsavedWorkLocation firstDestination() {
      return _unsavedLocations.get(0);
    }

    private int locationIndex(UnsavedWorkLocation location) {
      int index = Collections.binarySearch(_unsavedLocations, location, LOCATION_DESCENDING_TIMESTAMP_COMPARATOR);
      // binarySearch returns -(insertionPoint) - 1 when no equal timestamp exists, so -index - 1
      // recovers the insertion point (for example, -2 becomes 1). On a match, the new location
      // goes at the matched index.
      return index >= 0 ? index : -index - 1;
    }
  }

  /**
   * As a field initializer, this runs once per renderer after the superclass constructor, so the
   * groups reflect the unsaved work at that moment.
   */
  private final List<Group> _unsavedWorkGroups = createUnsavedWorkGroups();

  /**
   * Renders one location row. Its id is the widget id, a separator, the group position, a
   * separator and the location position, so the first location of the third group ends in 2,
   * separator, 0.
   */
  private static class UnsavedLocationRenderer extends UnsavedWorkItemRenderer {
    private final UnsavedWorkLocation _location;

    private UnsavedLocationRenderer(RenderContext renderContext,
                                    String widgetId,
                                    UnsavedWorkLocation location,
                                    int groupIndex,
                                    int locationIndex) {
      super(renderContext, widgetId, widgetId + Widget.ID_SEPARATOR + groupIndex + Widget.ID_SEPARATOR + locationIndex);
      _location = location;
    }

    /**
     * An active location is rendered with its title only; any other location also gets the controls
     * to go to and discard it.
     */
    @Override
    public HtmlPart render() {
      if (_location.isActive()) {
        return renderInactive();
      }
      return renderActive();
    }

    private HtmlPart renderInactive() {
      HtmlTemplate.Model model = getTemplateModel("unsavedwork/InactiveLocationItem");
      model.put("title", _location.getTitle());
      return renderUnsavedWorkItem(model);
    }

    private HtmlPart renderActive() {
      HtmlTemplate.Model model = getTemplateModel("unsavedwork/ActiveLocationItem");
      String title = _location.getTitle();

      model.put("title", title);
      model.put("destination", encodeKey(_location));
      model.put("discardable", _location.isDiscardable());
      model.put("discardTooltip", DisplayKey.get("Java.UnsavedWork.Discard"));  // no title specific tooltip
      // The confirmation prompt and the ARIA label embed the title so they name the location being
      // discarded.
      model.put("confirmDiscard", DisplayKey.get("Java.UnsavedWork.ConfirmDiscard", title));
      model.put("discardLabel", DisplayKey.get("Java.UnsavedWork.AriaDiscardLabel", title));

      return renderUnsavedWorkItem(model);
    }
  }

  /**
   * Shared base for header and location rows. It holds the render context, the owning widget's id
   * and the row's own id, and adds both ids to each template model before rendering.
   */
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

    protected final HtmlPart renderUnsavedWorkItem(HtmlTemplate.Model model) {
      model.put("id", _itemId);
      model.put("widgetId", _widgetId);
      return HtmlPart.createFromTemplateModel(_itemId, model);
    }

    protected final String encodeKey(UnsavedWorkLocation location) {
      // URL-encodes the location key in UTF-8 so it can travel as a request value; the update
      // handler reverses this with URLDecoder.
      return RenderUtil.urlEncodeUTF8(location.getKey());
    }
  }

  public TabBarUnsavedWorkWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  private List<Group> createUnsavedWorkGroups() {
    // HashMap accepts a null key, so all locations without a group key share a single group.
    Map<String, Group> groupsByDestination = new HashMap<>();

    UnsavedWork allUnsavedWork = UnsavedWork.getAll();
    allUnsavedWork
        .forEach(location -> {
          Optional<String> groupKey = location.getGroupKey();
          Group group = groupsByDestination.computeIfAbsent(
              groupKey.orElse(null), key -> new Group(location.getGroupTitle().orElse(null)));
          group.addUnsavedLocation(location, allUnsavedWork.isCurrent(location));
        });

    List<Group> result = Lists.newArrayList(groupsByDestination.values());
    // HashMap iteration order is unspecified, so this sort alone fixes the order of groups, newest
    // first.
    result.sort(Group.GROUP_DESCENDING_TIMESTAMP_COMPARATOR);
    return result;
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel() {
    return Optional.empty();
  }

  @Override
  protected boolean allowsLabel() {
    return false;
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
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
    super.buildExtraElementAttributes(attrBuilder);
    MenuItems.MenuGroup.TabBar.addAttribute(attrBuilder);
  }

  @Override
  protected Optional<String> getClickAction() {
    return Optional.of("toggleSubMenu");
  }

  @Override
  protected boolean hasChildren() {
    // Only the existence of groups matters here. With no unsaved work, the entry still renders,
    // but without a submenu.
    return !_unsavedWorkGroups.isEmpty();
  }

  @Override
  protected boolean shouldRenderThisItem() {
    return true;  // we always want this item to be rendered
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.of(DisplayKey.get("Java.UnsavedWork"));
  }

  @Override
  protected Optional<String> getToolTip() {
    return Optional.of(DisplayKey.get("Java.UnsavedWork"));
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(AriaInfo.create()
                           .with(AriaInfoKey.ROLE, AriaRole.button)
                           .withOptional(AriaInfoKey.LABEL, getLabel())
    );
  }

  /**
   * Renders all the groups with their child locations directly - a group without a title gets an empty header
   */
  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> parts = new ArrayList<>();

    int groupIndexCounter = 0;
    for (Group group : _unsavedWorkGroups) {
      // Copying the counter into an effectively final local lets the lambdas below capture it;
      // locationIndex does the same for locations. Headers that render empty still consume a
      // position.
      int groupIndex = groupIndexCounter++;

      int locationIndexCounter = 0;

      // the header renderer decides from the group title whether anything is rendered;
      // if the group has no title we get an empty rendered header.
      parts.add(getContext().renderUsingRenderer(c -> new GroupHeaderRenderer(c, getRenderId(), group, groupIndex)));

      for (UnsavedWorkLocation location : group.getUnsavedLocations()) {
        int locationIndex = locationIndexCounter++;
        parts.add(getContext().renderUsingRenderer(
            c -> new UnsavedLocationRenderer(c, getRenderId(), location, groupIndex, locationIndex)));
      }
    }
    return parts;
  }
}
