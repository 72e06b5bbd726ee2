package luwa.marlin.eel.domain.repository;

/**
 * Objekt, das ein {@link Repositories} bereitstellt.
 */
public interface RepositoryProvider {

    /**
     * Liefert ein {@link Repositories} mit einer Verbindung zu einer Datenbank.
     *
     * @return ein {@link Repositories} mit einer Verbindung zu einer Datenbank
     */
    Repositories connect() throws Exception;
}
