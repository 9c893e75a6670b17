/**
 * Animates a short-lived effect sprite drawn from one of three image strips held by the
 * VersusScreen owner: shieldImage for mode 0, flashImage for mode 1 and bonusImage for mode 2.
 * setPose loads the strip when the mode changes. A new sub-pose sets the per-tick motion, a damage
 * value, a start frame, an extra offset on the start point and, in modes 0 and 2, a hit box.
 * update then moves the sprite each tick, cycles its frames between loopStart and loopEnd and
 * hides it when the timer runs out. getHitX and getHitY give a point relative to the sprite's
 * position.
 */
public final class PoseAnimator extends AnimatedSprite
{

	private int offsetX;
	private int offsetY;
	/**
	 * -1 in mode and subMode matches no pose, so the first setPose call loads a strip and a
	 * sub-pose.
	 */
	private int mode;
	private int subMode;
	/**
	 * The sub-pose tables below set values from 1 to 20.
	 */
	public int damage;
	private int timer;
	private int loopStart;
	private int loopEnd;
	/**
	 * extraX and extraY shift only the start point given to setPose; offsetX and offsetY are the
	 * movement per tick.
	 */
	private int extraX;
	private int extraY;
	private VersusScreen owner;


    public PoseAnimator(VersusScreen screen)
    {
        owner  = screen;
		mode = -1;
		subMode = -1;
		timer = 0;
        reset();
    }

	public final void reset()
	{
        setVisible(false);
    }

