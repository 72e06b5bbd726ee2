/*
 * Gives typed access to query parameters, where each name maps to a deque of values and only the
 * first is read. Each optional getter first checks exists and then calls the matching mandatory
 * parser, so an absent or empty value yields an empty Optional instead of an exception.
 */
package luwa.marlin.eel.plugin.http;

import io.undertow.server.HttpServerExchange;

import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class Parameters {

  private final Map<String, Deque<String>> params;

  public Parameters(HttpServerExchange exchange) {
    this(exchange.getQueryParameters());
  }

  public Parameters(Map<String, Deque<String>> params) {
    this.params = params;
  }

  /**
   * A missing name gives a null deque and so a NullPointerException, and a value such as "abc"
   * raises NumberFormatException.
   */
  public long mandatoryLong(String name) {
    return Long.parseLong(params.get(name).getFirst());
  }

  public boolean mandatoryBoolean(String name) {
    return Boolean.parseBoolean(params.get(name).getFirst());
  }

  public Optional<Long> optionalLong(String name) {
    if (!exists(name)) {
      return Optional.empty();
    }
    return Optional.of(mandatoryLong(name));
  }

  public String mandatoryString(String name) {
    return params.get(name).getFirst();
  }

  public Optional<String> optionalString(String name) {
    if (!exists(name)) {
      return Optional.empty();
    }
    return Optional.of(mandatoryString(name));
  }

  public Optional<Boolean> optionalBoolean(String name) {
    if (!exists(name)) {
      return Optional.empty();
    }
    return Optional.of(mandatoryBoolean(name));
  }

  public double mandatoryDouble(String name) {
    return Double.parseDouble(params.get(name).getFirst());
  }

  public Optional<Double> optionalDouble(String name) {
    if (!exists(name)) {
      return Optional.empty();
    }
    return Optional.of(mandatoryDouble(name));
  }

  /**
   * Splits a comma-separated value and drops empty pieces, so "1,,2" gives [1, 2] and a missing
   * parameter gives an empty list.
   */
  public List<Integer> integerList(String name) {
    return Arrays.stream(optionalString(name).orElse("").split(",")).filter(it -> !"".equals(it)).map(Integer::parseInt).collect(Collectors.toList());
  }

  public boolean bool(String name) {
    return exists(name) && "true".equalsIgnoreCase(params.get(name).getFirst());
  }

  /**
   * A name counts as present only with a non-null, non-empty first value, so "?id=" is treated as
   * absent.
   */
  public boolean exists(String name) {
    return params.containsKey(name) && null != params.get(name).getFirst() && !"".equals(params.get(name).getFirst());
  }
}
