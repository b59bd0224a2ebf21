// Part of the stand-in for the outside gel server that the Carol clients talk to.
package gelserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pairs (source index, target index) in the order they were added, and the history:
 * history[k] is the number of pairs before step k (step 0 the global match, k >= 1 extensions).
 */
class Matching {
    final List<int[]> pairs = new ArrayList<>();
    final List<Integer> history = new ArrayList<>();

    /** The matching as it stood after step k. */
    Matching level(int k) {
        Matching m = new Matching();
        int end = k + 1 < history.size() ? history.get(k + 1) : pairs.size();
        m.pairs.addAll(pairs.subList(0, Math.max(0, Math.min(end, pairs.size()))));
        m.history.addAll(history.subList(0, Math.max(0, Math.min(k + 1, history.size()))));
        return m;
    }

    /** Index of the pair whose side (0 source, 1 target) is idx, or -1. */
    int find(int side, int idx) {
        for (int i = 0; i < pairs.size(); i++)
            if (pairs.get(i)[side] == idx)
                return i;
        return -1;
    }

    /** Removes pair pos and keeps the old/new split. */
    void remove(int pos) {
        pairs.remove(pos);
        for (int k = 0; k < history.size(); k++)
            if (history.get(k) > pos)
                history.set(k, history.get(k) - 1);
    }

    /** HISTORY_OUT. */
    void send(Wire w) throws IOException {
        int[] table = new int[2 * pairs.size()];
        for (int i = 0; i < pairs.size(); i++) {
            table[2 * i] = pairs.get(i)[0];
            table[2 * i + 1] = pairs.get(i)[1];
        }
        w.wI(pairs.size());
        w.wIa(table);
        w.wI(history.size());
        w.wIa(history.stream().mapToInt(Integer::intValue).toArray());
    }

    /** HISTORY_IN. */
    static Matching receive(Wire w) throws IOException {
        Matching m = new Matching();
        int n = w.rI();
        int[] table = w.rIa(2 * n);
        int h = w.rI();
        for (int i = 0; i < n; i++)
            m.pairs.add(new int[] {table[2 * i], table[2 * i + 1]});
        for (int v : w.rIa(h))
            m.history.add(v);
        return m;
    }

    /**
     * UNMATCHED: for each side the unmatched spots of the upper intensity classes (main list)
     * and the others (more list); an array goes out only for a non-empty list.
     */
    void sendUnmatched(Wire w, SpotSet source, SpotSet target) throws IOException {
        for (int side = 0; side < 2; side++) {
            SpotSet set = side == 0 ? source : target;
            int n = set == null ? 0 : set.size();
            boolean[] matched = new boolean[n];
            for (int[] p : pairs)
                if (p[side] >= 0 && p[side] < n)
                    matched[p[side]] = true;
            List<Integer> main = new ArrayList<>(), more = new ArrayList<>();
            for (int i = 0; i < n; i++)
                if (!matched[i])
                    (set.dintens[i] > 5 ? main : more).add(i);
            for (List<Integer> list : List.of(main, more)) {
                w.wI(list.size());
                if (!list.isEmpty())
                    w.wIa(list.stream().mapToInt(Integer::intValue).toArray());
            }
        }
    }
}
