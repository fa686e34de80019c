/*
 * Renders the keyboard shortcut help popup as a single template part with no children. render()
 * fills the "ShortcutHelpTemplate" model with a localized title, a close label and six localized
 * help entries, each of which receives its key combination as an argument.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

public class ShorcutPopupHelpRenderer extends AreaRenderer {

  /**
   * Passed to the superclass constructor and also used as the part id in render().
   */
  private static String _renderId = "gw-ShortcutPopupHelp";

  public ShorcutPopupHelpRenderer(RenderContext context) {
    super(context, _renderId);

  }

  /**
   * Build the list of children to render
   *
   * @return always an empty list; this renderer has no children
   */
  @Override
  protected List<HtmlPart> renderChildren() {
    return ImmutableList.of();
  }

  @Override
  public HtmlPart render() {

    // Overrides the area rendering so the popup's own template model is used, with the
    // always-empty child list.
    return HtmlPart.createFromTemplateModel(getRenderId(), getShortcutHelpModel(), renderChildren());
  }

  protected HtmlTemplate.Model getShortcutHelpModel() {
    HtmlTemplate.Model model = getTemplateModel("ShortcutHelpTemplate");
    model.put("title", DisplayKey.get("Java.Web.ShortcutHelp.Title"));
    model.put("closeLabel", DisplayKey.get("Java.Web.ShortcutHelp.Close"));
    model.put("shortcutHelpEntries", getHelpEntries());
    return model;
  }

  private List<String> getHelpEntries() {
    // The entries stay in the order they are added, and each display key gets its key combination,
    // such as "Alt-Shift-H", as its only argument.
    List<String> helpEntries = new ArrayList<>();
    helpEntries.add(DisplayKey.get("Java.Web.ShortcutHelp.HelpItem.HelpWindow", "Alt-Shift-H"));
    helpEntries.add(DisplayKey.get("Java.Web.ShortcutHelp.HelpItem.InfoPage", "Alt-Shift-I"));
    helpEntries.add(DisplayKey.get("Java.Web.ShortcutHelp.HelpItem.ServerTools", "Alt-Shift-T"));
    helpEntries.add(DisplayKey.get("Java.Web.ShortcutHelp.HelpItem.ReloadPCFs", "Alt-Shift-L"));
    helpEntries.add(DisplayKey.get("Java.Web.ShortcutHelp.HelpItem.PageInfo", "Alt-Shift-W"));
    helpEntries.add(DisplayKey.get("Java.Web.ShortcutHelp.HelpItem.EditPcfInStudio", "Alt-Shift-E"));

    return helpEntries;
  }

}
