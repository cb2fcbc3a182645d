package app.text;

public class StringUtils extends TextHelperBase {

    /**
     * Bit 2 of {@code flags} makes the search start at index 0 instead of {@code startIndex}.
     */
    public static int indexOf(String sequence, char searchedChar, int startIndex, int flags) {
        // Returns -1 when the character is absent; a negative startIndex searches from 0.
        return sequence.indexOf(searchedChar, (flags & 2) != 0 ? 0 : startIndex);
    }
}
