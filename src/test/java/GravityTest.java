/*
 * Tests of the default heavy top, which rests on its tip under gravity with "cm" left unticked.
 * Each test starts the top or picks a preset, and then samples theta from the label or from
 * cumulativeTheta over fixed pauses to check the motion.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GravityTest {
    @Test
    void heavyTopOnItsTipMovesUnderGravityAndSpin() {
        try (Hosted h = new Hosted()) {
            assertFalse(h.check("cm").isSelected());
            h.start();
            // The pause gives the top-row label time to show the gravity state.
            Hosted.pause(1.5);
            assertTrue(h.top.labelTheta.getText().startsWith("Gravity Top, Theta="), h.top.labelTheta.getText());
            double before = h.theta();
            Hosted.pause(1.5);
            assertNotEquals(before, h.theta());
        }
    }

    @Test
    void aFallingTopRestartsFromItsStartAngleBeforeTouchingTheTable() {
        try (Hosted h = new Hosted()) {
            h.type(h.top.textAlpha, "20");
            // A slow spin of 0.05 is too weak to hold the top up, so it falls.
            h.type(h.top.textOmega, "0.05");
            h.start();
            Hosted.await("the fall", () -> h.top.cumulativeTheta > Math.toRadians(50), 20);
            // Going from past 50° back under 21° shows a restart near the 20° start angle.
            Hosted.await("the restart", () -> h.top.cumulativeTheta < Math.toRadians(21), 5);
        }
    }

    @Test
    void aPresetChosenWhileRunningIsAppliedToTheRunningTop() {
        try (Hosted h = new Hosted()) {
            h.start();
            h.press("More");
            // The selection runs inside dialog because the preset raises a modal message, which
            // dialog closes.
            String message = Hosted.dialog(() -> h.combo("Slow/low g top").setSelectedItem("Slow/low g top"));
            assertTrue(message.startsWith("This is a model of a slow top with low gravity"), message);
            // The preset's g of 1.0 reaches the running top.
            Hosted.await("the low g", () -> h.top.g == 1.0, 5);
            // The 40 samples, 0.05 s apart, span 2 s, and low g keeps theta under 25°.
            for (int k = 0; k < 40; k++) {
                Hosted.pause(0.05);
                assertTrue(Math.abs(Math.toDegrees(h.top.cumulativeTheta)) < 25);
            }
        }
    }

    @Test
    void uniformPrecessionPresetStartsTheTopAndHoldsThetaAt30() {
        try (Hosted h = new Hosted()) {
            h.press("More");
            String message = Hosted.dialog(() -> h.combo("Uniform Precession top").setSelectedItem("Uniform Precession top"));
            assertTrue(message.contains("uniform precession"), message);
            assertEquals(".8241646331001337", h.top.textOmega.getText());
            // The preset starts the top itself, so the test only waits for steps.
            h.running();
            for (int k = 0; k < 12; k++) {
                Hosted.pause(0.25);
                // The 12 samples over 3 s stay within 0.05° of 30°.
                assertEquals(30.0, Math.toDegrees(h.top.cumulativeTheta), 0.05);
            }
            // Start Top has become Apply Changes.
            assertEquals("Apply Changes", h.button("Apply Changes").getLabel());
        }
    }
}
