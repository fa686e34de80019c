package com.elnovio.pl.web.menus;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.ext.ExtCommand;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.render.ext.ExtXType;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.widget.Widget;

import gw.i18n.DateTimeFormat;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Renders the unsaved-work button. When it is the view root, it also renders the list of unsaved
 * locations, grouped by destination with a timestamp.
 */
public class TabBarUnsavedWorkRenderer extends LinkRenderer {
  private static final String DISCARD_SUFFIX = ":discard";
  private static final String ENTRY_CLS = "entryCls";
  private static final String TITLE_ID = "titleId";
  private static final String TITLE_CLS = "titleCls";
  private static final String TITLE = "title";
  private static final String ICON = "icon";
  private static final String ICON_ID = "iconId";

  @Override
  public void renderAsViewRootExt(RenderContext renderContext, Widget widget, JSONObject params) {
    final TabBarUnsavedWorkWidget unsave = (TabBarUnsavedWorkWidget) widget;
    Navigator navigator = PLDependencies.getNavigator();
    // determine if to discard a stored location
    if (params.has("cancelEntry")) {
      // cancelEntry carries the client's id for the entry to discard. If the cancel call names a
      // worksheet tab, a remove command for that tab is sent.
      String cancelLocationId = (String) params.get("cancelEntry");
      String wsTabToDelete = unsave.cancelUnsavedEntry(renderContext, navigator, cancelLocationId);
      if (!StringUtils.isEmpty(wsTabToDelete)) {
        // then we need to remove the tab that was associated with the loc
        // that way when the next time around things are rendered, we will get
        // the right tab bar state
        renderContext.startExtScope();
        ExtRenderUtil.command(renderContext, ExtCommand.remove);
        ExtRenderUtil.writeId(renderContext, ExtRenderUtil.getIdForTab(wsTabToDelete));
        renderContext.endExtScope();
      }
    }
    String unsavedWorkListId = widget.getRenderId(renderContext);
    Map<TabBarUnsavedWorkWidget.DestinationWithTS, List<Location>> elementListMap = unsave.getUnsavedLocationByRootGroup(navigator);
    // With nothing unsaved, the button is disabled, the owner's checksum is invalidated and the
    // beforeunload warning is switched off.
    if (elementListMap.isEmpty()) {
      // there is nothing to be saved, so dont let the button be enabled
      // we will also disable the menu button
      renderContext.startExtScope();
      ExtRenderUtil.command(renderContext, ExtCommand.disable);
      ExtRenderUtil.writeId(renderContext, unsavedWorkListId);
      ExtRenderUtil.invalidateOwnerCtChecksum(renderContext);
      renderContext.endExtScope();

      // This is to make sure we no longer have the beforeunload prompt set when we no longer have dirty state in the session.
      ExtRenderUtil.warnUnsavedWorkBeforeUnload(renderContext, false);
    } else {
      renderContext.startExtScope();
      ExtRenderUtil.command(renderContext, ExtCommand.updateData);
      // should be sorted in ascending order
      ExtRenderUtil.startDataScope(renderContext);
      // The group and entry records become the child array keyed by this list's render id.
      renderContext.overrideExtKeyForChildArray(unsavedWorkListId);
      TabBarUnsavedWorkWidget.DestinationWithTS[] sortedKeys = TabBarUnsavedWorkWidget.sortKeySetByTimeStamp(elementListMap);
      // display them in reverse order
      for (int i = sortedKeys.length - 1; i >= 0; i--) {
        TabBarUnsavedWorkWidget.DestinationWithTS key = sortedKeys[i];
        renderUnsavedWorkGroupEntry(renderContext, unsave, key, i);
        List<Location> value = elementListMap.get(key);
        for (int j = 0; j < value.size(); j++) {
          Location l = value.get(j);
          renderUnsavedWorkEntry(renderContext, unsave, l, navigator, "" + i + ':' + j);
        }
      }
      renderContext.endExtScope();
      renderContext.endExtScope();
    }
  }

