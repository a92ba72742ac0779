package cowboy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs MIDlets in MicroEmulator without a window, as org.microemu.app.Headless does, with RMS in
 * memory. The emulator is kept, so a second start of a MIDlet sees the RMS of the first.
 */
public class Phone {

    private static Common emulator;
    private static MIDlet midlet;

    public static MIDlet start(String midletClass) throws Exception {
        if (emulator == null) {
            emulator = (Common) field(new Headless(), "emulator");
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "128", "128", "--propertiesjad", "src/main/jad/kowboyman.jad", midletClass));
            emulator.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        setField(emulator, "midletClassOrUrl", midletClass);
        MIDlet before = midlet;
        emulator.initMIDlet(true);
        until("a new " + midletClass, () -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass));
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the current screen is of the given type and, for a form, shows the text. */
    public static Displayable await(Class<?> type, String text) throws Exception {
        until("no " + type.getSimpleName() + " with " + text, () -> type.isInstance(current())
                && (text == null || text(current()).contains(text)));
        return current();
    }

    /** The title, then the texts of a form's items or a list's entries, one a line. */
    public static String text(Displayable d) {
        StringBuilder b = new StringBuilder();
        if (d != null) {
            b.append(d.getTitle()).append('\n');
        }
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                b.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('\n');
            }
        } else if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < l.size(); i++) {
                b.append(l.getString(i)).append('\n');
            }
        }
        return b.toString();
    }

    public static List<String> commands(Displayable d) throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commandList(d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Presses the command with this label, once a screen that has it is current. */
    public static void press(String label) throws Exception {
        for (int i = 0; i < 500; i++) {
            Displayable d = current();
            for (Object c : d == null ? new Vector<Object>() : commandList(d)) {
                if (((Command) c).getLabel().equals(label)) {
                    display().commandAction((Command) c, d);
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no command " + label + " in " + commands(current()));
    }

    /**
     * Selects the entry with this text, as the select key does, once a list of the menus that has
     * it is current.
     */
    public static void choose(String entry) throws Exception {
        await(javax.microedition.lcdui.List.class, "\n" + entry + "\n");
        until("the menus' own list", () -> current() == field(((KowboyMan) midlet).menuScreens, "list"));
        javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(entry)) {
                l.setSelectedIndex(i, true);
                display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, l);
                return;
            }
        }
    }

    /** Waits until the condition holds. */
    public static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        if (!condition.call()) {
            throw new AssertionError(what);
        }
    }

    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    private static Vector<?> commandList(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** A field of the object, or a static field where o is a Class. */
    private static Field declared(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object field(Object o, String name) throws Exception {
        return declared(o, name).get(o);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        declared(o, name).set(o, value);
    }
}
