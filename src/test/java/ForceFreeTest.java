/*
 * Tests of the force-free top, where the "cm" check box is clicked before start so the body turns
 * about its centre of mass. Each test builds a Hosted window in try-with-resources, so the program
 * is destroyed and its windows disposed even when an assertion fails. Controls are set through
 * Hosted on the event thread, and then Start Top is pressed. The tests then poll the top-row
 * labels, the cumulative angles and the step counter pass, because the physics timer updates them
 * on its own schedule.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import org.jogamp.java3d.Transform3D;
import org.junit.jupiter.api.Test;

class ForceFreeTest {
    /** Theta of a cone of h/r 1.5 about its centre of mass: tan theta = (I1/I3) tan alpha. */
    static double coneTheta(double alphaDeg) {
        // The factor is I1/I3 from the formula above. For alpha 20: tan 20° = 0.36397, times
        // 0.78125 gives 0.28435, and atan of that gives about 15.87°.
        return Math.toDegrees(Math.atan(0.78125 * Math.tan(Math.toRadians(alphaDeg))));
    }

    /**
     * One click turns centre-of-mass mode on, since the box starts unselected; clicking again
     * turns the gravity top back on.
     */
    static Hosted aboutCm() {
        Hosted h = new Hosted();
        Hosted.onEdt(h.check("cm")::doClick);
        return h;
    }

    @Test
    void forceFreeTopOpensTheDoorThenPrecesses() {
        try (Hosted h = aboutCm()) {
            assertEquals("Alpha (deg)", h.top.alphaLabel.getText());
            h.start();
            // A door transform other than the identity shows that the intro animation has run.
            assertNotEquals(new Transform3D(), h.transform("boxDoorRotator"));
            // The label is filled by the timer after start, so it is polled rather than read once.
            Hosted.await("the top row", () -> h.top.labelTheta.getText().startsWith("Oblate Top, Theta="), 5);
            assertEquals(coneTheta(2.2), h.theta(), 1e-5);
            // The optional 3 lets the label show either omega or omega3.
            assertTrue(h.top.labelOmega.getText().matches("omega3?=[0-9.]+ Hz"), h.top.labelOmega.getText());
            assertTrue(h.top.labelPhiPsiDot.getText().matches("Phi dot=.+ Hz; +Psi dot=.+ Hz"), h.top.labelPhiPsiDot.getText());
            assertTrue(Hosted.shown(h.button("Pause Phi")));
            double phi = h.top.cumulativePhi;
            Hosted.pause(0.3);
            // Phi keeps accumulating while the top runs unpaused.
            assertNotEquals(phi, h.top.cumulativePhi);
        }
    }

    @Test
    void aVerticalAxisIsCalledProlateOrOblateByTheShape() {
        try (Hosted h = aboutCm()) {
            // An alpha of 0 puts the spin axis on the vertical, and the h/r of 3 makes the body
            // prolate.
            h.type(h.top.textAlpha, "0");
            h.type(h.top.textObject3D, "3");
            h.start();
            Hosted.await("the top row", () -> h.top.labelTheta.getText().startsWith("Prolate Top, Theta=0 deg"), 5);
        }
    }

    @Test
    void startRefusesAlpha90WithOmega3AndHeightRatiosOutsideTheRange() {
        try (Hosted h = new Hosted()) {
            h.type(h.top.textAlpha, "90");
            // omega3 is omega·cos alpha, as a later test checks, so at 90° omega cannot be
            // recovered from omega3.
            assertTrue(Hosted.dialog(Hosted.pressing(h.button("Start Top"))).startsWith("omega is undefined"));
            h.type(h.top.textAlpha, "10");
            h.type(h.top.textObject3D, "15.5");
            // 15.5 lies above the upper bound of 15.0.
            assertTrue(Hosted.dialog(Hosted.pressing(h.button("Start Top"))).startsWith("Please enter [0.05,15.0]"));
            // After a refusal nothing has started: the start button stays, the dt box is still
            // enabled, no pause button exists and no step has run.
            assertTrue(Hosted.shown(h.button("Start Top")));
            assertTrue(((Component) h.peek("dtBox")).isEnabled());
            assertNull(h.button("Pause Phi"));
            assertEquals(0, h.top.pass);
            // 15 sits on the bound and is accepted.
            h.type(h.top.textObject3D, "15");
            h.start();
            assertTrue(Hosted.shown(h.button("Apply Changes")));
        }
    }

    @Test
    void applyChangesSetsTheNewAlphaAndOmegaWhileRunningAndRefusesAlpha90() {
        try (Hosted h = aboutCm()) {
            h.start();
            h.type(h.top.textAlpha, "20");
            // Typing a change while running is what enables Apply Changes; applying it disables
            // the button again.
            assertTrue(h.button("Apply Changes").isEnabled());
            h.press("Apply Changes");
            Hosted.await("the new theta", () -> Math.abs(h.theta() - coneTheta(20)) < 1e-5, 5);
            assertFalse(h.button("Apply Changes").isEnabled());
            h.type(h.top.textAlpha, "90");
            assertTrue(Hosted.dialog(Hosted.pressing(h.button("Apply Changes"))).startsWith("omega is undefined"));
            // Once alpha 90 is refused, theta must stay at the alpha-20 value.
            Hosted.pause(0.5);
            assertEquals(coneTheta(20), h.theta(), 1e-5);
            h.type(h.top.textAlpha, "20");
            // In omega mode the field is read as omega, so the label reports omega3 = 1.57·cos 20°
            // ≈ 1.4753.
            h.choose("omega (Hz):");
            h.press("Apply Changes");
            Hosted.await("omega3 in the top row", () -> h.top.labelOmega.getText().startsWith("omega3="), 5);
            String omega3 = h.top.labelOmega.getText();
            // The 7 characters of "omega3=" and the 3 characters of " Hz" are cut off before
            // parsing.
            assertEquals(1.57 * Math.cos(Math.toRadians(20)), Double.parseDouble(omega3.substring(7, omega3.length() - 3)), 1e-6);
            Hosted.onEdt(h.check("cm")::doClick);
            int steps = h.top.pass;
            // Requiring more than 100 further steps makes sure the gravity motion has been
            // integrated for a while.
            Hosted.await("the gravity top", () -> h.top.labelTheta.getText().startsWith("Gravity Top, Theta=") && h.top.pass > steps + 100, 5);
            double theta = h.theta();
            Hosted.await("theta to move", () -> h.theta() != theta, 5);
        }
    }

    @Test
    void pausingPhiFreezesPhiWhilePsiAndThetaGoOnAndResumingRewindsTheClock() {
        try (Hosted h = new Hosted()) {
            h.start();
            h.press("Pause Phi");
            assertTrue(Hosted.shown(h.button("Resume Phi")));
            int paused = h.top.pass;
            // Waiting for a second step makes the angles read next come from after the pause took
            // effect.
            Hosted.await("a step after the pause", () -> h.top.pass > paused + 1, 5);
            double phi = h.top.cumulativePhi, psi = h.top.cumulativePsi, theta = h.top.cumulativeTheta;
            Hosted.pause(0.5);
            assertEquals(phi, h.top.cumulativePhi);
            assertNotEquals(psi, h.top.cumulativePsi);
            assertNotEquals(theta, h.top.cumulativeTheta);
            int before = h.top.pass;
            h.press("Resume Phi");
            // Resuming sets the step counter back below its value from before the press.
            assertTrue(h.top.pass < before);
            assertTrue(Hosted.shown(h.button("Pause Phi")));
            Hosted.pause(0.3);
            assertNotEquals(phi, h.top.cumulativePhi);
        }
    }
}
