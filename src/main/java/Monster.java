/**
 * Runs a sprite through alive and dying states, picking its image, bounds and motion from its
 * kind. spawn maps kinds 0–4, 5, 6–7 and 8–11 onto four images and makes the sprite alive. update
 * then moves it each tick: it bounces inside the view for 400 ticks and leaves afterwards, or
 * falls straight down for kinds 8 and up. die switches to the wing image, which advances twice and
 * then hides. Kinds 0–4 and 6–7 also change kind every 51 ticks while alive.
 */
public final class Monster
  extends AnimatedSprite
{
  private int      stateFrames;
  private int      ticks;
  private int      velX;
  private int      velY;
  /**
   * State is 0 before any spawn, 1 while alive after spawn, and 2 while dying after die. isDead
   * reports true only for 2.
   */
  private int      state;
  public  int      kind;
  /**
   * These are the right and bottom limits for posX and posY: view size minus sprite size. They are
   * recomputed only when spawn loads an image.
   */
  private int      boundRight;
  private int      boundBottom;
  private VersusScreen world;


  public Monster(final VersusScreen screen)
  {
    world      = screen;
    // Starting kind -1 and state 0 match no group, so the first spawn always loads an image and
    // bounds.
    kind       = -1;

    setVisible(false);
  }


  public final void deactivate()
  {
    setVisible(false);
  }


  public final boolean isDead()
  {
    if(state == 2)
    {
      return true;
    }

    return false;
  }


  public final void spawn(
                            final int     newKind,
                            final int     x,
                            final int     y
                            )
  {
    switch(newKind)
    {
      case 0  :
      case 1  :
      case 2  :
      case 3  :
      case 4  :
                // The image, bounds and starting speed are reloaded only when the previous kind is
                // outside this group or the sprite is not alive. Respawning a live sprite in the
                // same group keeps its current velocity; for example, a live kind 2 respawned as
                // kind 3 only changes frame.
                if(
                  (
                    (kind > 4)
                      ||
                    (kind < 0)
                      )
                      ||
                  (state != 1)
                      )
                {
                  setImage
                  (
                      world.explosionImage,
                      5,
                      2
                  );

                  boundRight  = world.viewWidth - width;
                  boundBottom = world.viewHeight - height;

                  velX        = 2;
                  velY        = 2;
                }

                // Kinds 0–4 show the frame equal to the kind, and update alternates it with the
                // frame five higher.
                setFrame(newKind);
                break;

      case 5  :
                if((kind != 5) || (state != 1))
                {
                  setImage
                  (
                      world.beamImage,
                      1,
                      2
                  );

                  boundRight  = world.viewWidth - width;
                  boundBottom = world.viewHeight - height;

                  velX        = 3;
                  velY        = 3;
                }

                setFrame(0);

                break;

      case 6  :
      case 7  :
                if(
                  (
                    (kind < 6)
                     ||
                    (kind > 7)
                      )
                     ||
                  (state != 1)
                     )
                {
                  setImage
                  (
                      world.coinImage,
                      2,
                      1
                  );

                  boundRight  = world.viewWidth - width;
                  boundBottom = world.viewHeight - height;

                  velX        = 3;
                  velY        = 3;
                }

                setFrame(0);
                break;

      case 8  :
      case 9  :
      case 10 :
      case 11 :
                if(
                  (
                    (kind < 8)
                      ||
                    (kind > 11)
                      )
                      ||
                  (state != 1)
                      )
                {
                  setImage
                  (
                      world.starImage,
                      1,
                      4
                  );

                  boundRight  = world.viewWidth - width;
                  boundBottom = world.viewHeight - height;

                  velX        = 2;
                  velY        = 2;
                }

                setFrame(0);
                break;
    }

    // Any newKind is stored as the kind. Values above 11 keep the previous image.
    kind        = newKind;
    state       = 1;
    stateFrames = 0;
    ticks       = 0;

    setPosition(x, y);
    setVisible(true);
  }


  public final void die()
  {
    state = 2;

    setImage
    (
        world.wingImage,
        3,
        1
    );

    stateFrames = 0;
  }


  public final void update()
  {
    stateFrames++;
    ticks++;

    if(state == 1)
    {
      // Kinds 8 and above fall 4 pixels per tick with no bounce and hide once posY passes
      // viewHeight. They return before the kind cycling below.
      if(kind >= 8)
      {
        move(0, 4);

        if(posY > world.viewHeight)
        {
          setVisible(false);
          return;
        }

        nextFrame();

        return;
      }

      // For the first 400 ticks the sprite bounces: hitting an edge sets speed 2 in the other
      // direction. The starting speed of 3 for kinds 5–7 lasts only until the first bounce. The
      // top limit is the sprite height, not 0.
      if(ticks < 400)
      {
        if(posX > boundRight)
        {
          velX = -2;
        }

        else
        if(posX < 0)
        {
          velX = 2;
        }

        if(posY < height)
        {
          velY = 2;
        }

        else
        if(posY > boundBottom)
        {
          velY = -2;
        }
      }

      else
      {
        // After 400 ticks the same edges hide the sprite instead of turning it, so it leaves the
        // view.
        if(posX > boundRight)
        {
          setVisible(false);
        }

        else
        if(posX < 0)
        {
          setVisible(false);
        }

        if(posY < height)
        {
          setVisible(false);
        }

        else
        if(posY > boundBottom)
        {
          setVisible(false);
        }
      }

      switch(kind)
      {
        case 0  :
        case 1  :
        case 2  :
        case 3  :
        // The frame flips between kind and kind+5 each tick; kind 2 shows frames 2, 7, 2, 7.
        case 4  : if(frameIndex < 5)
                  {
                    setFrame(frameIndex + 5);
                  }

                  else
                  {
                    setFrame(kind);
                  }
                  break;

        case 5  : nextFrame();
                  break;

        case 6  :
        case 7  : nextFrame();
                  break;
      }

      move(velX, velY);
    }

    else
    {
      // While dying, stateFrames reaches 1 and 2 with nextFrame, and on the third update the
      // sprite hides. A never-spawned sprite in state 0 also takes this branch.
      if(stateFrames > 2)
      {
        setVisible(false);
        return;
      }

      nextFrame();

      return;
    }

    // stateFrames must exceed 50, so the kind changes every 51 ticks. Kinds 0 and 4 swap, 1 to 3
    // cycle, and 6 and 7 swap. Kind 5 never changes here.
    if(stateFrames > 50)
    {
      switch(kind)
      {
        case 0 : kind = 4;
                 setFrame(kind);
                 break;

        case 1  :
        case 2  :
        case 3  : kind++;

                  if (kind > 3)
                  {
                    kind   = 1;
                  }

                  setFrame(kind);

                  break;

        case 4  : kind    = 0;
                  setFrame(kind);
                  break;

        case 6  : kind = 7;
                  setFrame(1);
                  break;

        case 7  : kind = 6;
                  setFrame(0);
                  break;
      }

      stateFrames = 0;
    }
  }
}
