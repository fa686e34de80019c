/*
 * Configures a wizard menu links widget with one menu link config, used for every generated link,
 * and an independent flag that selects which steps get links. getCustomChildren exposes that link
 * config as the only custom child.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.menus.MenuLinksWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class WizardMenuLinksWidgetConfig extends MenuLinksWidgetConfig {

  private WizardMenuLinkWidgetConfig _menuLinkConfig;
  private boolean _independent;

  public WizardMenuLinkWidgetConfig getMenuLinkConfig() {
    return _menuLinkConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // A new list on each call, so callers may modify it freely.
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();

    list.add( _menuLinkConfig );

    return list;
  }

  public boolean isIndependent() {
    return _independent;
  }
}
