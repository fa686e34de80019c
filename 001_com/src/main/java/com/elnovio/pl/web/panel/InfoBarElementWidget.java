/*
 * Supplies the content of an info bar element from its compiled config: the value text comes from
 * the value expression, icon file names come from the value-icons expression, and the tooltip has
 * its own expression. The renderer and printer read these through getValue and
 * getValueIconFileNames. When rendered, the widget hides itself if it has no label, value, icon or
 * value icons.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.util.StringUtil;

import gw.i18n.DateTimeFormat;
import gw.lang.reflect.TypeSystem;

import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InfoBarElementWidget extends ActionWidget {
  public InfoBarElementWidget(InfoBarElementWidgetConfig config) {
    super(config);
  }

  public String getValue() {
    String exp = evalExpression(getConfig().getValue());
    // When there is no value expression, or it yields null, the config's null string is used
    // instead.
    return exp == null ? getConfig().getNullString() : exp;
  }

  public String[] getValueIconFileNames() {
    BaseMethodCall expr = getConfig().getValueIcons();
    // The expression may yield an array or a single object. A null result, or one that leaves no
    // non-empty file names, returns null rather than an empty array, and callers test for null.
    Object value = expr == null ? null : expr.invoke(this);
    if (value != null) {
      if(TypeSystem.getTypeFromObject(value).isArray()) {
        final Object[] icons = (Object[]) value;
        List<String> filesNames = new ArrayList<String>(icons.length);
        for (Object icon : icons) {
          String fileName = StringUtil.asStringOrNull( icon );
          // Array entries whose string form is null or empty are dropped.
          if (!StringUtils.isEmpty(fileName))
            filesNames.add(fileName);
        }
        if (!filesNames.isEmpty()) {
          return filesNames.toArray(new String[filesNames.size()]);
        }
      } else {
        String fileName = value.toString();
        if (!StringUtils.isEmpty(fileName)) {
          return new String[]{fileName};
        }
      }
    }
    return null;
  }

  private String evalExpression(BaseMethodCall exp) {
    if (exp == null) return null;
    Object valueValue = exp.invoke(this);
    // Dates are formatted with the medium output date format, and other values use toString.
    if (valueValue instanceof Date) {
      Format dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, null);
      Date date = ((Date)valueValue);
      return dateFormat.format(date);
    }
    return valueValue == null ? null : valueValue.toString();
  }

  private InfoBarElementWidgetConfig getConfig() {
    return (InfoBarElementWidgetConfig) getCompiledElement();
  }

  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    if(renderedOnly) {
      // hide the widget if there's no content in it
      if(StringUtils.isEmpty(getLabel()) && StringUtils.isEmpty(getValue()) && getIcon() == null && getValueIconFileNames() == null) {
        return false;
      }
    }
    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable);
  }

  @Override
  public String getTooltip() {
    return ExpressionUtil.asStringOrNull(getConfig().getTooltip(), this);
  }
}
