package de.alvevik.inf.Carol;

import gelserver.GelServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support: the stand-in server in-process, waiting for windows, running on the event thread.
 */
public class Gui {
    public static final File DATA = new File("stubs/data");

    public static GelServer startServer() throws IOException {
        return new GelServer(0, DATA).start();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** The first showing window of this type, waited for. */
    public static <T extends Window> T window(Class<T> type) throws InterruptedException {
        return window(type, w -> true);
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            });
        } catch (InvocationTargetException e) {
            throw new Exception(e.getCause());
        }
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    public static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    /** The first component of this type under c (menus included), or null. */
    public static <T> T find(Container c, Class<T> type) {
        return find(c, type, t -> true);
    }

    public static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        Component[] children = c instanceof javax.swing.JMenu
            ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The button or menu item under c with this text. */
    public static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        if (b == null)
            throw new AssertionError("no button " + text);
        return b;
    }

    /** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
    public static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for the file chooser dialog, selects f and approves. */
    public static void chooseFile(File f) throws Exception {
        JDialog dialog = window(JDialog.class, d -> find(d, JFileChooser.class) != null);
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(f);
            chooser.approveSelection();
            return null;
        });
    }

    /** Waits for an option pane dialog and presses the button with this text. */
    public static void answer(String buttonText) throws Exception {
        JDialog dialog = window(JDialog.class, d -> find(d, JOptionPane.class) != null);
        onEdt(() -> {
            button(dialog, buttonText).doClick();
            return null;
        });
    }

    public static <T extends Window> T window(Class<T> type, java.util.function.Predicate<T> test)
            throws InterruptedException {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            return false;
        });
        return found.get();
    }

    /** Status of the last System.exit since trapExit(), or null. */
    public static volatile Integer exitStatus;

    /** Turns the next System.exit into a recorded status and a SecurityException. */
    @SuppressWarnings("removal")
    public static void trapExit() {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int status) {
                exitStatus = status;
                System.setSecurityManager(null);
                throw new SecurityException("exit " + status);
            }
        });
    }
}
