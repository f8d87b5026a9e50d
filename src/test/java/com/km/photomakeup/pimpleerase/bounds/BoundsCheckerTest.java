/*
 * Checks where BoundsChecker finds room for a rect of the same size beside a given rect, inside a
 * view laid out at 100x80. The left and top checks use only the rect. The right and bottom checks
 * also use the view's width and height.
 */
package com.km.photomakeup.pimpleerase.bounds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.km.photomakeup.pimpleerase.view.ObjectEraseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoundsCheckerTest {

    /** A 20x20 rect has room on a side while a rect as big still fits there in the 100x80 view. */
    @Test
    public void roomOnEachSideEndsAtTheViewsEdges() {
        // layout alone gives the view a width of 100 and a height of 80, without a parent.
        ObjectEraseView view = new ObjectEraseView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 80);

        // A 20-wide rect at left 20 has exactly its own width to its left. At left 19 it does not.
        assertTrue(BoundsChecker.hasRoomLeft(new Rect(20, 30, 40, 50)));
        assertFalse(BoundsChecker.hasRoomLeft(new Rect(19, 30, 39, 50)));
        // 80 + 20 = 100 fits the width of 100, while 81 + 20 = 101 goes past it.
        assertTrue(BoundsChecker.hasRoomRight(new Rect(60, 30, 80, 50), view));
        assertFalse(BoundsChecker.hasRoomRight(new Rect(61, 30, 81, 50), view));
        assertTrue(BoundsChecker.hasRoomTop(new Rect(30, 20, 50, 40)));
        assertFalse(BoundsChecker.hasRoomTop(new Rect(30, 19, 50, 39)));
        // 60 + 20 = 80 reaches the height of 80 exactly, while 61 + 20 = 81 goes past it.
        assertTrue(BoundsChecker.hasRoomBottom(new Rect(30, 40, 50, 60), view));
        assertFalse(BoundsChecker.hasRoomBottom(new Rect(30, 41, 50, 61), view));
    }
}
