/*
 * Tests of the 3D view. They compare screen captures of the canvas before and after view changes,
 * read the transforms of named scene groups while the scene is live, and drive the mouse
 * behaviours with a Robot. Screen tests use the fraction of sampled pixels that differ, with
 * thresholds for moved and restored views. The mouse test waits for rendered frames between moves,
 * so each move reaches the behaviours.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.View;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

class ViewTest {
    static Robot robot() {
        try {
            return new Robot();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Captures just the canvas area at its place on screen.
     */
    static BufferedImage shot(Canvas3D c) {
        return robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
    }

    /** The share of pixels that differ between two shots of one canvas. */
    static double changed(BufferedImage a, BufferedImage b) {
        int n = 0;
        for (int x = 0; x < a.getWidth(); x += 4) {
            for (int y = 0; y < a.getHeight(); y += 4) {
                n += a.getRGB(x, y) != b.getRGB(x, y) ? 1 : 0;
            }
        }
        // Every fourth pixel in both directions is sampled, so each hit stands for 16 pixels. On
        // an 800×600 canvas, 3000 differing samples give 3000·16/480000 = 0.1.
        return n * 16.0 / (a.getWidth() * a.getHeight());
    }

    @Test
    void movingToARoomCornerMovesTheViewAndClosesThePanel() {
        try (Hosted h = new Hosted()) {
            h.start();
            h.press("Pause Phi");
            Hosted.pause(0.5);
            BufferedImage main = shot(h.top.canvas);
            h.press("Move to");
            assertTrue(Hosted.shown(h.button("Room Corner #2")));
            // While the location panel is open, Move to is disabled.
            assertFalse(h.button("Move to").isEnabled());
            h.press("Room Corner #2");
            assertFalse(Hosted.shown(h.button("Room Corner #2")));
            assertTrue(h.button("Move to").isEnabled());
            // At least about 8% of the picture must differ before the move counts.
            Hosted.await("the view to move", () -> changed(main, shot(h.top.canvas)) > 0.08, 5);
            double moved = changed(main, shot(h.top.canvas));
            h.press("Move to");
            h.press("Start Scene");
            // Start Scene resets the intro counter at once.
            assertTrue(h.top.passStarter < 2 * h.top.rate2);
            Hosted.await("the replayed intro", () -> h.top.passStarter > 4.1 * h.top.rate2, 15);
            // After the replayed intro the view returns, so the difference falls to under half its
            // moved value.
            Hosted.await("the view back", () -> changed(main, shot(h.top.canvas)) < moved / 2, 5);
        }
    }

    @Test
    void theLocationPanelClosesItselfAfterTenSeconds() {
        try (Hosted h = new Hosted()) {
            h.start();
            h.press("Move to");
            // At 9 s the panel is still up, and it must close within the next 3 s.
            Hosted.pause(9);
            assertTrue(Hosted.shown(h.button("Main")));
            Hosted.await("the panel to close", () -> !Hosted.shown(h.button("Main")), 3);
            assertTrue(h.button("Move to").isEnabled());
        }
    }

    @Test
    void noAxesMovesTheAxesOutOfViewAndAxesBringsThemBack() {
        try (Hosted h = new Hosted()) {
            h.start();
            h.press("More");
            h.choose("No Axes");
            // No Axes moves the axes group 10 along x, and Axes returns it to 0.
            Hosted.await("the axes out of view", () -> shift(h, "objRotateAxes") == 10.0, 5);
            h.choose("Axes");
            Hosted.await("the axes back", () -> shift(h, "objRotateAxes") == 0.0, 5);
        }
    }

    /** How far along x the named group of the program's scene is moved. */
    static double shift(Hosted h, String group) {
        Vector3d at = new Vector3d();
        h.transform(group).get(at);
        // The x part of the group's translation.
        return at.x;
    }

    @Test
    void texturesReplaceTheTopsOrTheRoomsTextures() {
        try (Hosted h = new Hosted()) {
            h.start();
            h.press("More");
            for (String choice : new String[] {"Choice 1", "Choice 2", "Choice 3", "No Top Texture"}) {
                TextureLoader before = h.top.tex;
                h.choose(choice);
                // Each top texture choice loads a new TextureLoader.
                assertNotSame(before, h.top.tex, choice);
            }
            TextureLoader before = h.top.tex;
            h.choose("Choice 5");
            // Choice 5 leaves the loader unchanged.
            assertTrue(before == h.top.tex);
            h.choose("Highres Scene");
            assertNotSame(before, h.top.tex);
            // Highres Scene reloads the loader and sets the highres flag.
            assertTrue((Boolean) h.peek("useHighres"));
        }
    }

    @Test
    void draggingWithEachButtonRotatesTranslatesAndZoomsTheRoom() {
        try (Hosted h = new Hosted()) {
            h.start();
            Robot robot = robot();
            // Auto-wait makes each Robot event wait until it has been processed.
            robot.setAutoWaitForIdle(true);
            View view = h.top.canvas.getView();
            Point p = h.top.canvas.getLocationOnScreen();
            String[] groups = {"objSceneOrientationMouseRotate", "objSceneOrientationMouseTranslate", "objSceneOrientationMouseZoom"};
            // Button 1 rotates, button 3 translates and button 2 zooms, matching the group order
            // above.
            int[] buttons = {InputEvent.BUTTON1_DOWN_MASK, InputEvent.BUTTON3_DOWN_MASK, InputEvent.BUTTON2_DOWN_MASK};
            for (int k = 0; k < 3; k++) {
                String group = groups[k];
                // Each group is untouched until its own drag.
                assertEquals(new Transform3D(), h.transform(group), group);
                robot.mouseMove(p.x + 400, p.y + 300);
                robot.mousePress(buttons[k]);
                for (int d = 1; d <= 10; d++) {
                    frames(view);
                    // The drag goes 10 steps of (8, 5) pixels from (400, 300), 80 by 50 pixels in
                    // all.
                    robot.mouseMove(p.x + 400 + 8 * d, p.y + 300 + 5 * d);
                }
                frames(view);
                robot.mouseRelease(buttons[k]);
                Hosted.await(group, () -> !h.transform(group).equals(new Transform3D()), 5);
            }
        }
    }

    /** Lets the behaviours take the last mouse event alone: they act on the last event of a batch only. */
    static void frames(View view) {
        long frame = view.getFrameNumber();
        // Passing frame + 1 means at least two frames have been rendered since the call.
        Hosted.await("two frames", () -> view.getFrameNumber() > frame + 1, 5);
    }
}
