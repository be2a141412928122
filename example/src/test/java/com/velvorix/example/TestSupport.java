/*
 * Gives the plug-in tests a shared harness. open clears the kept messages and log lines and then
 * starts the host through Example with the given plug-ins, and closeHost disposes the host's
 * window after each test. A static initializer adds a root log4j appender that copies each
 * rendered message into log. It also starts a daemon thread that every 50 ms hands each newly
 * shown JDialog, once, to answer on the event thread. The other helpers run code on the event
 * thread, poll conditions, search component trees, send clicks to buttons and the map, and count
 * pixels of the painted map.
 */
package com.velvorix.example;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;

/**
 * Opens the host as the example does, closes the modal dialogs the plug-ins open (keeping their
 * messages, answering a file chooser with the files set for it) and keeps what the plug-ins log.
 */
public abstract class TestSupport {

	/**
	 * Messages of option-pane dialogs in the order they were answered; a copy-on-write list
	 * because answer adds on the event thread while test threads read.
	 */
	protected static final List<String> messages = new CopyOnWriteArrayList<String>();
	/**
	 * Rendered message of every event reaching the appender on the root logger, added from
	 * whichever thread logs.
	 */
	protected static final List<String> log = new CopyOnWriteArrayList<String>();
	/**
	 * Files a file chooser is answered with; while null, every chooser is cancelled. Volatile
	 * because the event thread reads what the test thread sets.
	 */
	protected static volatile File[] filesToChoose;
	/**
	 * Dialogs already handed to answer, compared by identity, so a dialog that stays showing is
	 * not answered a second time.
	 */
	private static final Set<Window> closed = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
	/**
	 * Host opened by the current test; closeHost disposes its window.
	 */
	protected RDFViewerComponent host;

	static {
		// Registered once per JVM in the static initializer, so every subclass writes into the
		// same log list.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				log.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		// A modal dialog's show call does not return until the dialog closes, but it keeps
		// dispatching events, so the answer queued here with invokeLater still runs and closes it;
		// the check itself runs on this thread.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					// closed.add returns false for a dialog seen before, which keeps each dialog
					// to one answer.
					if (window instanceof JDialog && window.isShowing() && closed.add(window)) {
						SwingUtilities.invokeLater(() -> answer((JDialog) window));
					}
				}
				pause(50);
			}
		});
		// Daemon, so the endless loop does not keep the JVM alive after the tests end.
		closer.setDaemon(true);
		closer.start();
	}

	/**
	 * An option pane takes priority: its message is kept as text and its dialog is disposed. A
	 * chooser is approved with filesToChoose when these are set and cancelled otherwise. A dialog
	 * holding neither is left open.
	 */
	private static void answer(JDialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		if (pane != null) {
			messages.add(String.valueOf(pane.getMessage()));
			dialog.dispose();
		} else if (chooser != null && filesToChoose != null) {
			chooser.setSelectedFiles(filesToChoose);
			chooser.approveSelection();
		} else if (chooser != null) {
			chooser.cancelSelection();
		}
	}

	/**
	 * Clears both lists before starting, so a test only sees what was recorded from its own host
	 * onward.
	 */
	protected RDFViewerComponent open(LinkedHashMap<String, Plugin> plugins) throws Exception {
		messages.clear();
		log.clear();
		host = Example.open(plugins);
		return host;
	}

	@After
	public void closeHost() throws Exception {
		if (host != null) {
			edt(() -> SwingUtilities.getWindowAncestor(host).dispose());
		}
	}

	/**
	 * Blocks until the runnable has run on the event thread; an exception it throws comes back
	 * wrapped in InvocationTargetException, and calling this from the event thread itself throws
	 * an Error.
	 */
	protected static void edt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Turns the interrupt into an unchecked exception so callers need no extra throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to 20 s for the condition, handling the events in between. */
	protected static boolean await(BooleanSupplier condition) throws Exception {
		// 400 rounds of 50 ms make the 20 s. Each round first runs an empty task on the event
		// thread, so events queued before it are handled, and then sleeps. The final check lets a
		// change in the last round still count.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			edt(() -> {
			});
			pause(50);
		}
		return condition.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Component> T find(Container container, Class<T> type, Predicate<T> predicate) {
		// Depth-first in child order, returning the first match; the container passed in is never
		// tested itself, only its descendants.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && predicate.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, predicate);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button or box with that text in the host's windows. */
	protected void click(String text) throws Exception {
		// Only host's own component tree is searched. When no button has that text, find returns
		// null and the bound method reference button::doClick throws NullPointerException here,
		// before anything reaches the event thread.
		AbstractButton button = find(host, AbstractButton.class, b -> text.equals(b.getText()));
		edt(button::doClick);
	}

	/** Right-clicks the map at the pixel, then chooses the popup menu's entry. */
	protected void rightClick(int x, int y, String entry) throws Exception {
		edt(() -> {
			// A button-3 press at the given pixel with the popup-trigger flag set.
			host.getMapComponent().dispatchEvent(new MouseEvent(host.getMapComponent(), MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			// The popup is hidden before its items are clicked; doClick still fires their actions.
			host.getRightClickPopupMenu().setVisible(false);
			for (Component c : host.getRightClickPopupMenu().getComponents()) {
				// Every item with that text is clicked, not only the first; an entry that matches
				// nothing clicks nothing and raises no error.
				if (c instanceof JMenuItem && entry.equals(((JMenuItem) c).getText())) {
					((JMenuItem) c).doClick();
				}
			}
		});
	}

	/** Left-clicks the map at the pixel. */
	protected void leftClick(int x, int y) throws Exception {
		// A lone click event with no press or release before it, click count 1 and no popup
		// trigger.
		edt(() -> host.getMapComponent().dispatchEvent(new MouseEvent(host.getMapComponent(), MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** The map as it is drawn now. */
	protected BufferedImage paintMap() throws Exception {
		// Painted off screen into an image of the map's current size, so the result does not need
		// the window to be visible; a map of width or height 0 makes the BufferedImage constructor
		// throw.
		BufferedImage image = new BufferedImage(host.getMapComponent().getWidth(), host.getMapComponent().getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> host.getMapComponent().paint(image.getGraphics()));
		return image;
	}

	protected static int count(BufferedImage image, int rgb) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The mask drops the alpha byte that getRGB returns, so rgb is given as 0xRRGGBB;
				// callers mask Color values the same way, e.g. Color.GRAY.getRGB() is 0xFF808080
				// and masks to 0x808080.
				count += (image.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
			}
		}
		return count;
	}

	protected static int differing(BufferedImage a, BufferedImage b) {
		int count = 0;
		// Compares full ARGB values over the size of a; b must be at least as large, or getRGB
		// throws.
		for (int x = 0; x < a.getWidth(); x++) {
			for (int y = 0; y < a.getHeight(); y++) {
				count += a.getRGB(x, y) != b.getRGB(x, y) ? 1 : 0;
			}
		}
		return count;
	}

	/** JOGL 2.2.4 ships Linux natives for x86 only. */
	protected static boolean joglNatives() {
		// Matches the JVM's os.arch against the four names given; RealityTest skips itself through
		// assumeTrue when this is false.
		return System.getProperty("os.arch").matches("amd64|x86_64|x86|i386");
	}

	/**
	 * Keeps the lines containing part, in list order; an empty part matches every line.
	 */
	protected static List<String> matching(List<String> lines, String part) {
		List<String> found = new ArrayList<String>();
		for (String line : lines) {
			if (line.contains(part)) {
				found.add(line);
			}
		}
		return found;
	}
}
