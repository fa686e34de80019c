/*
 * Info-bar element widget that computes its displayed value and value icons from config handles.
 * getValue turns a Date into a medium-format date string and any other result into its toString
 * text, substituting the config's null string for null. getValueIcons accepts either an array of
 * file names or a single object. An element is hidden when its label, value, icon and value icons
 * are all empty.
 */
package com.elnovio.pl.web.panel;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.WebImage;

import gw.i18n.DateTimeFormat;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.StringUtil;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InfoBarElementWidget<T extends InfoBarElementWidgetConfig> extends ActionWidget<T> implements IWidgetWithIcon<T> {
  public InfoBarElementWidget(T config) {
    super(config);
  }

  public String getValue() {
    String exp = evalExpression(getConfig().getValue());
    return exp == null ? getConfig().getNullString() : exp;
  }

  public List<WebImage> getValueIcons() {
    IMethodHandle expr = getConfig().getValueIcons();
    // A missing handle and a null result both give an empty list.
    Object value = expr == null ? null : expr.invoke(this);
    if (value != null) {
      if (TypeSystem.getTypeFromObject(value).isArray()) {
        return getValueIconsFromArray(value);
      }
      return getValueIconsFromSingleObject(value);
    }
    return Collections.emptyList();
  }

  private List<WebImage> getValueIconsFromArray(Object value) {
    List<WebImage> list = new ArrayList<>();
    // Each element is converted to a string, and elements whose string form is null or empty are
    // skipped, so an array of only blanks gives an empty list.
    for (Object icon : (Object[]) value) {
      String fileName = StringUtil.asStringOrNull(icon);
      if (!StringUtils.isEmpty(fileName)) {
        list.add(WebImage.get(fileName));
      }
    }
    return list;
  }

  private List<WebImage> getValueIconsFromSingleObject(Object value) {
    WebImage icon = WebImage.get(value.toString());
    if (icon != null) {
      return Lists.newArrayList(icon);
    }
    return Collections.emptyList();
  }

  private String evalExpression(IMethodHandle exp) {
    if (exp == null) return null;

    Object valueValue = exp.invoke(this);
    if (valueValue instanceof Date) {
      Format dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, null);
      Date date = (Date) valueValue;
      return dateFormat.format(date);
    }
    return valueValue == null ? null : valueValue.toString();
  }

  @Override
  public boolean isWidgetVisible(final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable) {
    // dont render if all fields are empty; not worth reserving an empty row
    if (renderedOnly && StringUtils.isEmpty(getLabel()) && StringUtils.isEmpty(getValue()) && !hasIcon()
        && getValueIcons().isEmpty()) {
      return false;
    }

    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable);
  }
}
