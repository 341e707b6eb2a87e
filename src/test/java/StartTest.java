/*
 * Checks that a freshly hosted window holds the 3D canvas, the toolbar buttons, the labels of the
 * bottom row, the omega and shape combo boxes and the cm check box, all shown at the 1280×1024
 * size that Hosted gives the frame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jogamp.java3d.Canvas3D;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void mainsWindowHoldsCanvasToolbarAndBottomRow() {
        try (Hosted h = new Hosted()) {
            assertEquals(1280, h.top.getWidth());
            assertEquals(1024, h.top.getHeight());
            // A showing Canvas3D means the 3D view is laid out.
            assertTrue(Hosted.find(h.frame, Canvas3D.class, c -> c.isShowing()) != null);
            for (String b : new String[] {"Move to", "Monitor", "Start Top", "More", "?"}) {
                assertTrue(h.button(b).isShowing(), b);
            }
            for (String l : new String[] {"deltaT(Monitor)", "# Values", "Theta (t0;d)"}) {
                assertTrue(h.label(l).isShowing(), l);
            }
            // The combo boxes are found by one of their items.
            assertNotNull(h.combo("omega3 (Hz):"));
            assertNotNull(h.combo("Cone h/r:"));
            assertTrue(h.check("cm").isShowing());
        }
    }
}
