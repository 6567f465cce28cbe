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
		// Listening on the frame lets the panel redraw at the new size whenever the window is
		// resized.
		window.addComponentListener(panel);
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setSize(500, 500);
		window.setVisible(true);
	}
}
