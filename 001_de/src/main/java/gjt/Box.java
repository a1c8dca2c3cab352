package gjt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * Frames a component with an etched line and shows a label as the title of the frame.
 */
public class Box extends Panel {

	private static final int GAP = 6;

	private Label titleLabel;

	public Box(Component surrounded, Label title) {
		Assert.notNull(surrounded);
		Assert.notNull(title);
		titleLabel = title;
		setLayout(new BorderLayout());
		add("North", title);
		add("Center", surrounded);
	}

	public Insets getInsets() {
		return new Insets(GAP, GAP, GAP, GAP);
	}

	public void paint(Graphics g) {
		// The line starts at the middle of the title, so the title stands in the frame's top edge.
		int top = titleLabel.getLocation().y + titleLabel.getSize().height/2;
		g.setColor(getBackground());
		g.draw3DRect(1, top, getSize().width-3, getSize().height-top-2, false);
		g.draw3DRect(2, top+1, getSize().width-5, getSize().height-top-4, true);
		super.paint(g);
	}
}
