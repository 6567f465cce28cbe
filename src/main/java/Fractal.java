import javax.swing.JApplet;
import javax.swing.JFrame;

public class Fractal extends JApplet {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		add(new MandelbrotPanel(getWidth(), getHeight()));
		super.init();
	}
	
	public static void main(String[] args) {
		JFrame window = new JFrame();
		MandelbrotPanel panel = new MandelbrotPanel(500, 500);
		window.add(panel);
		window.setTitle("Mandelbrot Set");
		// Listening on the panel lets it redraw at its own size, inside the window's borders,
		// whenever the window is resized.
		panel.addComponentListener(panel);
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setSize(500, 500);
		window.setVisible(true);
	}
}
