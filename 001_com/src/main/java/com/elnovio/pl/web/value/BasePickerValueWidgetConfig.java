/*
 * Configures a picker input. Next to the text field it builds a search image button whose action
 * is the pick location expression. When free input is off and clearing is on, it also builds a
 * clear button. During type population it derives the picked type from the pick location and uses
 * it as the conversion argument type. Verification then checks the pick and conversion expressions
 * against the value type. The clear button config is not added as an ordinary child; it is exposed
 * through getCustomChildConfigs and read back by the widget after creation.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.BrowserSideActionListener;
import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.action.ImageButtonWidgetConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.WebImage;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;

public class BasePickerValueWidgetConfig extends TextValueWidgetConfig implements ProvidesCustomConfigs {

  private NoArgExpression _pickLocation = new NoArgExpressionAsObject(this, "pickLocation");
  /**
   * Clearing starts enabled and free input starts disabled, so by default onPrecompile builds a
   * clear button.
   */
  private boolean _clearEnabled = true;
  private ImageButtonWidgetConfig _clearButtonConfig;
  private String _imageButtonId;
  private boolean _freeInputEnabled;
  private IType _pickType;

  public boolean isFreeInputEnabled() {
    return _freeInputEnabled;
  }

  public void setFreeInputEnabled(boolean freeInputEnabled) {
    _freeInputEnabled = freeInputEnabled;
  }

  public boolean isClearEnabled() {
    return _clearEnabled;
  }

  public void setClearEnabled(boolean clearEnabled) {
    _clearEnabled = clearEnabled;
  }

  public BaseMethodCall getPickLocation() {
    return _pickLocation.get();
  }

  public void setPickLocation(String pickLocation) {
    _pickLocation.set(pickLocation);
  }

  public void onPopulateTypes( StandardSymbolTable kidMap)
  {
    super.onPopulateTypes(kidMap);
    if(_pickLocation.get() != null) {
      // The picked type stays null when no pick location is set or the helper finds none, and the
      // conversion argument type is then left as it was.
      _pickType = PickerHelper.getPickExpressionType( this, _pickLocation.get().getCodeString(), PCFVerificationContextImpl.getCurrent() );
      if( _pickType != null ) {
        setConversionExpressionArgType(_pickType.getName());
      }
    }
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    BaseMethodCall pickLocExpr = getPickLocation();
    if (pickLocExpr != null) {
      BaseMethodCall convExpr = getConversionExpression();
      IType valueType = getValueType();
      // A missing value type is passed as the error type rather than null.
      PickerHelper.verifyPickExpressions(this,
              valueType == null ? TypeSystem.getErrorType() : valueType,
              convExpr,
              pickLocExpr,
              PCFVerificationContextImpl.getCurrent() );
    }
  }

  protected void onPrecompile() {
    super.onPrecompile();
    // Example: with no explicit image button id and a widget id of "Owner", the button id is
    // "SelectOwner", and the clear button below gets "ClearOwner".
    String imageButtonId = hasImageButtonId() ? getImageButtonId() : ("Select" + getId()) ;
    ImageButtonWidgetConfig imageButtonConfig = makeImageButtonConfig();
    imageButtonConfig.setId(imageButtonId);
    imageButtonConfig.markImplicitId();
    imageButtonConfig.setHideIfReadOnly(true);
    imageButtonConfig.setLabel(getImageButtonLabel());
    imageButtonConfig.setTooltip(imageButtonConfig.getLabel());
    BaseMethodCall pickLocation = getPickLocation();
    if (pickLocation != null) {
      // Without a pick location, no action is set on the search button here.
      imageButtonConfig.setAction(pickLocation.getCodeString());
    }
    imageButtonConfig.setIcon(getButtonImage());
    imageButtonConfig.setSpaceOnLeft(true);
    imageButtonConfig.setElementClass(ImageButtonWidget.class);
    addChild(imageButtonConfig);
    // Built only when free input is disabled and clearing is enabled. Otherwise
    // getClearButtonConfig stays null and the widget adds no clear button.
    if (!isFreeInputEnabled() && isClearEnabled()) {
      _clearButtonConfig = new ImageButtonWidgetConfig();
      _clearButtonConfig.setIcon(ImageConstants.WEB_BUTTON_CLOSE);
      _clearButtonConfig.setHideIfReadOnly(true);
      _clearButtonConfig.setLabel(PLDisplayKeys.Java_ClearValueMenuItemWidget_ClearValue);
      // The action assumes its provider is an ImageButtonWidget whose parent is a
      // BasePickerValueWidget. That holds because the widget adds the clear button to itself.
      _clearButtonConfig.setAction(
              new BrowserSideActionListener() {
                public String getJavascript(PCFElement provider) {
                  return ((BasePickerValueWidget) ((ImageButtonWidget) provider).getParent()).getClearInputJS();
                }
              }
      );
      _clearButtonConfig.setSpaceOnLeft(true);
      _clearButtonConfig.setId("Clear" + getId());
      _clearButtonConfig.markImplicitId();
      _clearButtonConfig.setElementClass(ImageButtonWidget.class);
      // Only the parent link is set. The config is not passed to addChild, so it reaches the
      // element tree through getCustomChildConfigs.
      _clearButtonConfig.setParent(this);
    }
  }

  protected WebImage getButtonImage() {
    return ImageConstants.SEARCH_ICON;
  }

  protected DisplayKey getImageButtonLabel() {
    return PLDisplayKeys.Java_NameValueView_Search;
  }

  protected ImageButtonWidgetConfig makeImageButtonConfig() {
    return new ImageButtonWidgetConfig();
  }

  private boolean hasImageButtonId() {
    return getImageButtonId() != null;
  }

  protected String getImageButtonId() {
    return _imageButtonId;
  }

  public void setImageButtonId(String imageButtonId) {
    _imageButtonId = imageButtonId;
  }

  public ImageButtonWidgetConfig getClearButtonConfig() {
    return _clearButtonConfig;
  }

  /**
   * Appends the clear button config when onPrecompile made one; before that, or when none was
   * made, the parent's list is returned unchanged.
   */
  public List<PCFElementConfig> getCustomChildConfigs() {
    List<PCFElementConfig> list = super.getCustomChildConfigs();
    if (_clearButtonConfig != null) {
      list.add(_clearButtonConfig);
    }
    return list;
  }

  public IType getPickType() {
    return _pickType;
  }

  protected boolean canBePickedTo() {
    return true;
  }
}
