/*
 * Checks ImageHistory's undo and redo limits using one-pixel snapshots that carry their number in
 * the blue channel. The history keeps the last four snapshots. Undo stops at the oldest one kept,
 * redo steps forward again, and a push discards anything left to redo.
 */
package com.km.photomakeup.hairColorChanger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The undo limits of the hair, lipstick and eyebrow screens' ImageHistory. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void keepsFourSnapshotsAndRedoesUntilTheNextPush() {
        ImageHistory history = new ImageHistory();
        // Five pushes go into a history that keeps four.
        for (int i = 1; i <= 5; i++) {
            history.push(snapshot(i));
        }
        // Snapshot 1 was dropped for the fifth; undo stops at the oldest one kept.
        assertEquals(4, number(history.undo()));
        // Each undo returns the snapshot below the one before it.
        assertEquals(3, number(history.undo()));
        assertEquals(2, number(history.undo()));
        // At the oldest kept snapshot, undo returns it again rather than nothing.
        assertEquals(2, number(history.undo()));

        assertEquals(3, number(history.redo()));
        assertTrue(history.canRedo());
        // Pushing after an undo discards the redo branch. Undo then returns 3, the snapshot below
        // 6.
        history.push(snapshot(6));
        assertFalse(history.canRedo());
        assertEquals(3, number(history.undo()));
    }

    /** A one-pixel snapshot whose blue channel holds its number. */
    private static Bitmap snapshot(int number) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Alpha is forced opaque so getPixel returns the value as written. Numbers must stay below
        // 256 to fit in the blue byte.
        bitmap.eraseColor(0xff000000 | number);
        return bitmap;
    }

    private static int number(Bitmap bitmap) {
        // The low byte is the blue channel.
        return bitmap.getPixel(0, 0) & 0xff;
    }
}
