package com.elnovio.pl.domain.archiving;

/**
 * Callback for when visiting a graph.
 */
public interface GraphVisitor {

  /**
   * Called when a new link is encountered on the type passed to visitTypeAfterLinks().
   * This method will always be called before visitTypeAfterLinks().
   *
   * @param typeLinkInfo the link info from the type currently being visited to the type that we're about to visit
   */
  void followLink( TypeLinkInfo typeLinkInfo );

  /**
   * Called after iterating over all the typeLinkInfos returned by type.getLinks() and after a call to followLink()
   * has occurred for each one satisfying certain criteria (based on the type and link passed).
   *
   * @param typeInfo the type we're leaving
   */
  void visitTypeAfterLinks( TypeInfo typeInfo );
}
