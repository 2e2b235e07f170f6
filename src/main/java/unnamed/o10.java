/*
 * A list under construction: open for adding until od0.d finishes it.
 */
package unnamed;

import java.util.ArrayList;

public final class o10 extends ArrayList<String> {
    boolean finished;

    @Override
    public boolean add(String element) {
        if (finished) throw new UnsupportedOperationException();
        return super.add(element);
    }
}
