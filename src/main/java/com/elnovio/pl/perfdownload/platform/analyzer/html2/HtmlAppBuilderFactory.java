/*
 * Puts the constructors of the report builders and elements behind one object, so a caller holding
 * this factory can create any of them; each call returns a new instance.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * This factory can be used to create different kinds of report elements for building out HTML pages.  Since each
 * element builder is specific to one HTML object, the factory makes it convenient to interact with the plethora
 * of builders.
 *
 *
 */

@SuppressWarnings("CanBeFinal")
public class HtmlAppBuilderFactory {
  public HtmlStringLiteral newStringLiteral(String literal) {
    return new HtmlStringLiteral(literal);
  }

  /**
   * Differs from newStringLiteral only by passing false as the first constructor argument.
   */
  public HtmlStringLiteral newRawHtml(String rawHtml) {
    return new HtmlStringLiteral(false, rawHtml);
  }

  public HtmlAnchorBuilder newAnchorBuilder() {
    return new HtmlAnchorBuilder();
  }

  /**
   * Constructing the app builder also stores it as the current builder for this thread, where it
   * stays until its build() finishes, so create it on the thread that builds.
   */
  public HtmlAppBuilder newAppBuilder() {
    return new HtmlAppBuilder();
  }

  public HtmlAppModuleBuilder newAppModuleBuilder() {
    return new HtmlAppModuleBuilder();
  }

  public HtmlHeaderBuilder newHeaderBuilder() {
    return new HtmlHeaderBuilder();
  }

  public HtmlImageBuilder newImageBuilder() {
    return new HtmlImageBuilder();
  }

  public HtmlLinkBuilder newLinkBuilder() {
    return new HtmlLinkBuilder();
  }

  public HtmlListBuilder newListBuilder() {
    return new HtmlListBuilder();
  }

  public HtmlPageBuilder newPageBuilder() {
    return new HtmlPageBuilder();
  }

  /**
   * Returns a finished page rather than a builder.
   */
  public HtmlRedirectPage newRedirectPage(String pageName, String redirectURL) {
    return new HtmlRedirectPage(pageName, redirectURL);
  }

  public HtmlPanelSetBuilder newPanelSetBuilder() {
    return new HtmlPanelSetBuilder();
  }

  public HtmlTableBuilder newTableBuilder() {
    return new HtmlTableBuilder<>();
  }

  public HtmlTableColumnBuilder newTableColumnBuilder() {
    return new HtmlTableColumnBuilder<>();
  }

  public <T> HtmlSimpleTableColumnOperationBuilder<T> newSimpleTableColumnOperationBuilder() {
    return new HtmlSimpleTableColumnOperationBuilder<>();
  }

  public HtmlTextPanelBuilder newTextPanelBuilder() {
    return new HtmlTextPanelBuilder();
  }

  /**
   * Pie values must be numeric and comparable to each other.
   */
  public <T extends Number &  Comparable<T>> HtmlPieChartBuilder<T> newPieChartBuilder() {
    return new HtmlPieChartBuilder<>();
  }

  public <D> HtmlTimeChartBuilder<D> newTimeChartBuilder() {
    return new HtmlTimeChartBuilder<>();
  }

  /**
   * Line charts use the general chart builder, with D and X inferred from the caller's target
   * type.
   */
  public <D, X extends Comparable<X>> HtmlChartBuilder<D, X> newLineChartBuilder() {
    return new HtmlChartBuilder<>();
  }
}
