/**
 * Small moving sprite. launch picks a frame range by type and a velocity from a 16-step
 * direction and a speed.
 */
public final class FrameAnimator extends AnimatedSprite
{

	private int velX;
	private int velY;
	private int type;
	private int startFrame;
	private int endFrame;
    private StageController game;


    public FrameAnimator(StageController stage)
    {
        // The sheet is split into 12 equal-width frames side by side, 0 to 11 for types 1 to 6.
        super(stage.game.bulletImage, stage.game.bulletImage.getWidth()/12, stage.game.bulletImage.getHeight());
		// -1 matches no type, so the first launch call always configures the range.
		type = -1;
        game = stage;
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
	       move(velX, velY + 1);
		else
            move(velX, velY);
    }

	public final void launch(int newType, int speed, int x, int y, int angle)
	{
        if(type != newType){
			type = newType;
			switch(newType) {
			case 1:
				shootable = false;
				startFrame = 0;
				endFrame = 0;
				setBounds(0, 0, 4, 4);
				break;
			case 2:
				shootable = false;
				startFrame = 1;
				endFrame = 1;
				setBounds(0, 0, 4, 4);
				break;
			case 3:
				shootable = false;
				startFrame = 2;
				endFrame = 3;
				setBounds(0, 0, 4, 4);
				break;
			case 4:
				shootable = false;
				startFrame = 4;
				endFrame = 5;
				setBounds(0, 0, 4, 4);
				break;
			case 5:
				shootable = false;
				startFrame = 6;
				endFrame = 9;
				setBounds(2, 2, 5, 5);
				break;
			case 6:
				shootable = false;
				startFrame = 10;
				endFrame = 11;
				setBounds(2, 0, 5, 9);
				break;
			default:
				shootable = false;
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
		// thousandths and the division truncates: an entry of 707 with speed 4 gives 2. The sine
		// is negated because screen y grows downward.
		velX = (speed * VersusScreen.cosTable[angle]) / 1000;
		velY = (speed * -VersusScreen.sinTable[angle]) / 1000;
		setPosition(x, y);
        setVisible(true);
		// Restarts the range at its first frame on every call, even when the type is unchanged.
		setFrame(startFrame);
    }

    public boolean shootable;
}
