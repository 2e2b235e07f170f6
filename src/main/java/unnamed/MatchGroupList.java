/*
 * Presents the groups of a regex match as a read-only list of strings. It reads the Matcher in
 * RegexMatch on every call, so it reflects the matcher's current state. Element 0 is the whole
 * match. contains, indexOf and lastIndexOf reject non-String arguments before searching, so other
 * types are never compared.
 */
package unnamed;

/**
 * The groups of a regex match as a list; a group that did not match reads as "".
 */
public final class MatchGroupList extends ReadOnlyList {
    public final RegexMatch matchState;

    public MatchGroupList(RegexMatch matchState) {
        super(0);
        this.matchState = matchState;
    }

    @Override
    public final int getSize() {
        // groupCount leaves out group 0, hence the +1: a pattern with two groups gives a size of
        // 3.
        return matchState.matcher.groupCount() + 1;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof String)) {
            return false;
        }
        return super.contains(element);
    }

    @Override
    public final Object get(int index) {
        // Matcher.group throws for an index outside 0..groupCount, so callers must stay within
        // getSize.
        String group = matchState.matcher.group(index);
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.indexOf(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.lastIndexOf(element);
    }
}
