/*
 * Lays a section widget's children out as a table, filling rows left to right by colspan. Each
 * child is wrapped in a TableLayoutCell, rows in TableLayoutRow, and everything in
 * TableLayoutWrapper. Column count and the border flag come from the widget's optional
 * LayoutElement child. Each child's colspan and cell class come from its optional
 * LayoutConfigElement child. The defaults are one column, no border, colspan 1 and an empty class.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.panel.LayoutConfigElement;
import com.elnovio.pl.web.panel.LayoutElement;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;

public class TableLayoutWidgetRenderer<T extends SectionWidget<?>> extends WrapperOnlyWidgetRenderer<T> {
	public TableLayoutWidgetRenderer(RenderContext context, T widget) {
		super(context, widget);
	}

	protected int getNumColumns() {
		return getLayoutElement().flatMap(LayoutElement::getColumns).orElse(1);
	}

	protected boolean childrenHaveBorders() {
		return getLayoutElement().map(LayoutElement::hasBorder).orElse(false);
	}

	protected Optional<LayoutElement> getLayoutElement() {
		return Optional.ofNullable(getWidget().getChild(LayoutElement.class));
	}

	@Override
	protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
		// Classes from the superclass are added first; the border class only follows when the
		// layout element reports a border.
		super.buildExtraElementCssClasses(cssBuilder);
		cssBuilder.addConditionalClass(childrenHaveBorders(), "gw-childrenHaveBorders");
	}

	protected List<HtmlPart> renderChildrenAsLayoutTable(List<Widget<?>> children) {
		List<List<HtmlPart>> allRowChildren = Lists.newArrayList();
		List<HtmlPart> currentRowChildren = null;
		int numColumns = getNumColumns();
		int colspanCount = 0;
		int childInRowIndex = 0;
		for (Widget<?> child : children) {
			// A new row starts whenever the colspans used so far are a multiple of numColumns,
			// which must be nonzero. The first child therefore always opens a row. With 3 columns
			// and colspans 1, 2, 1, the first two share a row (total 3) and the third opens the
			// next one. With colspans 2, 2 the total reaches 4, so later children keep joining
			// that row until the total hits a multiple again.
			if (colspanCount % numColumns == 0) {
				currentRowChildren = Lists.newArrayList();
				allRowChildren.add(currentRowChildren);
				childInRowIndex = 0;
				colspanCount = 0;
			}
			childInRowIndex++;
			int childColspan = getChildWidgetColspan(child);
			String tdClass = getWidgetTdClass(child);
			colspanCount += childColspan;
			HtmlTemplate.Model model = getTemplateModel("tablelayout/TableLayoutCell");
			model.put("tdClass", tdClass);
			model.put("childColspan", childColspan);
			// colspanCount is the running row total including this cell, and childInRowIndex
			// counts from 1.
			model.put("colspanCount", colspanCount);
			model.put("childInRowIndex", childInRowIndex);
			currentRowChildren.add(HtmlPart.createFromTemplateModelNoId(model, ImmutableList.of(getContext().renderWidget(child))));
		}

		List<HtmlPart> rows = Lists.newArrayListWithExpectedSize(allRowChildren.size());
		for (List<HtmlPart> rowChildren : allRowChildren) {
			HtmlTemplate.Model model = getTemplateModel("tablelayout/TableLayoutRow");
			// rowNumber counts from 0 because it is read before the row is added.
			model.put("rowNumber", rows.size());
			rows.add(HtmlPart.createFromTemplateModelNoId(model, rowChildren));
		}

		// Always returns exactly one part, so an empty child list still yields a wrapper with no
		// rows.
		return ImmutableList.of(renderConstantTemplateWithChildren("tablelayout/TableLayoutWrapper", rows));
	}

	private Optional<LayoutConfigElement> getChildLayoutConfig(Widget<?> child) {
		return Optional.ofNullable(child.getChild(LayoutConfigElement.class));
	}

	private int getChildWidgetColspan(Widget<?> child) {
		return getChildLayoutConfig(child).flatMap(LayoutConfigElement::getColspan).orElse(1);
	}

	private String getWidgetTdClass(Widget<?> child) {
		return getChildLayoutConfig(child).flatMap(LayoutConfigElement::getTdClass).orElse("");
	}
}
