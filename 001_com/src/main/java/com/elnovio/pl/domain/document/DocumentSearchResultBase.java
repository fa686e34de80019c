/*
 * Result holder for document searches: summaries are read and replaced as a whole array, or
 * appended one at a time through addToSummaries, which is scriptable only in rules.
 */
package com.elnovio.pl.domain.document;

@gw.lang.PublishInGosu()
public interface DocumentSearchResultBase extends com.elnovio.pl.domain.document.gen.DocumentSearchResultBaseStubI
{

  @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  @com.elnovio.commons.entity.type.Exportable()
  public DocumentBase[] getSummaries();
  
  @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  @com.elnovio.commons.entity.type.Exportable()
  public void setSummaries(DocumentBase[] summaries);
  
  @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.RULES)
  public void addToSummaries(DocumentBase summary);

}
