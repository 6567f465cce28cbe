/*
 * Draws the Mandelbrot set into an int pixel array, turns it into an image and paints that image.
 * Each pixel maps to the complex point pixel/scale + offset. Clicks and resizes change the shared
 * fields scale, offsets, size, maxIteration or currentColor, and then call drawFractal, which
 * rebuilds the whole image and repaints.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class MandelbrotPanel extends JPanel implements MouseInputListener, ComponentListener {
	
	private static final long serialVersionUID = 1L;
	
	Image img;
	int width, height;
	double scale = 100, offsetX, offsetY;
	Color currentColor = Color.white;
	JColorChooser colorChooser;
	int maxIteration = 1000;
	
	public MandelbrotPanel(int width, int height) {
		this.width = width;
		this.height = height;
		// Fits the 2.5-unit view into the shorter side; for 500x500, scale becomes 100*500/250 =
		// 200, so x spans -1.7 to 0.8 and y spans -1.15 to 1.35.
		scale *= Math.min(width, height) / 250.0;
		offsetX = -1.7;
		offsetY = -1.15;
		colorChooser = new JColorChooser();
		
		drawFractal();
		addMouseListener(this);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		g.drawImage(img, 0, 0, this);
	}
	
	// Fraktal berechnen
	private void drawFractal() {
		// Pixels are filled row by row, which matches the scan width passed to MemoryImageSource.
		int[] pix = new int[width * height];
		int index = 0;
		
		// Fraktal für jeden einzelnen Punkt überprüfen
		for (double curY = 0; curY < height; curY++) {
			for (double curX = 0; curX<width; curX++) {
				double x, y, x0, y0, xtemp;
				x = curX / scale + offsetX;
				y = curY / scale + offsetY;
				x0 = curX / scale + offsetX;
				y0 = curY / scale + offsetY;
				
				int iteration = 0;
				
				// Rechnen bis Punkt über 2 ist oder die maximale Anzahl an Iterationen erreicht wurde
				while (x * x + y * y < 4 && iteration < maxIteration) {
					// The old x is needed to update y, so the new x waits in xtemp.
					xtemp = x * x - y * y + x0;
					y = 2 * x * y + y0;
					x = xtemp;
					iteration++;
				}
				
				// Pixel speichern
				if (iteration == maxIteration)
					pix[index++] = Color.black.getRGB();
				
				// Farbe bestimmen
				else {
					// Each channel is (iteration mod 256) scaled by the chosen colour, so it stays
					// below 256. For example, 300 iterations with red 255 gives 44*255/256, which
					// rounds down to 43.
					Color color = new Color(
							(int)(iteration % 256 * (currentColor.getRed() / 256.0)),
							(int)(iteration % 256 * (currentColor.getGreen() / 256.0)),
							(int)(iteration % 256 * (currentColor.getBlue() / 256.0)));
					pix[index++] = color.getRGB();
				}
			}
		}
		
		img = createImage(new MemoryImageSource(width, height, pix, 0, width));
		repaint();
	}
	
	// Mausklick
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (e.isControlDown()) {
				// Farbdialog anzeigen
				colorChooser.setPreviewPanel(new JPanel());
				// The fractal is redrawn only when OK is pressed; Cancel passes a null listener
				// and leaves the colour unchanged.
				ActionListener okListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						currentColor = colorChooser.getColor();
						drawFractal();
					}
				};
				JDialog dialog = JColorChooser.createDialog(
						this, "Pick a Color", true, colorChooser, okListener, null);
				dialog.setVisible(true);
			}
			
			else {
				// Ranzoomen
				System.out.println(e.getX() + " " + e.getY());
				// Shifts the view's left edge before the scale doubles, so the clicked point lands
				// at the centre: (ex/s - (ex - w/4)/s)*2s = w/2.
				offsetX += (e.getX() - width * 0.25) / scale;
				offsetY += (e.getY() - height * 0.25) / scale;
				scale *= 2;
				drawFractal();
			}
		}
		
		else if (e.isControlDown()) {
			// Anzahl Iterationen setzen
			int iterations = getIterations();
			// Skips the costly redraw when the value entered is the same as the current one.
			if (maxIteration != iterations) {
				maxIteration = iterations;
				drawFractal();
			}
		}
		
		else {
			// Rauszoomen
			System.out.println(e.getX() + " " + e.getY());
			// The scale is halved first, and the shift then centres the clicked point: ex/2 + w/2
			// - ex/2 = w/2.
			scale /= 2;
			offsetX -=  (-0.5 * e.getX() + width * 0.5) / scale;
			offsetY -=  (-0.5 * e.getY() + height * 0.5) / scale;
			drawFractal();
		}
	}
	
	private int getIterations() {
		// Dialog anzeigen
		String s = JOptionPane.showInputDialog(this, "Number of iterations:", "Number of Iterations", JOptionPane.PLAIN_MESSAGE);
		
		// Ins int umwandeln und zurückgeben oder Dialog erneut anzeigen
		if (s != null) {
			try {
				int i = Integer.parseInt(s);
				if (i > 0)
					return i;
			}
			catch (NumberFormatException ex) {}
			// Input that is not a number, or is zero or less, shows the dialog again. Cancel
			// returns the current maxIteration.
			return getIterations();
		}
		return maxIteration;
	}

	// Komponenteverschiebung
	@Override
	public void componentHidden(ComponentEvent e) {}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentResized(ComponentEvent e) {
		// The scale is kept, so resizing shows more or less of the plane at the right and bottom
		// edges instead of stretching the image.
		width = e.getComponent().getWidth();
		height = e.getComponent().getHeight();
		drawFractal();
	}
	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseDragged(MouseEvent e) {}
	@Override
	public void mouseMoved(MouseEvent e) {}
}
