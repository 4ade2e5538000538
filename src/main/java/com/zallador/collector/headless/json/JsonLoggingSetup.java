/*
 * Maps profile-name glob patterns to maps of logger levels. Jackson passes each key of "logging"
 * to initSetup, and @JsonValue writes the map back as the object itself. getLoggerLevels tests the
 * patterns in insertion order and returns the first matching map, or null if none match.
 */
package com.zallador.collector.headless.json;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zallador.collector.headless.Glob;
import com.zallador.collector.headless.LoggingSetup;
import com.zallador.collector.headless.PatternSet;

import java.util.LinkedHashMap;
import java.util.Map;

class JsonLoggingSetup implements LoggingSetup {
  @JsonValue
  private Map<String, Map<String, String>> setup = new LinkedHashMap<>();

  @Override
  public PatternSet getProfileNames() {
    // The pattern keys become includes, and null is passed for the excludes.
    return new PatternSet(setup.keySet(), null);
  }

  @Override
  public Map<String, String> getLoggerLevels(String profileName) {
    for (Map.Entry<String, Map<String, String>> entry : setup.entrySet()) {
      if (Glob.regex(entry.getKey()).matcher(profileName).matches()) {
        return entry.getValue();
      }
    }
    return null;
  }

  @JsonAnySetter
  void initSetup(String name, Map<String, String> value) {
    setup.put(name, value);
  }
}
