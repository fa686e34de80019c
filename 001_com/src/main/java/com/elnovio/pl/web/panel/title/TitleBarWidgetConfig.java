package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;

/**
 * Config for a title bar: title and subtitle expressions, plus paging and toggle flags.
 */
public class TitleBarWidgetConfig extends ActionWidgetConfig {
  /**
   * Title and subtitle are held as string-valued no-arg expressions.
   */
  private NoArgExpression _title = new NoArgExpressionAsString(this, "title");
  private NoArgExpression _subtitle = new NoArgExpressionAsString(this, "subtitle");
  private boolean _appendListViewPaging;
  private boolean _toggleSection;

  public boolean isAppendListViewPaging() {
    return _appendListViewPaging;
  }

  /**
   * <ul>
   *   <li/>True if the title bar appended to end of associated list view. Set at
   *   compile time, not editable at runtime.
   * </ul>
   * @gw.pl.attribute description: This is the attribute
   *                  that tells the list view associated with this titleBar whether
   *                  or not to render the titleBar on the bottom of the page.
   */
  public void setAppendListViewPaging(boolean appendListViewPaging) {
    _appendListViewPaging = appendListViewPaging;
  }

  public BaseMethodCall getSubtitle() {
    return _subtitle.get();
  }

  /**
   * A subordinate heading for the titleBar.
   * @gw.pl.attribute
   */
  public void setSubtitle(String subtitle) {
    _subtitle.set(subtitle);
  }

  public BaseMethodCall getTitle() {
    return _title.get();
  }

  /**
   * A heading for the titleBar.
   * @gw.pl.attribute
   */
  public void setTitle(BaseMethodCall title) {
    _title.set(title);
  }

  /**
   * A heading for the titleBar.
   * @gw.pl.attribute
   */
  public void setTitle(String title) {
    _title.set(title);
  }

  /**
   * True to allow this TitleBar to expand and collapse its associated section.
   * @gw.pl.attribute
   */
  public void setToggleSection(boolean toggleSection) {
    _toggleSection = toggleSection;
  }

  public boolean isToggleSection() {
    return _toggleSection;
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    // A title is required unless the bar is the screen's title.
    if( getTitle() == null && !isScreenTitle() ) {
      context.addError( this, "must have a \"title\" attribute defined, since it is not the Screen's title", null );
    }
  }

  public boolean isScreenTitle() {
    // Only a direct ScreenWidgetConfig parent counts; deeper nesting inside a screen does not.
    return getParent() instanceof ScreenWidgetConfig;
  }

  /**
   * Title bars report themselves as not testable, whatever their action.
   */
  public boolean isTestable()
  {
    return false;
  }
}
