package luwa.marlin.eel.plugin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * Sliding window of n neighbouring source elements, step 1: [a,b,c] with n = 2 gives [a,b], [b,c].
 * Fewer than n elements give no window. Sequential only.
 */
public class ConsecutiveSpliterator<E> implements Spliterator<List<E>> {
    private final Spliterator<E> source;
    private final int n;
    private final List<E> window = new ArrayList<>();

    public ConsecutiveSpliterator(final Spliterator<E> source, final int n) {
        this.source = source;
        this.n = n;
    }

    @Override
    public boolean tryAdvance(final Consumer<? super List<E>> action) {
        // If the source runs out before the window is full, this answers false, and it keeps doing
        // so on later calls.
        while (window.size() < n) {
            if (!source.tryAdvance(window::add)) return false;
        }
        // Every window is handed out as its own copy.
        action.accept(new ArrayList<>(window));
        // Dropping the oldest element moves the window by one. n must be at least 1, or remove(0)
        // on the empty window throws.
        window.remove(0);
        return true;
    }

    @Override
    public Spliterator<List<E>> trySplit() {
        return null;
    }

    @Override
    public long estimateSize() {
        final long remaining = source.estimateSize();
        if (remaining == Long.MAX_VALUE) return Long.MAX_VALUE;
        // Example: 5 left in the source, empty window, n 3 gives 3 windows.
        return Math.max(0, remaining + window.size() - (n - 1));
    }

    @Override
    public int characteristics() {
        // Not SIZED, because the size is derived from the source's estimate.
        return ORDERED;
    }
}
