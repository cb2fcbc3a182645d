/*
 * Checks MiscUtils helpers: generated object ids and their validity checks, clamp, and argument
 * checks that throw on bad input, with rethrowFatal rethrowing fatal errors only.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MiscUtilsTest {

    @Test
    public void generatedIdsAreValidObjectIdsAndTheBoundsAreExclusive() {
        // Eight hex digits of the current time in seconds, used as the prefix the id is built on.
        String prefix = Long.toHexString(System.currentTimeMillis() / 1000);
        String id = MiscUtils.generateObjectId(prefix);
        assertEquals(24, id.length());
        assertTrue(MiscUtils.isValidObjectId(id));
        assertTrue(Checks.isValidObjectId(id));
        // Each rejected id keeps the same valid tail and changes only its first eight characters.
        // The first two use hex values the check refuses, and the third is not hex at all.
        assertFalse(MiscUtils.isValidObjectId("4b3d3b00" + "0123456789abcdef"));
        assertFalse(MiscUtils.isValidObjectId("7fffffff" + "0123456789abcdef"));
        assertFalse(MiscUtils.isValidObjectId("zz3d3b01" + "0123456789abcdef"));
        // The bare prefix is too short to be a full id.
        assertFalse(MiscUtils.isValidId(prefix));
        assertFalse(MiscUtils.isValidId(null));
    }

    @Test
    public void clampKeepsTheExcessWithinTheRequestedCount() {
        // 18 exceeds 10 by 8, which is capped at 5; 12 exceeds it by 2; 7 does not exceed it,
        // which gives 0.
        assertEquals(5, MiscUtils.clamp(10, 5, 18));
        assertEquals(2, MiscUtils.clamp(10, 5, 12));
        assertEquals(0, MiscUtils.clamp(10, 5, 7));
    }

    @Test
    public void argumentChecksRejectWhatTheOperatorsCannotTake() {
        MiscUtils.checkArguments(2, 5, 3, 1, 4);
        // Changing only the first argument from 2 to 4 makes the same call throw.
        assertThrows(IllegalArgumentException.class, () -> MiscUtils.checkArguments(4, 5, 3, 1, 4));
        assertThrows(IllegalArgumentException.class, () -> MiscUtils.verifyPositive(0, "bufferSize"));
        assertThrows(NullPointerException.class, () -> MiscUtils.checkNotNull(null, "source"));
        assertThrows(OutOfMemoryError.class, () -> MiscUtils.rethrowFatal(new OutOfMemoryError()));
        // A non-fatal exception is not rethrown, so this line must return normally.
        MiscUtils.rethrowFatal(new IllegalStateException());
    }
}