  private static void renderUnsavedWorkEntry(RenderContext renderContext, TabBarUnsavedWorkWidget unsave,
                                             Location l, Navigator navigator, String locationId) {
    renderContext.startExtScope();
    // this is also the label which is used by EA to organize stored entities
    if (navigator.getWorkspace().getBaseActiveWorksheet() == l) {
      ExtRenderUtil.title(renderContext, ((Worksheet) l).getTabLabel());
    } else if (navigator.getFrame(FrameId.MAIN).containsLocation(l)) {
      ExtRenderUtil.title(renderContext, l.getTitle());
    } else {
      // add the association between this entry and the the real location -- only for discard!!
      String keyString = l.getDestination().getCacheKey();
      ExtRenderUtil.entryKey(renderContext, keyString);
      // set the displayed title for the entry
      String locationTitle = (l instanceof Worksheet) ? ((Worksheet) l).getTabLabel() :
          navigator.getAutoSaveCache().getTopWorkLabelInEntry(l);
      ExtRenderUtil.title(renderContext, locationTitle);
      // the id of the entry -- this has to match the corresponding entry in the
      // LastKnownUnsavedEntries@ClientChannel. Otherwise on the server, we have no way of assocating
      // which stored entry corresponding to this location
      String renderId = unsave.getRenderId(null) + ':' + locationId;
      ExtRenderUtil.write(renderContext, TITLE_ID, renderId);
      String iconContainerId = renderId + DISCARD_SUFFIX;
      PLDisplayKeys.Java_UnsavedWork_ConfirmDiscard.localize(locationTitle);
      StringBuilder dialogBoxTitle = new StringBuilder();
      ExtRenderUtil.appendIcon(dialogBoxTitle, ImageConstants.TRASH_ICON,
          HTMLRenderUtil.escape(PLDisplayKeys.Java_UnsavedWork_Discard.localize()));

      ExtRenderUtil.write(renderContext, ICON, dialogBoxTitle.toString());
      ExtRenderUtil.write(renderContext, ICON_ID, iconContainerId);

    }
    // TITLE_CLS is written in all three cases.
    ExtRenderUtil.write(renderContext, TITLE_CLS, unsave.getStyleClass(), true);
    renderContext.endExtScope();
  }

  // renders a group header entry (title and timestamp) for a non-empty destination group
  private void renderUnsavedWorkGroupEntry(RenderContext renderContext, TabBarUnsavedWorkWidget unsave,
                                           TabBarUnsavedWorkWidget.DestinationWithTS rootLG, int index) {
    // A group with neither a destination nor a timestamp gets no header, but its locations are
    // still rendered by the caller.
    if (rootLG == null || (rootLG._destination == null && rootLG._timestamp == null)) {
      return;
    }
    renderContext.startExtScope();
    ExtRenderUtil.write(renderContext, ENTRY_CLS, unsave.getStyleClass() + "_g", true);
    String titleId = null;
    String entryText = rootLG._destination == null ? null : rootLG._destination.getTitle();
    // title can be null if this is the base worksheet;
    if (!StringUtils.isEmpty(entryText)) {
      ExtRenderUtil.entryKey(renderContext, rootLG._destination.getCacheKey());
      // A group's titleId uses only the group index, e.g. "W:2", so it stays distinct from its
      // entries' "W:2:0".
      titleId = unsave.getRenderId(null) + ':' + index;
    } else {
      // A blank title becomes two spaces and titleId stays null, so only titled groups get an
      // entry key and a title id.
      entryText = "  ";
    }
    ExtRenderUtil.title(renderContext, entryText);
    ExtRenderUtil.nonNullProperty(renderContext, TITLE_ID, titleId);
    // A missing timestamp is shown as two spaces. Otherwise it uses the short date format with a
    // null first argument.
    String iconString = rootLG._timestamp == null ? "  " :
        DateFormatUtil.getOutputDateFormat(null, DateTimeFormat.SHORT).format(rootLG._timestamp);
    ExtRenderUtil.write(renderContext, ICON, iconString);
    renderContext.endExtScope();
  }

  @Override
  protected void renderExtBegin(RenderContext renderContext, Widget widget) {
    renderContext.startExtScope();
    ExtRenderUtil.xType(renderContext, ExtXType.unsavedworkbutton);
    ExtRenderUtil.writeId(renderContext, widget.getRenderId(renderContext));
    ActionWidget actionWidget = (ActionWidget) widget;
    ExtRenderUtil.tooltip(renderContext, getActionText(actionWidget));
    // The button is rendered disabled whenever the action would not render as enabled.
    if (!isRenderActionAsEnabled(actionWidget, renderContext)) {
      ExtRenderUtil.disable(renderContext);
    }
    renderContext.endExtScope();
  }


  @Override
  protected WebLinkDescription buildWebLinkDescription(RenderContext renderContext, ActionWidget actionWidget) {
    TabBarUnsavedWorkWidget unsave = (TabBarUnsavedWorkWidget) actionWidget;
    String menuItemID = actionWidget.getRenderId(renderContext);
    boolean enabled = isRenderActionAsEnabled(actionWidget, renderContext);
    // The link description records whether the action is enabled; no extra arguments are passed.
    return unsave.buildAJAXWebLinkDescription(renderContext, enabled, menuItemID, null, null);
  }

  @Override
  public void writeInvokeEventJS(ActionWidget linkWidget, RenderContext renderContext, WriteEscape writeEscape, boolean alwayWriteSomething) {
    // alwayWriteSomething is ignored; the show-unsaved-work script is always written, escaped.
    writeEscape.writeEscaped(renderContext.getOut(), getInvokeEventJS(linkWidget, renderContext, false));
  }

  @Override
  public String getInvokeEventJS(ActionWidget linkWidget, RenderContext renderContext, boolean skipOnclick) {
    TabBarUnsavedWorkWidget unsave = (TabBarUnsavedWorkWidget) linkWidget;
    return unsave.getShowUnsavedWorkJS(renderContext, null);
  }

  @Override
  protected boolean isBuildCheatSheetWhenDisabled() {
    // A cheat sheet entry is built even when the button is disabled.
    return true;
  }
}
