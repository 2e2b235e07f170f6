/*
 * A successful regex match: the Matcher that found it and the text it searched.
 */
package unnamed;

import java.util.regex.Matcher;

public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /** The groups of the match, element 0 being the whole match. */
    public final MatchGroupList getGroupValues() {
        return new MatchGroupList(this);
    }
}
