/*
 * Declares one hook for logging information about compiled template expressions.
 */
package gw.plugin.document;

public interface IDocumentTemplateDescriptorLogging {
   public void logCompiledExpressionInfo();
}
