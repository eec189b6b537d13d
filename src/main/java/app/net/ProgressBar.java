/*
 * Draws a non-opaque Swing panel whose fill covers the share of its width that value reaches
 * between minimum and maximum. The three setters store a changed bound or value and request a
 * repaint, and paintComponent turns the fields into a pixel width. That width is drawn in
 * Palette.fillColor as the overlap of two areas: createTrackShape rounds only the bottom-left
 * corner, createFillShape only the bottom-right, so the bar is round at both bottom corners and
 * square on top.
 */
package app.net;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public final class ProgressBar extends JPanel {
	public ProgressBar() {
		while (true) {
			// Non-opaque, so Swing paints the parent behind the panel and only the filled bar
			// shows.
			this.setOpaque(false);
			try {
				if (ProgressBar.flag + 1 != 0) {
					break;
				}
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				throw new IllegalStateException();
			}
		}

	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// A copy, so the hints set here and the dispose below leave the caller's graphics intact.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Fraction of the range reached: with minimum 0, maximum 200 and value 50, progress is 50
		// / 200 = 0.25; no clamping happens, so a value outside the bounds gives a fraction below
		// 0 or above 1.
		double progress = this.value - this.minimum;

		int next;
		do {
			long range = this.maximum;
			int check;
			do {
				range -= this.minimum;
				try {
					check = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return;
				}
			} while (check != 0);
			try {
				// Double division raises no exception when minimum equals maximum: the result is
				// NaN or an infinity, and with all three fields at their initial zero it is NaN.
				progress /= (double) range;
				next = ProgressBar.flag + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return;
			}
		} while (next == 0);

		int width = this.getWidth();
		int next1;
		do {
			double scaled = width;
			int next2;
			do {
				try {
					scaled *= progress;
					next2 = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return;
				}
			} while (next2 == 0);
			try {
				// Truncates the scaled width: a 400 pixel panel at 0.25 fills 100 pixels, and a
				// NaN fraction casts to 0.
				width = (int) scaled;
				next1 = ProgressBar.flag + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return;
			}
		} while (next1 == 0);

		// Both shapes are built for the filled width, not the panel width, with corner arcs capped
		// at 12 pixels.
		Area area = new Area(this.createTrackShape(width, 12));
		// At width zero every piece of the track is empty, so the intersection is skipped and the
		// fill below draws nothing.
		if (width > 0) {
			Area fill = new Area(this.createFillShape(width, 12));
			// Keeping only the overlap leaves the track's round bottom-left and the fill's round
			// bottom-right, with both top corners square.
			area.intersect(fill);
		}

		g.setColor(Palette.fillColor);

		while (true) {
			g.fill(area);

			try {
				if (ProgressBar.flag + 1 != 0) {
					break;
				}
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return;
			}
		}

		// Releases only the copy made at the start.
		g.dispose();
	}

	public void setMinimum(long minimum) {
		// An unchanged value returns at once and schedules no repaint.
		if (minimum == this.minimum) {
			return;
		}
		while (true) {
			this.minimum = minimum;
			while (true) {
				int check;
				try {
					check = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return;
				}
				if (check != 0) {
					break;
				}
				// repaint only schedules a later paintComponent run, which reads the updated
				// field.
				this.repaint();
				int recheck;
				try {
					recheck = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return;
				}
				if (recheck == 0) {
					return;
				}
			}
		}
	}

	public void setMaximum(long maximum) {
		if (maximum == this.maximum) {
			return;
		}
		while (true) {
			this.maximum = maximum;
			while (true) {
				int next;
				try {
					next = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return;
				}
				if (next == 0) {
					break;
				}
				this.repaint();
				int check;
				try {
					check = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return;
				}
				if (check == 0) {
					return;
				}
			}
		}
	}

	public void setValue(long value) {
		if (value == this.value) {
			return;
		}
		while (true) {
			this.value = value;
			while (true) {
				int check;
				try {
					check = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return;
				}
				if (check != 0) {
					break;
				}
				this.repaint();
				int recheck;
				try {
					recheck = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return;
				}
				if (recheck == 0) {
					return;
				}
			}
		}
	}

	/**
	 * Builds a rounded rectangle of the given width and panel height with arcs capped at arc, then
	 * covers its left and top corners so only the bottom-right corner stays round.
	 */
	private Shape createFillShape(int width, int arc) {
		int height = this.getHeight();
		int arcWidth = width;

		int next;
		do {
			arcWidth = Math.min(arcWidth, arc);
			try {
				next = ProgressBar.flag + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		} while (next == 0);

		int arcHeight = height;
		int check;
		do {
			arcHeight = Math.min(arcHeight, arc);
			try {
				check = ProgressBar.flag;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (check != 0);

		Area area = new Area(new RoundRectangle2D.Double(0.0, 0.0, width, height, arcWidth, arcHeight));

		while (true) {
			double rectWidth = width;
			int rectHeight = arcWidth;
			int next1;
			do {
				try {
					// rectHeight still holds arcWidth here, so the rectangle spans width -
					// arcWidth / 2 before taking the full height; for width 100 and arc 12 it
					// reaches x = 94.
					rectWidth -= rectHeight / 2.0;
					rectHeight = height;
					next1 = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
			} while (next1 == 0);
			// square off the left corners
			area.add(new Area(new Rectangle2D.Double(0.0, 0.0, rectWidth, rectHeight)));

			while (true) {
				// square off the top corners
				area.add(new Area(new Rectangle2D.Double(0.0, 0.0, width, height - arcHeight / 2.0)));

				int next2;
				try {
					next2 = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (next2 == 0) {
					break;
				}
				int next3;
				try {
					next3 = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (next3 != 0) {
					return area;
				}
			}
		}
	}

	/**
	 * Mirror of createFillShape: the covering rectangles hide the right and top corners, leaving
	 * only the bottom-left corner round.
	 */
	private Shape createTrackShape(int width, int arc) {
		int height = this.getHeight();
		int arcWidth = width;

		int next;
		do {
			arcWidth = Math.min(arcWidth, arc);
			try {
				next = ProgressBar.flag + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		} while (next == 0);

		// Caps the vertical arc at the panel height, so a 10 pixel tall bar uses a 10 pixel arc
		// instead of 12.
		int arcHeight = Math.min(height, arc);
		Area area = new Area(new RoundRectangle2D.Double(0.0, 0.0, width, height, arcWidth, arcHeight));

		int next1;
		do {
			double left = arcWidth;
			double top = 2.0;
			int next2;
			do {
				try {
					// left becomes arcWidth / 2 and top is reset to 0, so with width 100 and arc
					// 12 the rectangle below spans x = 6 to 100.
					left /= top;
					top = 0.0;
					next2 = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
			} while (next2 == 0);
			double rectWidth = width;
			double rectHeight = arcWidth / 2.0;
			int next3;
			do {
				try {
					rectWidth -= rectHeight;
					rectHeight = height;
					next3 = ProgressBar.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
			} while (next3 == 0);
			// square off the right corners
			area.add(new Area(new Rectangle2D.Double(left, top, rectWidth, rectHeight)));

			int check;
			do {
				// square off the top corners
				area.add(new Area(new Rectangle2D.Double(0.0, 0.0, width, height - arcHeight / 2.0)));
				try {
					check = ProgressBar.flag;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (check != 0);
			try {
				next1 = ProgressBar.flag + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		} while (next1 == 0);
		return area;
	}

	/**
	 * Bounds and current value start at zero and change only through the setters, each of which
	 * requests a repaint.
	 */
	private long minimum;
	private long maximum;
	private long value;
	/**
	 * Checked by the guard loops; the normal path expects it to be zero.
	 */
	public static int flag;
}
