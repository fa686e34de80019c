package com.elnovio.commons.product;

import com.elnovio.pl.system.server.Version;

import javax.servlet.ServletContext;

/**
 * The applications built on the platform, known by their product codes. One of them is enabled: the
 * one whose code the version properties name (product.code).
 */
public class GWProduct {
  public static final GWProduct AB = new GWProduct("ab");
  public static final GWProduct CC = new GWProduct("cc");
  public static final GWProduct PC = new GWProduct("pc");
  public static final GWProduct PX = new GWProduct("px");

  private static final GWProduct[] ALL = {AB, CC, PC, PX};

  private static GWProduct _enabledProduct;
  private static boolean _usingServletContainer;

  private final String _productCode;

  private GWProduct(String productCode) {
    _productCode = productCode;
  }

  /**
   * Enables the product of the web application a servlet of the given context belongs to. Returns
   * false when the version properties name none of the products.
   */
  public static synchronized boolean enableProduct(ServletContext servletContext) {
    _usingServletContainer = true;
    if (_enabledProduct == null) {
      for (GWProduct product : ALL) {
        if (product._productCode.equalsIgnoreCase(Version.getAppCode())) {
          _enabledProduct = product;
        }
      }
    }
    return _enabledProduct != null;
  }

  public static synchronized boolean isProductEnabled() {
    return _enabledProduct != null;
  }

  public static synchronized GWProduct getEnabledProduct() {
    if (_enabledProduct == null) {
      throw new IllegalStateException("No product is enabled");
    }
    return _enabledProduct;
  }

  /**
   * True once a servlet has enabled the product, that is when the server runs in a servlet container.
   */
  public static synchronized boolean isUsingServletContainer() {
    return _usingServletContainer;
  }

  public String getProductCode() {
    return _productCode;
  }

  /**
   * The application's name from the version properties (product.name); only the enabled product has
   * one.
   */
  public String getProductName() {
    return this == _enabledProduct ? Version.getAppName() : null;
  }

  @Override
  public String toString() {
    return _productCode;
  }
}
