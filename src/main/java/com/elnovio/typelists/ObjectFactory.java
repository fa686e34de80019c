package com.elnovio.typelists;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.elnovio.typelists package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the binding of schema
 * type definitions, element declarations and model groups.  Factory methods for each of these are
 * provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {


  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.elnovio.typelists
   *
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link Categorylist }
   *
   */
  public Categorylist createCategorylist() {
    // Each create method only calls the no-argument constructor. JAXB locates this class through
    // @XmlRegistry when a context is built for the package.
    return new Categorylist();
  }

  /**
   * Create an instance of {@link Category }
   *
   */
  public Category createCategory() {
    return new Category();
  }

  /**
   * Create an instance of {@link Typecode }
   *
   */
  public Typecode createTypecode() {
    return new Typecode();
  }

  /**
   * Create an instance of {@link Typefilter }
   *
   */
  public Typefilter createTypefilter() {
    return new Typefilter();
  }

  /**
   * Create an instance of {@link Exclude }
   *
   */
  public Exclude createExclude() {
    // Exclude and Include appear only as children of Typefilter.
    return new Exclude();
  }

  /**
   * Create an instance of {@link Include }
   *
   */
  public Include createInclude() {
    return new Include();
  }

  /**
   * Create an instance of {@link Internaltypelistextension }
   *
   */
  public Internaltypelistextension createInternaltypelistextension() {
    return new Internaltypelistextension();
  }

  /**
   * Create an instance of {@link Typelistextension }
   *
   */
  public Typelistextension createTypelistextension() {
    return new Typelistextension();
  }

  /**
   * Create an instance of {@link Typelist }
   *
   */
  public Typelist createTypelist() {
    return new Typelist();
  }

}
