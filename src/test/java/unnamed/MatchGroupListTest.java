/*
 * Checks the group values a RegexMatch exposes. Index 0 holds the whole match and each capture
 * group follows it, with groups that matched nothing read as empty strings. Searches match strings
 * only.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MatchGroupListTest {
    private static MatchGroupList groups(String regex, String input) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        assertTrue(matcher.find());
        return new RegexMatch(matcher, input).getGroupValues();
    }

    @Test
    public void listsTheWholeMatchThenEachGroupWithUnmatchedOnesEmpty() {
        // In "at 7:30 sharp" the match is 7:30, with groups 7 and 30. The optional (am) group took
        // no part, so the list has size 4 and ends with "".
        MatchGroupList list = groups("(\\d+):(\\d+)(am)?", "at 7:30 sharp");
        assertEquals(4, list.size());
        assertEquals("7:30", list.get(0));
        assertEquals("30", list.get(2));
        assertEquals("", list.get(3));
    }

    @Test
    public void searchesFindStringsOnlyAndNeverOtherTypes() {
        // "77" gives the values 77, 7 and 7, so the first "7" is at index 1 and the last at 2.
        // Integer 7 and char '7' are never found.
        MatchGroupList list = groups("(\\d)(\\d)", "77");
        assertTrue(list.contains("7"));
        assertEquals(1, list.indexOf("7"));
        assertEquals(2, list.lastIndexOf("7"));
        assertFalse(list.contains(7));
        assertEquals(-1, list.indexOf(7));
        assertEquals(-1, list.lastIndexOf('7'));
    }
}
