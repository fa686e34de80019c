package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerTag;

/**
 * Profiler tag constants; the private constructor prevents instances. Stored frames keep
 * getTag().getName() and are resolved back through ProfilerTag.getProfilerTagFromTagName, so
 * renaming a tag affects reading data saved earlier.
 */
public final class ToolsProfilerTag {
  private ToolsProfilerTag() {
  }

  public static final ProfilerTag CLOSE = new ProfilerTag("CloseBCP", "CloseBCP");
  public static final ProfilerTag COMMIT_PERF_BUNDLE = new ProfilerTag("CommitPerfBundle", "CommitPerfBundle");
  public static final ProfilerTag COMMIT_TO_BCP = new ProfilerTag("CommitBCP", "CommitBCP");
  public static final ProfilerTag COMMIT_TO_STAGING_TABLES = new ProfilerTag("CommitStagingTables", "CommitStagingTables");
  public static final ProfilerTag GEN_CATASTROPHES = new ProfilerTag("GenCatastrophes", "GenCatastrophes");
  public static final ProfilerTag GEN_CLAIM_FINANCIALS = new ProfilerTag("GenClaimFinancials", "GenClaimFinancials");
  public static final ProfilerTag GEN_CLAIM = new ProfilerTag("GenClaim", "GenClaim");
  public static final ProfilerTag GENERATE = new ProfilerTag("GenerateBCP", "GenerateBCP");
  public static final ProfilerTag GENERATEMT = new ProfilerTag("GenerateMT", "GenerateMT");
  public static final ProfilerTag GENERATESTPRE = new ProfilerTag("GenerateSTPre", "GenerateSTPre");
  public static final ProfilerTag GENERATESTPOST = new ProfilerTag("GenerateSTPost", "GenerateSTPost");
  public static final ProfilerTag GEN_CLAIMS = new ProfilerTag("GenClaims", "GenClaims");
  public static final ProfilerTag GEN_USERS = new ProfilerTag("GenUsers", "GenUsers");
  public static final ProfilerTag NO_OP_COMMIT = new ProfilerTag("NoOpCommit", "NoOpCommit");
  public static final ProfilerTag POPULATE_FIELD = new ProfilerTag("PopulateField", "PopulateField");
  public static final ProfilerTag SET_DATES_ON_PERF_BUNDLE = new ProfilerTag("SetDatesOnPerfBundle", "Sets dates on a bundle");
  public static final ProfilerTag PERF_DATAGEN_SERVLET = new ProfilerTag("PerfDatagen", "Service perf datagen request");

}
