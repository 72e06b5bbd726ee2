/*
 * Splits a list into envelopes. Each envelope is a run of consecutive elements matching the
 * predicate, plus the non-matching element just before the run and the one just after it. The
 * search recurses forward from index 0, and an element that closes one envelope can also open the
 * next.
 */
package luwa.marlin.eel.plugin.math;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Envelopes<T> {

    private final List<T> list;
    private final Predicate<T> thingsToEnvelope;

    public Envelopes(List<T> list, Predicate<T> thingsToEnvelope) {
        this.list = list;
        this.thingsToEnvelope = thingsToEnvelope;
    }

    public List<List<T>> calculate() {
        return envelopesStartingWith(0, new ArrayList<>());
    }


    private List<List<T>> envelopesStartingWith(final int startIndex, final List<List<T>> envelopesSoFar) {
        // Stops once fewer than three elements remain from startIndex, so a match in the last
        // position is ignored. A run that begins earlier and reaches the end makes
        // findEndOfEnvelope throw.
        if (list.size() <= startIndex + 2) {
            return envelopesSoFar;
        }
        if (isStartIndexOfEnvelope(startIndex)) {
            int end = findEndOfEnvelope(startIndex + 1);
            // For [a, B, C, d, E, f] with uppercase matching, this is the subList view [a, B, C,
            // d]. Restarting at d then yields [d, E, f].
            final List<T> envelope = list.subList(startIndex, end + 1);
            envelopesSoFar.add(envelope);
            return envelopesStartingWith(end, envelopesSoFar);
        } else {
            return envelopesStartingWith(startIndex + 1, envelopesSoFar);
        }
    }

    private boolean isStartIndexOfEnvelope(int candidateIndex) {
        if (list.size() <= candidateIndex+1) {
            return false;
        }
        return thingsToEnvelope.test(list.get(candidateIndex+1));
    }

    private int findEndOfEnvelope(int indexOfThingInEnvelope) {
        if (list.size() <= indexOfThingInEnvelope) {
            throw new IllegalArgumentException("List is not allowed to end with an element inside envelope. ");
        }
        if (thingsToEnvelope.test(list.get(indexOfThingInEnvelope))) {
            return findEndOfEnvelope(indexOfThingInEnvelope + 1);
        } else {
            return indexOfThingInEnvelope;
        }
    }


}
