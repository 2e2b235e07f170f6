/*
 * A list that can be read but not changed. Subclasses give getSize and get; contains, indexOf and
 * lastIndexOf compare by equality, and every change throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;

public abstract class ReadOnlyList extends AbstractList<Object> {
    protected ReadOnlyList(int modCount) {
        this.modCount = modCount;
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
