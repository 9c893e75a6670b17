/*
 * Steers a homing rocket sprite that starts at an offset from a launch point, turns one step per
 * update towards a target Enemy and leaves a three-dot coloured trail. launch sets the position,
 * speed and first velocity. Each update re-aims while the target is placed and then moves by dx
 * and dy. paint draws the sprite and ages the trail. The direction is an index from 0 to 15 that
 * picks both the sprite frame and the cos/sin table entries.
 */
import javax.microedition.lcdui.Graphics;

public final class Chaser
  extends AnimatedSprite
{
  private int  dx;
  private int  dy;
  private int  centerX;
  private int  centerY;
  public  int  damage;
  private int  frameCounter;
  private Enemy target;
  private int  direction;
  private int  speed;
  private int  trailX5;
  private int  trailX4;
  private int  trailX3;
  private int  trailX2;
  private int  trailX1;
  private int  trailX0;
  private int  trailY5;
  private int  trailY4;
  private int  trailY3;
  private int  trailY2;
  private int  trailY1;
  private int  trailY0;
  private int  team;


  /**
   * The image holds 16 equal-width frames, one per direction. width and height are that frame
   * size, so centerX and centerY are the frame midpoint used as the anchor. Example: a
   * 256-pixel-wide image gives 16-pixel frames and centerX 8.
   */
  public Chaser(
                final VersusScreen vs,
                final int           playerIndex
                )
  {
    super(
      vs.rocketImage,
      (vs.rocketImage.getWidth() / 16),
      vs.rocketImage.getHeight()
    );

    damage   = 2;
    centerX  = ((width) >> 1);
    centerY  = ((height) >> 1);

    setAnchor(centerX, centerY);

    team     = playerIndex;

    reset();
  }


  public final void reset()
  {
    setVisible(false);
  }


  public final void launch(
                          final Enemy enemy,
                          final int initX,
                          final int initY,
                          final int side,
                          final int power
                          )
  {
    frameCounter = 0;
    this.direction = 0;
    target = enemy;

    setFrame(this.direction);

    // Side 1 starts 10 pixels to the right at direction 1. Side 0 and any other value start at
    // direction 15. Every case starts 9 pixels below initY.
    switch(side)
    {
      case 0  : this.direction  = 15;
                setPosition(initX, initY + 9);
                break;

      case 1  : this.direction = 1;
                setPosition(initX + 10, initY + 9);
                break;

      default : this.direction = 15;
                setPosition(initX, initY + 9);
                break;
    }

    // Power 1, 2 and 3 give speed 10, 15 and 20. Any other value gives 10.
    switch(power)
    {
      case 1  : speed = 10;
                break;

      case 2  : speed  = 15;
                break;

      case 3  : speed  = 20;
                break;

      default : dy     = -5;
                speed  = 10;
                break;
    }

    setVisible(true);
    setFrame(this.direction);

    // All six trail slots start at the launch draw point, so the dots begin stacked on the rocket
    // and spread out over the next paints.
    trailX0 =
    trailX1 =
    trailX2 =
    trailX3 =
    trailX4 =
    trailX5 = getDrawX();

    trailY0 =
    trailY1 =
    trailY2 =
    trailY3 =
    trailY4 =
    trailY5 = getDrawY();

    // Velocity is speed times the table entry, divided by 1000. An entry of 1000 at speed 15 gives
    // 15 pixels per update. The sine is negated because y grows downwards on screen. Setting the
    // velocity here lets the rocket move even when update has no placed target.
    dx =  (speed * VersusScreen.cosTable[this.direction]) / 1000;
    dy =  (speed * -VersusScreen.sinTable[this.direction]) / 1000;
  }


  public final void update()
  {
    frameCounter++;

    // Without a placed target, dx and dy keep their last values and the rocket flies straight.
    if((target != null) && target.placed)
    {
      // turnTo moves only one step, so a sharp change of aim takes several updates; going from 15
      // to 1 takes two.
      turnTo(computeDirection(target));

      dx = (speed * VersusScreen.cosTable[this.direction]) / 1000;
      dy = (speed * -VersusScreen.sinTable[this.direction]) / 1000;
    }

    frameCounter = 0;

    move(
        dx,
        dy
        );
  }


  public final boolean isActive()
  {
    return visible;
  }


  public final int getCenterX()
  {
    return (posX + centerX);
  }


  public final int getCenterY()
  {
    return (posY + centerY);
  }


  // Turns one step of the 16 directions towards the given one, the shorter way round
  public final void turnTo(
                          final int newDirection
                          )
  {
    if(newDirection == direction)
    {
      return;
    }

    // A difference of exactly 8 turns +1 on either branch. Example: from direction 15 to new
    // direction 1, 15-1 = 14 is not below 8, so +1 gives 16, which the modulo wraps to 0.
    int result = 1;

    if (newDirection > direction)
    {
      result = (((newDirection - direction) > 8) ? -1 : 1);
    }

    else
    {
      result = (((direction - newDirection) < 8) ? -1 : 1);
    }

    direction += result;

    if(direction < 0)
    {
      direction += 16;
    }

    if(direction > 15)
    {
      direction %= 16;
    }

    setFrame(direction);
  }


  /**
   * Returns 0 when the target is straight above, 4 when right, 8 when below and 12 when left,
   * numbering the sectors clockwise from above. An offset within 6 pixels on one axis counts as
   * straight. Axis offsets within 6 of each other pick a diagonal (2, 6, 10 or 14). Example: a
   * target 20 right and 50 up gives diff 30 with offsetY larger, so the result is 1. A null enemy
   * keeps the current direction.
   */
  private final int computeDirection(final Enemy enemy)
  {
    if(enemy == null)
    {
      return direction;
    }

    int endX   = enemy.getCenterX();
    int endY   = enemy.getCenterY();
    int startX = getCenterX();
    int startY = getCenterY();
    int offsetX = Math.abs(endX - startX);
    int offsetY = Math.abs(endY - startY);

    if(offsetY <= 6){return ((endX < startX) ? 12 : 4);}
    if(offsetX <= 6){return ((endY > startY) ? 8 : 0);}

    int diff = Math.abs
    (
        offsetX - offsetY
        );

    return
      (
        (endX <= startX) ?
        (
          (endY <= startY) ?
          (
            (diff <= 6)  ? 14 :
            (offsetX > offsetY) ? 13 : 15
              )
              :
          (
            (diff <= 6)  ? 10 :
            (offsetX > offsetY) ? 11 : 9
              )
        )
        :
        (
          (endY >= startY) ?
          (
            (diff <= 6)  ? 6 :
            (offsetX > offsetY) ? 5 : 7
              )
              :
          (
            (diff <= 6)  ? 2 :
            (offsetX > offsetY) ? 3 : 1
              )
              )
              );
  }


  public final int getNoseX()
  {
    return (posX + 6);
  }


  public final int getPosY()
  {
    return posY;
  }


  public final void paint(
                          final Graphics g
                          )
  {
    super.paint(g);

    // Team 0 gets a magenta trail and every other team a green one.
    if(team == 0)
    {
      g.setColor(205, 35, 205);
    }

    else
    {
      g.setColor(48, 170, 0);
    }

    g.fillArc(trailX4, trailY4, 5, 5, 0, 360);
    g.fillArc(trailX2, trailY2, 4, 4, 0, 360);
    g.fillArc(trailX0, trailY0, 3, 3, 0, 360);

    // Slots shift 5→4→3→2→1→0, one per paint, so each drawn X/Y pair has the same age. The
    // 5-pixel dot lags 2 paints, the 4-pixel dot 4 and the 3-pixel dot 6.
    trailX0 = trailX1;
    trailY0 = trailY1;
    trailX1 = trailX2;
    trailY1 = trailY2;
    trailX2 = trailX3;
    trailY2 = trailY3;
    trailX3 = trailX4;
    trailY3 = trailY4;
    trailX4 = trailX5;
    trailY4 = trailY5;

    // The newest slot takes posX and posY, while launch seeded the slots from getDrawX and
    // getDrawY.
    trailX5 = posX;
    trailY5 = posY;
  }
}
