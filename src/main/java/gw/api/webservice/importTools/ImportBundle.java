package gw.api.webservice.importTools;

/**
 * Marks a bundle that carries data brought in by the import tools. Such a bundle is made with message
 * generation switched off for its commits.
 */
public interface ImportBundle {
}
