/**
 * Small moving sprite. setFrame picks a frame range by type and a velocity from a 16-step
 * direction and a speed.
 */
public final class FrameAnimator extends AnimatedSprite
{

	private int offsetX;
	private int offsetY;
	private int frame;
	private int startFrame;
	private int endFrame;
    private StageController game;


    public FrameAnimator(StageController p_screen)
    {
        // The sheet is split into 12 equal-width frames side by side, 0 to 11 for types 1 to 6.
        super(p_screen.game.bulletImage, p_screen.game.bulletImage.getWidth()/12, p_screen.game.bulletImage.getHeight());
		// -1 matches no type, so the first setFrame call always configures the range.
		frame = -1;
        game = p_screen;
		reset();
		setBounds(0, 0, 4, 4);
    }

	public final void reset()
	{
        setVisible(false);
    }

	public final void advance()
	{
		if(startFrame != endFrame){
			frameIndex++;
			if(frameIndex > endFrame)
			    frameIndex = startFrame;
        }
        // Moves one extra pixel down per step while the stage scrolls.
        if(game.game.scrolling)
	       move(offsetX, offsetY + 1);
		else
            move(offsetX, offsetY);
    }

	public final void setFrame(int t, int scale, int pX, int pY, int angle)
	{
        if(frame != t){
			frame = t;
			switch(t) {
			case 1:
				done = false;
				startFrame = 0;
				endFrame = 0;
				setBounds(0, 0, 4, 4);
				break;
			case 2:
				done = false;
				startFrame = 1;
				endFrame = 1;
				setBounds(0, 0, 4, 4);
				break;
			case 3:
				done = false;
				startFrame = 2;
				endFrame = 3;
				setBounds(0, 0, 4, 4);
				break;
			case 4:
				done = false;
				startFrame = 4;
				endFrame = 5;
				setBounds(0, 0, 4, 4);
				break;
			case 5:
				done = false;
				startFrame = 6;
				endFrame = 9;
				setBounds(2, 2, 5, 5);
				break;
			case 6:
				done = false;
				startFrame = 10;
				endFrame = 11;
				setBounds(2, 0, 5, 9);
				break;
			default:
				done = false;
				startFrame = 0;
				endFrame = 0;
				break;
			}
        }
		// Wrap the direction index into the 16-entry trig tables
		if(angle < 0)
		    angle += 16;
        else if(angle > 15)
		    angle %= 16;
		// Only one 16 is added above, so angle must be at least -16. Table entries are read as
		// thousandths and the division truncates: an entry of 707 with scale 4 gives 2. The sine
		// is negated because screen y grows downward.
		offsetX = (scale * VersusScreen.cosTable[angle]) / 1000;
		offsetY = (scale * -VersusScreen.sinTable[angle]) / 1000;
		setPosition(pX, pY);
        setVisible(true);
		// Restarts the range at its first frame on every call, even when the type is unchanged.
		setFrame(startFrame);
		return;
    }

    public boolean done;
}
