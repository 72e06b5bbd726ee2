/*
 * Returns a new FakeRepositories with a freshly seeded database on every connect.
 */
package luwa.marlin.eel.plugin.repository.fake;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;

public class FakeRepositoryProvider implements RepositoryProvider {
    @Override
    public Repositories connect() throws Exception {
        return new FakeRepositories();
    }
}
