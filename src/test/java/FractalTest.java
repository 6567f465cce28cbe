/*
 * Tests a Mandelbrot viewer end to end by starting it as a program or as an applet, reading pixels
 * from the panel's image, feeding clicks to the panel on the event thread and answering its
 * dialogs from a helper thread. start fills the shared frame field, which the tests then read for
 * window size. A test that expects a dialog must call answer before click, because click blocks
 * until the panel's handler returns, and that handler waits on the modal dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Runs under a display (xvfb-run). Pixel (391,230) of the first view is c = 0.255, which escapes
// after 42 iterations: grey 42*255/256 = 41 in white.
public class FractalTest {
	
	static final int GREY = 0x292929;
	
	/**
	 * Set by start; holds the frame titled "Mandelbrot Set" so tests can check and change its
	 * size.
	 */
	static JFrame frame;
	
	// Starts the program as a user does and takes the panel from its window.
	static MandelbrotPanel start() throws Exception {
		Fractal.main(new String[0]);
		// Waits until the event queue is empty, so the window is showing and has painted before
		// the frame is looked up.
		new Robot().waitForIdle();
		for (Frame f : Frame.getFrames())
			if ("Mandelbrot Set".equals(f.getTitle()))
				frame = (JFrame) f;
		return (MandelbrotPanel) frame.getContentPane().getComponent(0);
	}
	
	static int rgb(MandelbrotPanel p, int x, int y) {
		// The panel's image is drawn into a fresh RGB buffer of the panel's size so that any kind
		// of Image can be read pixel by pixel.
		BufferedImage b = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(p.img, 0, 0, null);
		// getRGB returns ARGB with an opaque alpha byte; masking it off lets results compare with
		// plain values such as 0x292929.
		return b.getRGB(x, y) & 0xffffff;
	}
	
	// Clicks on the event thread as the program gets its clicks; returns what it printed.
	static String click(MandelbrotPanel p, int button, int modifiers, int x, int y) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what the click handler prints, such as the clicked coordinates, so the test can
		// compare it.
		System.setOut(new PrintStream(printed, true));
		try {
			SwingUtilities.invokeAndWait(() -> p.mouseClicked(
					new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, y, 1, false, button)));
		} finally {
			// Restored in finally so a failing handler does not leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return printed.toString().trim();
	}
	
	// From a second thread, answers each new dialog titled title with the next reply: a colour or
	// text to accept, null to close it as Cancel does. Returns the dialogs answered.
	static List<JDialog> answer(String title, Object... replies) {
		// A copy-on-write list, because the helper thread adds to it while the test thread reads
		// it.
		List<JDialog> answered = new CopyOnWriteArrayList<>();
		Thread t = new Thread(() -> {
			for (Object reply : replies) {
				JDialog d = null;
				while (d == null) {
					// Polls for the dialog every 20 ms (20,000,000 ns).
					LockSupport.parkNanos(20_000_000);
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()) && !answered.contains(w))
							d = (JDialog) w;
				}
				answered.add(d);
				JDialog dialog = d;
				// Modal dialogs keep the event queue running, so this runnable still runs while
				// the click handler waits on the dialog.
				SwingUtilities.invokeLater(() -> {
					Component c = dialog.getContentPane().getComponent(0);
					if (reply == null)
						dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
					else if (c instanceof JColorChooser) {
						((JColorChooser) c).setColor((Color) reply);
						dialog.getRootPane().getDefaultButton().doClick();
					} else {
						((JOptionPane) c).setInputValue(reply);
						((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
					}
				});
			}
		});
		// A daemon thread, so a thread still waiting for a dialog that never opens does not keep
		// the JVM alive.
		t.setDaemon(true);
		t.start();
		return answered;
	}
	
	@Test
	public void programShowsTheSet() throws Exception {
		MandelbrotPanel p = start();
		assertEquals(500, frame.getWidth());
		assertEquals(500, frame.getHeight());
		assertEquals(GREY, rgb(p, 391, 230));
		assertEquals(0, rgb(p, 250, 150));
	}
	
	@Test
	public void appletShowsTheSameSet() {
		Fractal applet = new Fractal();
		applet.setSize(500, 500);
		applet.init();
		MandelbrotPanel p = (MandelbrotPanel) applet.getContentPane().getComponent(0);
		assertEquals(500, p.width);
		assertEquals(GREY, rgb(p, 391, 230));
	}
	
	@Test
	public void leftClickZoomsInOnThePoint() throws Exception {
		MandelbrotPanel p = start();
		assertEquals("391 230", click(p, MouseEvent.BUTTON1, 0, 391, 230));
		// The clicked point (391,230) moves to the centre (250,250), so the same grey now shows
		// there.
		assertEquals(400, p.scale, 0);
		assertEquals(GREY, rgb(p, 250, 250));
	}
	
	@Test
	public void rightClickZoomsOutAroundThePoint() throws Exception {
		MandelbrotPanel p = start();
		assertEquals("391 230", click(p, MouseEvent.BUTTON3, 0, 391, 230));
		assertEquals(100, p.scale, 0);
		assertEquals(GREY, rgb(p, 250, 250));
	}
	
	@Test(timeout = 30000)
	public void ctrlLeftClickPicksTheColour() throws Exception {
		MandelbrotPanel p = start();
		List<JDialog> dialogs = answer("Pick a Color", Color.green, null);
		click(p, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK, 0, 0);
		assertTrue(dialogs.get(0).isModal());
		assertEquals(0, p.colorChooser.getPreviewPanel().getComponentCount());
		// With pure green, the 41 that was in all three channels is left only in green, giving
		// 0x002900.
		assertEquals(0x002900, rgb(p, 391, 230));
		// The second pick is cancelled, so the colour and the image stay as they were.
		click(p, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK, 0, 0);
		assertEquals(Color.green, p.currentColor);
		assertEquals(0x002900, rgb(p, 391, 230));
	}
	
	@Test(timeout = 30000)
	public void ctrlRightClickSetsTheIterations() throws Exception {
		MandelbrotPanel p = start();
		List<JDialog> dialogs = answer("Number of Iterations", "", "abc", "0", "20", null);
		click(p, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK, 0, 0);
		// "", "abc" and "0" are each refused and the prompt reopens, so the fourth dialog takes
		// "20".
		assertEquals(4, dialogs.size());
		assertEquals(20, p.maxIteration);
		// The pixel needs 42 iterations to escape, so with only 20 it is drawn black.
		assertEquals(0, rgb(p, 391, 230));
		Object img = p.img;
		// Cancelling this prompt keeps 20 and leaves the same image object in place.
		click(p, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK, 0, 0);
		assertEquals(20, p.maxIteration);
		assertSame(img, p.img);
	}
	
	@Test
	public void resizingTheWindowRedrawsToFill() throws Exception {
		// A title bar and borders, drawn here by Swing as a window manager draws its own.
		JFrame.setDefaultLookAndFeelDecorated(true);
		MandelbrotPanel p = start();
		// Reset at once so later tests get undecorated frames.
		JFrame.setDefaultLookAndFeelDecorated(false);
		assertEquals(p.getHeight(), p.img.getHeight(null));
		frame.setSize(600, 400);
		new Robot().waitForIdle();
		// The decorations take height from the frame, so the panel and its image must follow the
		// panel, not the frame.
		assertTrue(p.getHeight() < 400);
		assertEquals(p.getWidth(), p.img.getWidth(null));
		assertEquals(p.getHeight(), p.img.getHeight(null));
		assertEquals(GREY, rgb(p, 391, 230));
	}
}
