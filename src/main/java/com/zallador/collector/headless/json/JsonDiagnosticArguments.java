/*
 * Serves as the Jackson object for the whole configuration and as the DiagnosticArguments view the
 * program reads. Plain fields map to keys of the same name, and "collect" and "logging" map to
 * nested types. Any other key reaches unknown(), which logs it and drops the value.
 */
package com.zallador.collector.headless.json;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.collector.headless.CollectionInfoset;
import com.zallador.collector.headless.DiagnosticArguments;
import com.zallador.collector.headless.LoggingSetup;

import org.apache.log4j.Logger;

@JsonInclude(JsonInclude.Include.NON_NULL)
class JsonDiagnosticArguments implements DiagnosticArguments {
  private static final Logger LOG = Logger.getLogger(JsonDiagnosticArguments.class);

  @JsonProperty
  Integer version = 1;

  @JsonProperty(required=true)
  String installDir;

  @JsonProperty
  String updateManagerDir;

  @JsonProperty
  String outputDir;

  @JsonProperty("collect")
  JsonCollectionInfoset collectionInfoset;

  @JsonProperty("logging")
  JsonLoggingSetup loggingSetup;

  @Override
  public String getInstallDir() {
    return installDir;
  }

  @Override
  public String getOutputDir() {
    // A null output directory is reported as an empty string rather than null.
    return outputDir == null ? "" : outputDir;
  }

  @Override
  public String getUpdateManagerDir() {
    return updateManagerDir;
  }

  @Override
  public CollectionInfoset getCollectionInfoset() {
    return collectionInfoset;
  }

  @Override
  public LoggingSetup getLoggingSetup() {
    return loggingSetup;
  }

  @JsonAnySetter
  void unknown(String name, Object _value) {
    LOG.error("Unknown field \"" + name + "\" ignored");
  }
}
