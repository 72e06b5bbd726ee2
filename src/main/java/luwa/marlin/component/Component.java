package luwa.marlin.component;

/**
 * Die Komponenten des Systems; der Name ist der Schlüssel ihrer Konfiguration in der Umgebung.
 */
public enum Component {
  /**
   * ConfiguredNetwork upper-cases this name, so eel reads EEL_HOST and EEL_PORT.
   */
  eel;
}
