/*
 * Tests of the program's menus: the More/Less rows, the Monitor spreadsheet window, the dt, fps
 * and slow-motion choices, and the information dialog. Each test works the controls through Hosted
 * and then checks panel contents, public fields such as rate and targetFPS, or the message a
 * dialog shows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.TextField;
import javax.swing.AbstractButton;
import org.junit.jupiter.api.Test;

class MenuTest {
    @Test
    void moreShowsTheFurtherRowsAndLessHidesThem() {
        try (Hosted h = new Hosted()) {
            h.press("More");
            // More grows the bottom panel from 2 rows to 5.
            assertEquals(5, h.top.bottomPanel.getComponentCount());
            assertTrue(Hosted.shown(h.top.textLoadG) && Hosted.shown(h.combo("Uniform Precession top")) && Hosted.shown(h.button("Perturb")));
            h.press("Less");
            assertEquals(2, h.top.bottomPanel.getComponentCount());
            assertFalse(Hosted.shown(h.top.textLoadG));
            assertTrue(Hosted.shown(h.button("More")));
        }
    }

    @Test
    void monitorListsTheChosenNumberOfSamplesInItsOwnWindowUntilClosed() {
        try (Hosted h = new Hosted()) {
            h.start();
            // The samples are 0.05 s apart, and 5 of them are shown.
            h.type(h.top.textDeltaTMonitor, "0.05");
            h.type(h.top.numValuesMonitorText, "5");
            h.press("Monitor");
            Hosted.await("the spreadsheet", () -> Hosted.shown(h.top.monitorFrame), 10);
            assertEquals("Euler Top Spreadsheet", h.top.monitorFrame.getTitle());
            // The Monitor button is hidden while the spreadsheet is open.
            assertFalse(Hosted.shown(h.button("Monitor")));
            Container sheet = h.top.monitorPanel;
            // The 6 rows are one header row and the 5 requested samples.
            assertEquals(6, sheet.getComponentCount());
            String[] header = {"Time (s)", "Theta (deg)", "Theta Dot (Hz)", "omega (Hz)", "Phi Dot (Hz)", "Psi Dot (Hz)", "pPsi", "pPhi", "Energy"};
            for (int k = 0; k < 9; k++) {
                assertEquals(header[k], cell(sheet, 0, k));
            }
            double t1 = Double.parseDouble(cell(sheet, 1, 0)), t2 = Double.parseDouble(cell(sheet, 2, 0));
            // Consecutive sample times differ by the chosen deltaT.
            assertEquals(0.05, t2 - t1, 1e-9);
            AbstractButton close = Hosted.find(h.top.monitorFrame, AbstractButton.class, b -> b.getText().equals("Close Window"));
            Hosted.onEdt(close::doClick);
            // Close Window disposes the frame and brings the Monitor button back.
            assertFalse(h.top.monitorFrame.isDisplayable());
            assertTrue(Hosted.shown(h.button("Monitor")));
        }
    }

    /**
     * Each row of the sheet is a container, and each cell in it is a TextField.
     */
    static String cell(Container sheet, int row, int column) {
        return ((TextField) ((Container) sheet.getComponent(row)).getComponent(column)).getText();
    }

    @Test
    void dtAndFpsSetTheStepAndRedrawRatesAndSlowMotionShrinksTheStep() {
        try (Hosted h = new Hosted()) {
            h.press("More");
            h.choose("0.01");
            h.choose("60");
            h.start();
            // A dt of 0.01 gives 100 steps per second.
            assertEquals(100, h.top.rate);
            assertEquals(60, h.top.targetFPS);
            // The dt choice is locked while the top runs.
            assertFalse(h.combo("0.01").isEnabled());
            h.choose("1000");
            // The fps choice is held to the step rate: 1000 becomes 100 at a rate of 100, and
            // stays 1000 once slow motion raises the rate to 1000.
            assertEquals(100, h.top.targetFPS);
            h.choose("0.5");
            // Slow motion divides the step rate's time base: a factor of 0.5 gives 200 and 0.1
            // gives 1000.
            assertEquals(200, h.top.rate);
            h.choose("0.1");
            assertEquals(1000, h.top.rate);
            h.choose("1000");
            assertEquals(1000, h.top.targetFPS);
            h.press("Move to");
            h.press("Start Scene");
            // The intro replays at the raised rate, so passStarter is compared with rate2.
            Hosted.await("the intro replayed above the base rate", () -> h.top.passStarter > 4.1 * h.top.rate2, 15);
            h.choose("Slow Motion off");
            // Turning slow motion off returns the rate to 100.
            assertEquals(100, h.top.rate);
        }
    }

    @Test
    void questionMarkShowsTheInformation() {
        try (Hosted h = new Hosted()) {
            String message = Hosted.dialog(Hosted.pressing(h.button("?")));
            assertTrue(message.startsWith("Euler force-free top created by"), message);
        }
    }
}
