/*
 * Wraps a stream or spliterator in a ConsecutiveSpliterator with the given n and exposes the
 * result as a sequential stream of lists, while unlist adapts a two-argument function to such
 * lists.
 */
package luwa.marlin.eel.plugin.util;

import java.util.List;
import java.util.Spliterator;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class ConsecutiveStream {
    public static <E> Stream<List<E>> from(Stream<E> stream, int n) {
        Spliterator<E> spliterator = stream.spliterator();
        return from(spliterator, n);
    }

    public static <E> Stream<List<E>> from(Spliterator<E> spliterator, int n) {
        Spliterator<List<E>> wrapper = new ConsecutiveSpliterator<>(spliterator, n);
        return StreamSupport.stream(wrapper, false);
    }

    /**
     * Reads only elements 0 and 1, so a shorter list makes get throw IndexOutOfBoundsException.
     */
    public static <E, T> Function<List<E>, T> unlist(BiFunction<E, E, T> f) {
        return list -> f.apply(list.get(0), list.get(1));
    }


}
