package luwa.marlin.eel.domain.repository;

/**
 * Eine Aktion, die eventuell innerhalb einer Transaktion ausgeführt wird.
 */
@FunctionalInterface
public interface Action {
    /**
     * Führt die Aktion durch.
     *
     * @throws Exception, wenn bei der Ausführung ein Fehler auftritt.
     */
    void run() throws Exception;
}
