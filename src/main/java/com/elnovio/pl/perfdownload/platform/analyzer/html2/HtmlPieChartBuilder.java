/*
 * Collects pie chart settings through chained setters and passes them to the HtmlPieChart
 * constructor, which performs the range and value type checks. Fields use wrapper types so an
 * unset value stays null. Top N must be set, and the title flag defaults to true.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.util.Pair;

import java.util.List;

public class HtmlPieChartBuilder<T extends Number & Comparable<T>> implements HtmlPrintableChunkBuilder<HtmlPieChart<T>> {
  private String _name; // Required
  /**
   * Boolean rather than boolean, so build can tell an unset flag from an explicit false.
   */
  private Boolean _title;
  private String _unitOfMeasure;
  private Integer _height;
  private Integer _width;
  private Integer _topN;
  private List<Pair<String, T>> _data;

  public HtmlPieChartBuilder<T> withName(String name) {
    HtmlChunkUtil.validateAttributeIsNull(_name, "Table name");
    _name = name;
    return this;
  }

  public HtmlPieChartBuilder<T> withTitle(boolean title) {
    HtmlChunkUtil.validateAttributeIsNull(_title, "Title");
    _title = title;
    return this;
  }

  public HtmlPieChartBuilder<T> withUnitOfMeasure(String unitOfMeasure) {
    HtmlChunkUtil.validateAttributeIsNull(_unitOfMeasure, "UnitOfMeasure");
    _unitOfMeasure = unitOfMeasure;
    return this;
  }

  public HtmlPieChartBuilder<T> withHeight(Integer height) {
    HtmlChunkUtil.validateAttributeIsNull(_height, "Height");
    _height = height;
    return this;
  }

  public HtmlPieChartBuilder<T> withWidth(Integer width) {
    HtmlChunkUtil.validateAttributeIsNull(_width, "Width");
    _width = width;
    return this;
  }

  public HtmlPieChartBuilder<T> withTopN(Integer topN) {
    HtmlChunkUtil.validateAttributeIsNull(_topN, "Top N");
    _topN = topN;
    return this;
  }

  public HtmlPieChartBuilder<T> withData(List<Pair<String, T>> data) {
    HtmlChunkUtil.validateAttributeIsNull(_data, "Data");
    _data = data;
    return this;
  }

  @Override
  public HtmlPieChart<T> build() {
    // Checked here because _topN is unboxed into the constructor's int parameter, where a null
    // would fail with a NullPointerException.
    HtmlChunkUtil.validateAttributeIsNotNull(_topN, "Top N");
    if (_title == null) _title = Boolean.TRUE;
    return new HtmlPieChart<>(_name, _title, _unitOfMeasure, _height, _width, _topN, _data);
  }
}
