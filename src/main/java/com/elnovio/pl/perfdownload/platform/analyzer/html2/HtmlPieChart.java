/*
 * Renders a pie chart as an inline jqPlot script followed by the div it draws into. render first
 * reduces the raw label and value pairs with computeData to at most topN slices, largest first,
 * with the rest folded into an Others slice. It writes the script and div only if any slice
 * remains. The normalized chart name is both the div id and the jqplot target.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import gw.util.Pair;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HtmlPieChart<T extends Number & Comparable<T>> extends HtmlPanel {

  @VisibleForTesting
  static final String OTHERS_NAME = "Others";

  // Properties passed into constructor
  private final String _name;
  /**
   * Whether to emit a title option; this boolean hides HtmlPanel's string _title, so the title
   * text is read through getTitle instead.
   */
  private final boolean _title;
  private final String _unitOfMeasure;
  private final Integer _height;
  private final Integer _width;
  private final int _topN;
  private final List<Pair<String, T>> _data;


  HtmlPieChart(String name, boolean title, String unitOfMeasure, Integer height, Integer width, int topN, List<Pair<String, T>> data) {
    super(name);
    // Values of 1 or less are rejected, so computeData always keeps room for at least one named
    // slice before Others.
    if (topN <= 1) throw new IllegalArgumentException("Top N must be a positive number greater than 1");
    if (!data.isEmpty()) {
      // Only the first element's runtime class is checked; that class also decides how computeData
      // converts the Others sum.
      Class valueType = data.get(0).getSecond().getClass();
      if (valueType != Integer.class && valueType != Long.class && valueType != Double.class) {
        throw new IllegalArgumentException("Illegal value type: " + valueType.getName());
      }
    }

    HtmlChunkUtil.validateAttributeIsNotNull(name, "Chart name");
    // super already received the raw name as the title; only the normalized form is kept as _name
    // for the ids.
    name = HtmlChunkUtil.normalizeName(name, "Chart name");

    _name = name;
    _title = title;
    _unitOfMeasure = unitOfMeasure;
    _height = height;
    _width = width;
    _topN = topN;
    _data = data;
  }

  @Override
  void render(Writer writer) throws IOException {
    List<Pair<String, Number>> data = computeData(_data, _topN, _unitOfMeasure);
    if (!data.isEmpty()) {
      renderScript(writer, data);
      renderDiv(writer, data);
    }
  }


  /**
   * Compute data for pie chart
   *
   * @param rawData input data for the chart
   * @param topN maximum number of slices
   * @param unitOfMeasure unit appended to slice labels, may be null
   * @param <T> type of slice values
   * @return labelled slices, largest first, with the remainder summed into an "Others" slice
   */
  @VisibleForTesting
  static <T extends Number & Comparable<T>> List<Pair<String, Number>> computeData(List<Pair<String, T>> rawData,
                                                                                  int topN,
                                                                                  String unitOfMeasure) {
    if (rawData.isEmpty() || topN <= 0) {
      return ImmutableList.of();
    }

    // Sorts the caller's list in place, largest value first, so the list the chart holds is
    // reordered.
    rawData.sort((Comparator<Pair<String, T>>) (p1, p2) -> p2.getSecond().compareTo(p1.getSecond()));

    List<Pair<String, Number>> computedData = new ArrayList<>(topN);

    // Add top N-1 slices into the output and compute sum of others
    int rawDataIndex;
    // Stops once topN-1 slices are added, leaving one place for Others. Non-positive values are
    // skipped but still advance the index; because the list is descending, once one is reached the
    // loop runs to the end and no Others slice follows.
    for (rawDataIndex=0; rawDataIndex<rawData.size() && computedData.size() < topN-1; rawDataIndex++) {
      Pair<String, T> datum = rawData.get(rawDataIndex);
      T value = datum.getSecond();
      if (value.doubleValue() > 0) {
        computedData.add(new Pair<>(createLabel(datum.getFirst(), value, unitOfMeasure), value));
      }
    }

    // If the input data is not exhausted, add slice for others
    if (rawDataIndex < rawData.size()) {
      // Example with topN 3 and Integer values a=5, b=3, c=2, d=1: a and b become slices, the loop
      // stops at index 2, and c plus d sum to 3.
      double d = 0;
      for (int j = rawDataIndex; j < rawData.size(); j++) {
        d += rawData.get(j).getSecond().doubleValue();
      }
      if (d > 0) {
        Number value;
        // The double sum is cast back to the first value's type, so for Integer or Long data the
        // label reads 3 rather than 3.0.
        Class valueType = rawData.get(0).getSecond().getClass();
        if (valueType == Integer.class) {
          value = (int)d;
        } else if (valueType == Long.class) {
          value = (long)d;
        } else {
          value = d;
        }
        computedData.add(new Pair<>(createLabel(OTHERS_NAME, value, unitOfMeasure), value));
      }
    }
    return computedData;
  }

  private static String createLabel(String itemName,
                                    Number value,
                                    String unitOfMeasure) {
    // Produces for example "a (5 ms)" with unit ms, or "a (5)" when the unit is null.
    return itemName + " (" + value.toString() +
       (unitOfMeasure == null ? "" : " " + unitOfMeasure) + ")";
  }

  // Escapes text for use inside a single-quoted JavaScript string within a script block
  private static String escapeJsString(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first; doing it later would also double the backslashes just added
    // before quotes and line breaks.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
        .replace("<", "\\x3c");
  }

  private void renderScript(Writer writer, List<Pair<String, Number>> data) throws IOException {
    // The chart is drawn from a document-ready handler, so it runs only after the div written by
    // renderDiv exists.
    writer.write("<script type=\"text/javascript\" charset=\"utf-8\">\n  $(document).ready(function () {\n");

    writer.write("    var data = [\n");
    boolean first = true;
    for (Pair<String, Number> datum : data) {
      writer.write("      ");
      if (first) {
        first = false;
      } else {
        writer.write(",");
      }
      writer.write("['");
      writer.write(escapeJsString(datum.getFirst()));
      writer.write("', ");
      writer.write(datum.getSecond().toString());
      writer.write("]\n");
    }
    writer.write("    ];\n");

    writer.write("    jQuery.jqplot ('");
    writer.write(_name);
    writer.write("', [data],\n");
    writer.write("      {\n");

    if (_title) {
      writer.write("        title: '");
      writer.write(escapeJsString(getTitle()));
      writer.write("',\n");
    }

    writer.write("        seriesDefaults: {\n");
    writer.write("          renderer: jQuery.jqplot.PieRenderer,\n");
    writer.write("          rendererOptions: {\n");
    writer.write("            showDataLabels: true\n");
    writer.write("          }\n");
    writer.write("        },\n");
    writer.write("        legend: { show:true, location: 'e' }\n");

    writer.write("      }\n");
    writer.write("    );\n");

    writer.write("  });\n");
    writer.write("</script>\n");
  }

  private void renderDiv(Writer writer, List<Pair<String, Number>> data) throws IOException {
    writer.write("  <div id=\"");
    writer.write(_name);

    Integer height;
    if (_height == null) {
      // Default height grows 30px per slice with a 300px floor: 4 slices give 300, 12 give 360.
      height = Math.max(data.size() * 30, 300);
    } else {
      height = _height;
    }
    writer.write("\" style=\"height:");
    writer.write(Integer.toString(height));
    writer.write("px;");
    if (_width != null) {
      writer.write("width:");
      writer.write(Integer.toString(_width));
      writer.write("px;");
    }

    writer.write("\"></div>\n");
  }
}
