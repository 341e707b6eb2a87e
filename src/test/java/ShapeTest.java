/*
 * Tests of the body shape controls. One checks that a cylinder chosen before start fixes
 * centre-of-mass mode and builds the body with the given h/r and vertex count. The other checks
 * that Perturb rewrites alpha and omega for an axial cone.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShapeTest {
    @Test
    void cylinderChosenBeforeStartRunsAboutItsCentreOfMassWithTheSizeAndVerticesGiven() {
        try (Hosted h = new Hosted()) {
            h.choose("Cylinder h/r:");
            // Choosing the cylinder ticks cm and locks it.
            assertTrue(h.check("cm").isSelected());
            assertFalse(h.check("cm").isEnabled());
            h.type(h.top.textObject3D, "3");
            h.press("More");
            h.choose("10");
            h.start();
            assertEquals("cylinder", h.top.object3DString);
            assertEquals(3.0, h.top.heightObject3D / h.top.radiusObject3D, 1e-5);
            // h/r = 3 and h·r = 0.75 give r = 0.5 and h = 1.5.
            assertEquals(0.75, h.top.heightObject3D * h.top.radiusObject3D, 1e-5);
            // The "10" choice sets the number of vertices round the body.
            assertEquals(10, h.peek("smoothnessObject3D"));
            Hosted.await("the top row", () -> h.top.labelTheta.getText().startsWith("Prolate Top"), 5);
        }
    }

    @Test
    void perturbingAnAxialConeWritesTheNewAlphaAndOmega() {
        try (Hosted h = new Hosted()) {
            Hosted.onEdt(h.check("cm")::doClick);
            h.choose("omega (Hz):");
            h.type(h.top.textAlpha, "0");
            h.start();
            h.press("More");
            assertTrue(h.top.textLambda.isShowing() && h.top.textLambda.isEnabled());
            h.type(h.top.textLambda, "0.3");
            h.type(h.top.textMu, "0.4");
            // With lambda 0.3 and mu 0.4, 0.09 + 0.16 = 0.25, so omega grows by √1.25 ≈ 1.118 to
            // about 1.755 Hz, and alpha becomes acos(1/√1.25) ≈ 26.57°.
            h.press("Perturb");
            Hosted.await("the new alpha and omega", () -> !h.top.textAlpha.getText().equals("0") && !h.top.textOmega.getText().equals("1.57"), 5);
            assertEquals(Math.toDegrees(Math.acos(1 / Math.sqrt(1.25))), Double.parseDouble(h.top.textAlpha.getText()), 1e-9);
            assertEquals(1.57 * Math.sqrt(1.25), Double.parseDouble(h.top.textOmega.getText()), 1e-9);
        }
    }
}
