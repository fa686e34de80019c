/*
 * Configures a screen element. Unless it is a modal base class, precompilation creates four
 * implicit child configs: a toolbar, a spell-check button, a messages widget with id "_msgs" and a
 * title bar. getCustomChildConfigs exposes these, and verification checks the id suffix and the
 * parent type. onPrecompile must run first; before that the four fields are null.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.panel.title.TitleBarWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.widget.MessagesWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class ScreenWidgetConfig extends SectionWidgetConfig implements ProvidesCustomConfigs {

  private ToolbarWidgetConfig _firstToolbarUsedForSpellCheck;
  private SpellCheckActionWidgetConfig _spellCheckConfig;
  private MessagesWidgetConfig _messagesWidgetConfig;
  private TitleBarWidgetConfig _titleBar;

  /**
   * Binds this config to the ScreenWidget runtime class.
   */
  public ScreenWidgetConfig() {
    setElementClass(ScreenWidget.class);
  }

  public ToolbarWidgetConfig getFirstToolbarUsedForSpellCheck() {
    return _firstToolbarUsedForSpellCheck;
  }

  public SpellCheckActionWidgetConfig getSpellCheckConfig() {
    return _spellCheckConfig;
  }

  public MessagesWidgetConfig getMessagesWidgetConfig() {
    return _messagesWidgetConfig;
  }

  public TitleBarWidgetConfig getTitleBar() {
    return _titleBar;
  }

  protected void onPrecompile() {
    super.onPrecompile();
    // A modal base class gets none of the four children, so their getters return null.
    if (!isModalBaseClass()) {
      _firstToolbarUsedForSpellCheck = new ToolbarWidgetConfig();
      _firstToolbarUsedForSpellCheck.setParent(this);

      _spellCheckConfig = new SpellCheckActionWidgetConfig();
      _spellCheckConfig.setParent(this);

      _messagesWidgetConfig = new MessagesWidgetConfig();
      _messagesWidgetConfig.setId("_msgs");
      _messagesWidgetConfig.setParent(this);

      _titleBar = createTitleBarConfig(null, null);
      _titleBar.setParent(this);
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    String id = getId();
    // With suffix validation on, id "Orders" is reported while "OrdersScreen" passes; a null id is
    // skipped.
    if (isValidateSuffix() && id != null && !id.endsWith("Screen")) {
      context.addError(this, "has an invalid id \"" + id + "\": it must end in \"Screen\"", null);
    }

    // screens can only appear within Locations or ScreenRefs
    PCFElementConfig parent = getParent();
    // A null parent passes this check.
    if (parent != null && !(parent instanceof LocationConfig) && !(parent instanceof ScreenRefWidgetConfig)) {
      context.addError(this, "cannot be added to \"" + parent + "\", only to a Location or ScreenRef",  null);
    }
  }

  /**
   * The list order is fixed: toolbar, spell-check button, messages, title bar. It is empty for a
   * modal base class.
   */
  public List<PCFElementConfig> getCustomChildConfigs() {
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    if (!isModalBaseClass()) {
      list.add(_firstToolbarUsedForSpellCheck);
      list.add(_spellCheckConfig);
      list.add(_messagesWidgetConfig);
      list.add(_titleBar);
    }
    return list;
  }
  
  public String getBaseSectionTypeName() {
    return "pcf.api.Screen";
  }
}
