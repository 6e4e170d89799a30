/*
 * A state machine advanced once per paint call that shows the title and sound prompt, then a
 * sequence of logo frames, then hands control to GameCanvas. The frame field counts paint calls
 * within a state. State 1 does not count frames and waits until advanceState is called from
 * outside. Images are loaded when a state first needs them and dropped as states finish. The last
 * state clears everything and sets GameCanvas.activeState and GameCanvas.mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen {
	 
	private Image backgroundImage;
	private Image logo0Image;
	private Image logo1Image;
	private Image logo2Image;
	private Image logo5Image;
	private Image logo51Image;
	private Image logo52Image;
	private Image logoCpImage;
	private Image logoSpImage;
	private Image soundImage;
	private Image titleImage;
	/**
	 * Centre x positions of the three logo slots before the offset of 32 used in paint, giving 67,
	 * 119 and 171.
	 */
	private int[] logoX = { 35, 87, 139 };
	private int state = 0;
	private byte frame = 0;
	/**
	 * Only the title-stage images are loaded here, and the logo images follow on leaving state 0.
	 */
	public LogoScreen(GameCanvas aCanvas) {
		loadIntroImages();
	}

	/**
	 * Load the intro images
	 */
	private void loadIntroImages() {
		logo2Image = ImageUtil.loadImage("/logo/logo2.png");
		soundImage = ImageUtil.loadImage("/logo/sound.png");
		titleImage = ImageUtil.loadImage("/logo/title.png");
	}

	/**
	 * Load the logo images
	 */
	private void loadLogoImages() {
		backgroundImage = ImageUtil.loadImage("/logo/bg.png");
		logo51Image = ImageUtil.loadImage("/logo/logo51.png");
		logo52Image = ImageUtil.loadImage("/logo/logo52.png");
		logoCpImage = ImageUtil.loadImage("/logo/logoCP.png");
		logoSpImage = ImageUtil.loadImage("/logo/logoSP.png");
		logo5Image = ImageUtil.loadImage("/logo/logo5.png");
		logo0Image = ImageUtil.loadImage("/logo/logo0.png");
		logo1Image = ImageUtil.loadImage("/logo/logo1.png");
	}

	/**
	 * Clear references to the intro or logo images
	 */
	private void releaseImages() {
		backgroundImage = null;
		logo0Image = null;
		logo1Image = null;
		logo2Image = null;
		logo5Image = null;
		logo51Image = null;
		logo52Image = null;
		logoCpImage = null;
		logoSpImage = null;
		soundImage = null;
		titleImage = null;
		// Returns the sequence to state 0 as well as dropping every image.
		state = 0;
		frame = 0;
		
	}

	/**
	 * Paint the logo and intro screens.
	 * Each state runs for a period of time
	 * before flipping to a new state.
	 * @param g the Graphics object to use
	 */
	public void paint(Graphics g) {
		// Every state repaints the full 240x320 screen black before drawing, so nothing from the
		// previous frame remains.
		final int offset = 32;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		switch (this.state) {
		case 0:
			
			g.drawImage(titleImage, 0, 0, 0);
			g.drawImage(logo2Image, 120, 170, Graphics.HCENTER | Graphics.TOP);
			// frame is incremented before the test, so the transition happens on the 31st paint.
			frame++;
			if (frame > 30) {
				frame = 0;
				state++;
				// Logo images are loaded here so they already exist when state 2 first draws them.
				loadLogoImages();
			}
			break;
		case 1:
			g.drawImage(titleImage, 0, 0, 0);
			g.drawImage(logo2Image, 120, 170, Graphics.HCENTER| Graphics.TOP);
			// The frame count stays unchanged here, so this screen stays until advanceState moves
			// on.
			g.drawImage(soundImage, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 2:
			this.frame++;
			// After five paints the title and sound images are dropped. logo2Image is kept because
			// this state and state 4 still draw it.
			if (this.frame > 4) {
				frame = 0;
				state++;
				soundImage = null;
				titleImage = null;
			}
			

			g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

			g.drawImage(logo2Image, offset + logoX[0], 160, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(logo0Image, offset + logoX[1], 160, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(logo1Image, offset + logoX[2], 160, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			frame++;
			g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			// Frame 1 shows logo5 in all three slots. Frames 2-14 swap the 51/52 pattern each
			// paint, and frame 15 draws only the background while switching state.
			if (frame < 2) {
				g.drawImage(logo5Image, offset + logoX[0], 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(logo5Image, offset + logoX[1], 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(logo5Image, offset + logoX[2], 160, Graphics.HCENTER | Graphics.VCENTER);
			} else if (frame < 15) {
				if (frame % 2 == 0) {
					g.drawImage(logo52Image, offset + logoX[0], 160, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(logo51Image, offset + logoX[1], 160, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(logo52Image, offset + logoX[2], 160, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(logo51Image, offset + logoX[0], 160, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(logo52Image, offset + logoX[1], 160, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(logo51Image, offset + logoX[2], 160, Graphics.HCENTER | Graphics.VCENTER);
				}
			} else {
				this.state++;
				frame = 0;
				

				logo5Image = null;
				logo51Image = null;
				logo52Image = null;
				
				soundImage = null;
				titleImage = null;

				// The flash images were just released, so System.gc is asked to reclaim them
				// before state 4.
				System.gc();

			}
			break;
		case 4:
			frame++;
			g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

			g.drawImage(logoCpImage, offset + logoX[0], 160, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(logo2Image, offset + logoX[1], 160, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(logoSpImage, offset + logoX[2], 160, Graphics.HCENTER | Graphics.VCENTER);

			// After 21 paints every image is released and state and frame return to 0 before
			// control passes to the menu state.
			if (frame > 20) {
				frame = 0;
				this.releaseImages();
				GameCanvas.activeState = GameCanvas.pausedState;
				GameCanvas.mode = GameCanvas.MENU_STATE;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Return the current logo state
	 * @return the current state
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * Advance to the next logo screen
	 */
	public void advanceState() {
		state++;
	}
}