	public final void setPose(int newMode, int newSubMode, int baseX, int baseY)
    {

		// Only a change of mode swaps the strip; a mode outside 0 to 2 keeps the current image.
		if(this.mode != newMode) {
			switch (newMode) {
			case 0:
				setImage(owner.shieldImage, 6, 1);
				break;
			case 1:
				setImage(owner.flashImage, 5, 1);
				break;
			case 2:
				setImage(owner.bonusImage, 12, 1);
				break;
			}
			// Forces the sub-pose block below to run after a strip change, even if newSubMode matches
			// the previous sub-pose, and clears the extra y offset, which mode 1 poses 1 and 4 keep.
			subMode = -1;
			extraY = 0;
		}
		// Sub-pose values are reloaded only when the mode or sub-pose changes; an unmatched
		// sub-pose leaves the previous offsets, damage and frame in place.
		if ((this.mode != newMode) || (this.subMode != newSubMode)) {
			switch (newMode) {
			case 0:
				extraX = 0;
				extraY = 0;
				switch (newSubMode) {
				case 3:
					offsetX = -5;
					offsetY = -15;
					damage = 1;
					setFrame(0);
					setBounds(9, 0, 3, 6);
					break;
				case 4:
					offsetX = 5;
					offsetY = -15;
					damage = 1;
					setFrame(0);
					setBounds(9, 0, 3, 6);
					break;
				case 5:
					offsetX = -5;
					offsetY = -15;
					damage = 2;
					setFrame(1);
					setBounds(8, 0, 5, 6);
					break;
				case 6:
					offsetX = 5;
					offsetY = -15;
					damage = 2;
					setFrame(1);
					setBounds(8, 0, 5, 6);
					break;
				case 1:
					offsetX = 0;
					offsetY = -15;
					damage = 2;
					setFrame(1);
					setBounds(8, 0, 5, 6);
					break;
				case 2:
					offsetX = 0;
					offsetY = -15;
					damage = 4;
					setFrame(2);
					setBounds(7, 0, 7, 7);
					break;
				case 7:
					offsetX = 0;
					offsetY = -15;
					damage = 6;
					setFrame(3);
					setBounds(3, 0, 17, 7);
					break;
				// Sub-pose 15 sets no hit box, so the bounds from the previous pose stay.
				case 15:
					offsetX = 0;
					offsetY = -15;
					damage = 8;
					setFrame(5);
					break;
				case 8:
					offsetX = -5;
					offsetY = -8;
					damage = 1;
					setFrame(0);
					setBounds(9, 0, 3, 6);
					break;
				case 9:
					offsetX = 5;
					offsetY = -8;
					damage = 1;
					setFrame(0);
					setBounds(9, 0, 3, 6);
					break;
				case 13:
					offsetX = -5;
					offsetY = -8;
					damage = 2;
					setFrame(1);
					setBounds(8, 0, 5, 6);
					break;
				case 14:
					offsetX = 5;
					offsetY = -8;
					damage = 2;
					setFrame(1);
					setBounds(8, 0, 5, 6);
					break;
				case 10:
					offsetX = 0;
					offsetY = -15;
					damage = 6;
					setFrame(4);
					setBounds(6, 0, 11, 8);
					break;
				case 11:
					offsetX = -5;
					offsetY = -15;
					damage = 4;
					setFrame(2);
					setBounds(7, 0, 7, 7);
					break;
				case 12:
					offsetX = 5;
					offsetY = -15;
					damage = 4;
					setFrame(2);
					setBounds(7, 0, 7, 7);
					break;
				}
				// Equal loopStart and loopEnd keep update from changing the frame, so mode 0 poses
				// stay on their single frame.
				loopStart = 0;
				loopEnd = 0;
				break;

			// Mode 1 sets no hit box and does not reset the extra offsets first, so poses 1 and 4,
			// which set only extraX, keep the extraY already set.
			case 1:
				switch (newSubMode) {
				case 3:
					extraX = 14;
					extraY = 3;
					offsetX = 0;
					offsetY = -15;
					damage = 2;
					setFrame(0);
					loopStart = 0;
					loopEnd = 2;
					break;
				case 4:
					extraX = 8;
					offsetX = 0;
					offsetY = -15;
					damage = 4;
					setFrame(3);
					loopStart = 3;
					loopEnd = 4;
					break;
				case 5:
					extraX = -5;
					extraY = 6;
					offsetX = 0;
					offsetY = -15;
					damage = 2;
					setFrame(0);
					loopStart = 0;
					loopEnd = 2;
					break;
				case 6:
					extraX = 21;
					extraY = 6;
					offsetX = 0;
					offsetY = -15;
					damage = 2;
					setFrame(0);
					loopStart = 0;
					loopEnd = 2;
					break;
				case 1:
					extraX = 8;
					offsetX = 0;
					offsetY = -15;
					damage = 2;
					setFrame(0);
					loopStart = 0;
					loopEnd = 2;
					break;
				case 2:
					extraX = 2;
					extraY = 3;
					offsetX = 0;
					offsetY = -15;
					damage = 2;
					setFrame(0);
					loopStart = 0;
					loopEnd = 2;
					break;
				case 7:
					extraX = 2;
					extraY = 3;
					offsetX = 0;
					offsetY = -15;
					damage = 3;
					setFrame(3);
					loopStart = 3;
					loopEnd = 4;
					break;
				case 8:
					extraX = 14;
					extraY = 3;
					offsetX = 0;
					offsetY = -15;
					damage = 4;
					setFrame(3);
					loopStart = 3;
					loopEnd = 4;
					break;
				case 9:
					extraX = -5;
					extraY = 6;
					offsetX = 0;
					offsetY = -15;
					damage = 4;
					setFrame(3);
					loopStart = 3;
					loopEnd = 4;
					break;
				case 10:
					extraX = 21;
					extraY = 6;
					offsetX = 0;
					offsetY = -15;
					damage = 4;
					setFrame(3);
					loopStart = 3;
					loopEnd = 4;
					break;
				}
				break;
			case 2:
				extraX = -4;
				extraY = 0;
				switch (newSubMode) {
				case 1:
					offsetX = 0;
					offsetY = -10;
					damage = 2;
					setFrame(0);
					setBounds(14, 0, 2, 6);
					loopStart = 0;
					loopEnd = 0;
					break;
				case 2:
					offsetX = 0;
					offsetY = -10;
					damage = 4;
					setFrame(1);
					setBounds(12, 0, 6, 7);
					loopStart = 1;
					loopEnd = 1;
					break;
				case 3:
					offsetX = 0;
					offsetY = -7;
					damage = 6;
					setFrame(2);
					setBounds(10, 0, 8, 7);
					loopStart = 2;
					loopEnd = 2;
					break;
				case 4:
					// Poses 4 to 7 lift the base point through the extra offset, so a repeated call
					// lifts it too.
					extraY = -8;
					offsetX = 0;
					offsetY = -8;
					damage = 8;
					setFrame(3);
					setBounds(10, 0, 10, 10);
					loopStart = 3;
					loopEnd = 3;
					break;
				case 5:
					extraY = -12;
					offsetX = 0;
					offsetY = -8;
					damage = 12;
					setFrame(4);
					setBounds(8, 0, 14, 16);
					loopStart = 4;
					loopEnd = 5;
					break;
				case 6:
					extraY = -12;
					offsetX = 0;
					offsetY = -8;
					damage = 16;
					setFrame(6);
					setBounds(8, 0, 14, 16);
					loopStart = 6;
					loopEnd = 7;
					break;
				case 7:
					extraY = -20;
					offsetX = 0;
					offsetY = -8;
					damage = 20;
					setFrame(8);
					setBounds(0, 0, 28, 21);
					loopStart = 8;
					loopEnd = 11;
					break;
				}
				break;
			}
		}
		mode = newMode;
		subMode = newSubMode;
		// Each table sets offsetY negative, so with a positive groundY the timer counts the ticks
		// needed to travel groundY; groundY 150 and offsetY -15 give 10, and 100 with -15
		// truncates to 6.
		timer = -(owner.groundY / offsetY);
		// The start position is applied on every call, even when the pose is unchanged.
		setPosition(baseX + extraX, baseY + extraY);
        setVisible(true);
    }

	public final void update()
	{
        // The decrement comes first, so a timer of 10 moves the sprite on 9 calls and hides it on
        // the tenth.
        timer--;
		if(timer <= 0){
	        setVisible(false);
			return;
        }
		// Loops frames from loopStart to loopEnd: on reaching loopEnd it jumps back to loopStart,
		// giving 0, 1, 2, 0 for loopStart 0 and loopEnd 2.
		if(loopStart != loopEnd)
		    if(frameIndex == loopEnd)
			    setFrame(loopStart);
            else
    	        nextFrame();
        // offsetY is negative in every pose, so the sprite travels up the screen.
        move(offsetX, offsetY);
    }

	public final boolean isVisible()
	{
        return visible;
    }

	public final int getHitX()
	{
		int hitX = posX;
		switch(mode) {
			case 0:
				hitX += 11;
				break;
			case 1:
				hitX += 3;
				break;
			case 2:
				hitX += 15;
				break;
			default:
				hitX += 11;
				break;
		}
		return hitX;
	}

	/**
	 * Unlike getHitX, the y coordinate gets no offset for the mode.
	 */
	public final int getHitY()
	{
        return posY;
    }
}
