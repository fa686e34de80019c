/*
 * Prints a checkbox group by listing only the selected options that have a model value, each with
 * its icon. When no option qualifies, nothing is printed, not even the group start and end. An
 * empty label falls back to the model value's text.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CheckboxGroupRangeValueWidgetPrinter extends RangeValueWidgetPrinter {

  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    final CheckboxGroupRangeValueWidget checkboxGroupWidget = (CheckboxGroupRangeValueWidget) widget;
    // Filtering first lets the empty check below skip the whole group.
    List<RangeValueOption> optionsToRender = Lists.newArrayList(Iterables.filter(checkboxGroupWidget.getCurrentOptionList(), new Predicate<RangeValueOption>() {
      @Override
      public boolean apply(RangeValueOption option) {
        return option.getModelValue() != null && checkboxGroupWidget.isSelected(option.getKey());
      }
    }));
    if (optionsToRender.isEmpty()) {
      return;
    }
    FOPRenderer fopRenderer = (FOPRenderer) context.getPrintRenderer();
    fopRenderer.printCheckBoxGroupStart();
    for (RangeValueOption option : optionsToRender) {
      // A missing icon becomes null before the image lookup.
      String icon = checkboxGroupWidget.getIconForOption(option).orElse(null);
      String optionLabel = option.getLabel(widget);
      // Null and empty labels both fall back; the filter has already ensured the model value is
      // non-null.
      if (StringUtils.isEmpty(optionLabel)) {
        optionLabel = option.getModelValue().toString();
      }
      fopRenderer.printCheckBoxGroupItem(optionLabel, WebImage.get(icon));
    }
    fopRenderer.printCheckBoxGroupEnd();
  }

}
