/*
 * Compile-time toolbar element that builds ToolbarWidget instances. When its parent is a panel
 * reference, it derives its id and naming-container status from that parent's shared section id.
 * Verification rejects reflectOnBottom unless the toolbar sits directly under a screen.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import org.apache.commons.lang.StringUtils;

/**
 * Compile-time representation of a PCF Toolbar element.
 */
public class ToolbarWidgetConfig extends WidgetConfig {
  public ToolbarWidgetConfig() {
    setElementClass(ToolbarWidget.class);
  }

  protected void onPrecompile() {
    super.onPrecompile();

    // An explicit id is kept. Otherwise a section id such as "Sec" yields the id "Sec_tb", and
    // with no section id the id stays empty.
    if (StringUtils.isEmpty(getId())) {
      String sectionId = getAssociatedSectionId();
      if (!StringUtils.isEmpty(sectionId)) {
        setId(sectionId + "_tb");
      }
    }
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl ctx) {
    super.onVerifyWithTypesPopulated(ctx);

    // a Toolbar with a reflectOnBottom attribute must be immediately under a Screen
    if (isReflectOnBottom() && !(getParent() instanceof ScreenWidgetConfig)) {
      ctx.addError(this, "has \"reflectOnBottom\" set but is not defined directly under the Screen.", null);
    }
  }

  public boolean isReflectOnBottom() {
    return _reflectOnBottom;
  }
  
  public void setReflectOnBottom(boolean reflectOnBottom) {
    _reflectOnBottom = reflectOnBottom;
  }
  
  /**
   * The argument is ignored. The toolbar is a naming container exactly when its parent is a panel
   * reference with a non-empty shared section id.
   */
  public boolean isNamingContainer(PCFElement pcfElement) {
    return !StringUtils.isEmpty(getAssociatedSectionId());
  }
  
  private String getAssociatedSectionId() {
    if (getParent() instanceof PanelRefWidgetConfig) {
      return ((PanelRefWidgetConfig)getParent()).getSharedSectionId();
    }
    else {
      return "";
    }
  }

  private boolean _reflectOnBottom;
}
