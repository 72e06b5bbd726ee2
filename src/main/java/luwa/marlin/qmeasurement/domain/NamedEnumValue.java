package luwa.marlin.qmeasurement.domain;

import java.util.Objects;
import java.util.Optional;

/**
 * Value of a key list stored in a database table: an id and an optional name. Two values are equal
 * when they have the same class and the same id; the name is not compared.
 */
public class NamedEnumValue {

  private final int id;

  private final Optional<String> name;

  public NamedEnumValue(int id, Optional<String> name) {
    this.id = id;
    this.name = name;
  }

  public NamedEnumValue(int id, String name) {
    // A null name becomes an empty Optional.
    this(id, Optional.ofNullable(name));
  }

  public int id() {
    return id;
  }

  public Optional<String> name() {
    return name;
  }

  public String nameOrEmpty() {
    return name.orElse("");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes means different subclasses never match, even with equal ids.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return id == ((NamedEnumValue) o).id;
  }

  @Override
  public int hashCode() {
    // The class is part of the hash, matching the class check in equals.
    return Objects.hash(getClass(), id);
  }

  @Override
  public String toString() {
    // A missing name prints as "name=}".
    return getClass().getSimpleName() + "{id=" + id + ", name=" + nameOrEmpty() + "}";
  }
}
