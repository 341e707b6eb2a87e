import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.applet.MainFrame;

/** Hosts eulerTop the way main does and works its controls on the event thread, as a user would. */
class Hosted implements AutoCloseable {
    final eulerTop top = new eulerTop("app");
    final MainFrame frame = new MainFrame(top, 1280, 1024);

    Hosted() {
        await("the menus", () -> shown(button("?")) && shown(button("Move to")), 60);
    }

    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static boolean shown(Component c) {
        return c != null && c.isShowing();
    }

    Button button(String label) {
        return find(frame, Button.class, b -> b.getLabel().equals(label));
    }

    Label label(String text) {
        return find(frame, Label.class, l -> l.getText().equals(text));
    }

    JComboBox<?> combo(String item) {
        return find(frame, JComboBox.class, c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(item) >= 0);
    }

    AbstractButton check(String text) {
        return find(frame, AbstractButton.class, b -> b.getText().equals(text));
    }

    static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e.getCause());
        }
    }

    static Runnable pressing(Button b) {
        return () -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    void press(String label) {
        onEdt(pressing(button(label)));
    }

    void choose(String item) {
        onEdt(() -> combo(item).setSelectedItem(item));
    }

    /** Sets the field's text; the second call lets the text event the first one posted arrive. */
    void type(TextField field, String text) {
        onEdt(() -> field.setText(text));
        onEdt(() -> { });
    }

    /** Starts the top and waits for the intro to hand over to the physics timer. */
    void start() {
        press("Start Top");
        running();
    }

    void running() {
        await("the physics steps", () -> top.pass > 5, 30);
    }

    /** Runs the action, which must raise a message dialog; closes it and returns its message. */
    static String dialog(Runnable action) {
        SwingUtilities.invokeLater(action);
        JOptionPane[] pane = new JOptionPane[1];
        await("a message dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    pane[0] = find((JDialog) w, JOptionPane.class, p -> true);
                }
            }
            return pane[0] != null;
        }, 20);
        onEdt(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        return pane[0].getMessage().toString();
    }

    static void await(String what, BooleanSupplier done, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("waited " + seconds + " s for " + what);
            }
            pause(0.05);
        }
    }

    static void pause(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a private field of the program, for state that no control shows. */
    Object peek(String name) {
        try {
            Field field = eulerTop.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(top);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The transform of one of the program's scene groups that may be read while live. */
    Transform3D transform(String group) {
        Transform3D t = new Transform3D();
        ((TransformGroup) peek(group)).getTransform(t);
        return t;
    }

    /** Theta in degrees as the top row shows it. */
    double theta() {
        String text = top.labelTheta.getText();
        return Double.parseDouble(text.substring(text.indexOf("Theta=") + 6, text.indexOf(" deg")));
    }

    @Override
    public void close() {
        top.destroy();
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
