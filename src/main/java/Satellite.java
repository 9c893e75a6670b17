/**
 * Plays a short smoke animation at a spot chosen from an anchor sprite. reset loads the smoke
 * image and hides it. setAnimation or placeNear positions and shows it, and step advances one
 * frame per call and hides it after four frames.
 */
public final class Satellite
  extends AnimatedSprite
{
  private int   stepLimit = 0;
  private int   stepCount = 0;
  private VersusScreen          world;


  public Satellite(final VersusScreen screen)
  {
    world = screen;

    reset();
  }


  public final void reset()
  {
    setImage(
        world.smokeImage,
        4,
        1

        );

    stepLimit = 4;

    setVisible(false);
  }


  // Places the sprite at a time-dependent spot inside the anchor's bounds
  public final void placeNear(
                             final int    animation,
                             final AnimatedSprite anchor
                             )
  {
    setAnimation(
        animation,
        anchor.posX,
        anchor.posY
        );

    // These ranges are how far the smoke can shift inside the anchor; a range of zero or less
    // places it at the anchor's corner. Example: range 20 with a clock value ending in 1234 gives
    // offset 14.
    int rangeX = (anchor.width - width);
    int rangeY = (anchor.height - height);

    if(rangeX <= 0)
    {
      posX = anchor.posX;
    }

    else
    {
      posX =
        (
          anchor.posX +
          (Math.abs((int)System.currentTimeMillis()) % rangeX)
        );
    }

    if(rangeY <= 0)
    {
      posY = anchor.posY;
    }

    else
    {
      posY =
        (
          anchor.posY +
          (Math.abs((int)System.currentTimeMillis()) % rangeY)
        );
    }
  }


  public final void setAnimation(
                                final int animation,
                                final int x,
                                final int y
                                )
  {
    // Animation 1 places the sprite at x, y and animation 2 at 12 left and 10 up. Any other value
    // keeps the old position, but every value shows the sprite and restarts the count.
    switch(animation)
    {
      case 1: setPosition(x, y);
              break;

      case 2: setPosition(x - 12, y - 10);
              break;
    }

    setVisible(true);

    stepCount = 0;
  }


  public final void step()
  {
    // With stepLimit 4, calls 1 to 4 advance frames and the fifth hides the sprite; later calls
    // keep it hidden.
    if(stepCount >= stepLimit)
    {
      setVisible(false);
    }

    else
    {
      nextFrame();
    }

    stepCount++;
  }
}
