/*
 * Moves and draws scrolling scene items of four kinds, in world coordinates offset by a base point
 * set at construction. spawn sets kind, variant, position and vertical speed. advance moves the
 * item down once per call and wraps or retires it past the bottom limit. render converts to screen
 * space by subtracting the scroll, then draws one of three things: a clipped cell of a strip
 * image, a vertical pixel stripe or a tiled pattern. clipTo narrows the Graphics clip to where a
 * cell overlaps the view panel, and kinds 0 and 1 restore the caller's clip afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class Popup
{
  public  int        drawX;
  public  int        drawY;
  public  int        speedY;
  public  boolean    active;
  /**
   * Height of the drawn item, which render uses to skip items whose bottom is at or above y 0.
   * Kind 2 does not set it, so it keeps any earlier value.
   */
  public  int        height;
  public  int        kind;
  /**
   * For kinds 0 and 1 this is the cell column in the strip image. For kind 2 it picks one of two
   * stripe colour sets, and for kind 3 a tile layout from 0 to 4.
   */
  public  int        variant;
  private int        baseX;
  private int        offsetY;
  /**
   * Bottom limit for drawY. It is the view height plus the construction offset, since drawY
   * includes that offset.
   */
  private int        limitY;
  private VersusScreen world;


  public Popup(
               final VersusScreen g,
               final int x,
               final int y
               )
  {
    world      = g;
    active     = false;
    baseX      = x;
    offsetY    = y;
    limitY     = g.viewHeight + y;
  }


  public final void deactivate()
  {
    active = false;
  }


  public final void spawn(
                        final int kind,
                        final int variant,
                        final int x,
                        final int y,
                        final int velocity
                        )
  {
    this.kind   = kind;
    this.variant= variant;
    this.speedY = velocity;

    // The base point from the constructor is added here, so x and y are relative to it.
    drawX = (x + baseX);
    drawY = (y + offsetY);

    // Kinds 0 and 1 take their height from the whole strip image. Kind 3 is fixed at height 90 and
    // speed 0. Kind 2 and any other kind leave height as it was.
    switch(kind)
    {
      case 0  : this.height
                = world.carImageA.getHeight();
                break;

      case 1  : this.height
                = world.carImageB.getHeight();
                break;

      case 3  : speedY = 0;
                this.height = 90;
                break;
    }

    active = true;
  }


  public final void advance
                  (
                    final boolean slow
                    )
  {
    if(active)
    {
      // Each call moves drawY by speedY, plus one pixel when slow is true. A kind 3 item with
      // speed 0 therefore still drifts down one pixel per slow call.
      drawY += speedY;

      if(slow)
      {
        drawY++;
      }

      // Past the limit, kind 0 wraps to -300, kind 1 to -50 and kind 2 to 0, with no construction
      // offset added. Kind 3 deactivates, and other kinds keep moving.
      if(drawY > limitY)
      {
        switch(kind)
        {
          case 0  : drawY = -300;
                    break;

          case 1  : drawY = -50;
                    break;

          case 2  : drawY = 0;
                    break;

          case 3  : active = false;
                    break;
        }
      }
    }
  }


  // Clips to the part of the w x h box at (boxX, boxY) that lies inside the given area
  public final void clipTo(
                          final Graphics g,
                          final int boxX,
                          final int boxY,
                          final int w,
                          final int h,
                          int x,
                          int y,
                          final int width,
                          final int height
                          )
  {
    int clipWidth;

    // Example: a box at boxX=10, w=81 in an area at x=0, width 60 gives width 60-10 = 50 from x 10.
    if(boxX + w > x + width)
    {
      clipWidth = ((x + width) - boxX);
    }

    else
    {
      clipWidth = w;
    }

    // The bottom edge uses the same test as the right edge: a box at boxY 30 with h 45, in an area
    // from y 0 of height 60, gets height 30.
    int clipHeight;

    if(boxY + h > y + height)
    {
      clipHeight = ((y + height) - boxY);
    }

    else
    {
      clipHeight = h;
    }

    // A box starting inside the area moves the clip origin to the box. Otherwise the origin stays
    // at the area edge and the size becomes the box's far edge minus that edge. Example: boxX -20,
    // w 81 and x 0 give width 61 from x 0.
    if(boxX > x)
    {
      x = boxX;
    }

    else
    {
      clipWidth = (boxX + w) - x;
    }

    if(boxY > y)
    {
      y = boxY;
    }

    else
    {
      clipHeight = (boxY + h) - y;
    }

    g.setClip(x, y, clipWidth, clipHeight);
  }


  public final void render(
                            final Graphics g,
                            final int scrollX,
                            final int scrollY
                            )
  {
    // An item whose bottom, drawY + height, is at or above 0 draws nothing, and inactive items
    // draw nothing either.
    if(
         (drawY + height)
         <= 0)
    {
      return;
    }

    if(!active)
    {
      return;
    }

    int clipX, clipY, clipW, clipH;

    switch(kind)
    {
      // The caller's clip is saved so that the restore after drawImage leaves later drawing
      // unaffected.
      case 0  : clipX = g.getClipX();
                clipY = g.getClipY();
                clipW = g.getClipWidth();
                clipH = g.getClipHeight();

                // Clips to one 81x45 cell, then shifts the strip left by variant*81 so only that
                // column shows. Example: variant 2 draws the image at x-162. The caller's clip is
                // restored afterwards.
                clipTo
                (
                    g,
                    (drawX - scrollX),
                    (drawY - scrollY),

                    81,
                    45,

                    world.viewX,
                    world.viewTop,

                    world.panelWidth,
                    world.panelHeight
                  );

                g.drawImage
                (
                    world.carImageA,

                    (drawX - scrollX) - (variant * 81),
                    (drawY - scrollY),

                    0
                  );
                  g.setClip(clipX, clipY, clipW, clipH);
                  break;

      // This works like kind 0 but with 32x29 cells of carImageB; variant 3 draws the image 96
      // pixels to the left.
      case 1  : clipX = g.getClipX();
                clipY = g.getClipY();
                clipW = g.getClipWidth();
                clipH = g.getClipHeight();

                clipTo
                (
                    g,
                    (drawX - scrollX),
                    (drawY - scrollY),

                    32,
                    29,

                    world.viewX,
                    world.viewTop,

                    world.panelWidth,
                    world.panelHeight
                    );

                g.drawImage
                (
                    world.carImageB,

                    (drawX - scrollX) - (variant * 32),
                    (drawY - scrollY),

                    0
                    );
                    g.setClip(clipX, clipY, clipW, clipH);
                    break;

      case 2  : {
                int screenX = (drawX - scrollX);
                int screenY = (drawY - scrollY);

                // The stripe is clipped to the view panel. Unlike kinds 0 and 1, the earlier clip
                // is not saved, so the panel clip stays in force after this call.
                g.setClip
                (
                    world.viewX,
                    world.viewTop,
                    world.panelWidth,
                    world.panelHeight
                  );

                // Each drawLine with screenY-- draws one pixel and then moves up one, because the
                // fourth argument reads screenY before the decrement. Variant 1 draws five pixels
                // upward from screenY in five colours.
                if(variant == 1)
                {
                  g.setColor(230, 236, 236);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(249, 255, 255);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(227, 236, 243);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(78, 82, 85);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(77, 87, 96);
                  g.drawLine(screenX, screenY, screenX, screenY);
                }

                else
                {
                  // Other variants draw a 14-pixel stripe upward. It is three single pixels, then
                  // an 8-pixel run from screenY to screenY-7, then three pixels repeating the
                  // first three colours in reverse order.
                  g.setColor(114, 85, 133);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(102, 74, 123);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(127, 104, 160);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(129, 112, 166);
                  g.drawLine(screenX, screenY, screenX, screenY - 7);
                  screenY -= 8;
                  g.setColor(127, 104, 160);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(102, 74, 123);
                  g.drawLine(screenX, screenY, screenX, screenY--);
                  g.setColor(114, 85, 133);
                  g.drawLine(screenX, screenY, screenX, screenY);
                }
                break;
                }

      case 3  : {
                int screenX = (drawX - scrollX);
                int screenY = (drawY - scrollY);

                // Kind 3 draws copies of carImageC under whatever clip is current, each anchored
                // top-left by anchor 0.
                switch(variant)
                {
                  case 0  : g.drawImage
                            (
                                world.carImageC,
                                screenX,
                                screenY,
                                0
                                );
                                break;

                  // Variant 1 draws four corner tiles, 14 apart horizontally and 16 vertically,
                  // plus one at (7, 8) between them: five tiles in all.
                  case 1  : //left upper
                            g.drawImage
                            (
                                world.carImageC,
                                screenX,
                                screenY,
                                0
                                );

                            //right upper
                            g.drawImage
                            (
                                world.carImageC,
                                screenX + 14,
                                screenY,
                                0
                                );

                            //left lower
                            g.drawImage
                            (
                                world.carImageC,
                                screenX,
                                screenY + 16,
                                0
                                );

                            //right lower
                            g.drawImage
                            (
                                world.carImageC,
                                screenX + 14,
                                screenY + 16,
                                0
                                );

                            //center
                            g.drawImage
                            (
                                world.carImageC,
                                screenX + 7,
                                screenY + 8,
                                0
                                );
                                break;

                  // Variant 2 spaces the corners 16 apart in both directions and puts the middle
                  // tile at (8, 8).
                  case 2  : //left upper
                            g.drawImage
                            (
                                world.carImageC,
                                screenX,
                                screenY,
                                0
                                );

                            //right upper
                            g.drawImage
                            (
                                world.carImageC,
                                screenX + 16,
                                screenY,
                                0
                                );

                            // left lower
                            g.drawImage
                            (
                                world.carImageC,
                                screenX,
                                screenY + 16,
                                0
                                );

                            // right lower
                            g.drawImage
                            (
                                world.carImageC,
                                screenX + 16,
                                screenY + 16,
                                0
                                );

                            //center
                            g.drawImage
                            (
                                world.carImageC,
                                screenX + 8,
                                screenY + 8,
                                0
                                );
                                break;

                  // Variant 3 draws a 4x4 grid on a 14-pixel step plus a 3x3 grid shifted 7 into
                  // the gaps: 25 tiles in all.
                  case 3  : for(int x = 0; x < 4; x++)
                            {
                              for(int y = 0; y < 4; y++)
                              {
                                g.drawImage
                                (
                                    world.carImageC,
                                    (screenX + (x * 14)),
                                    (screenY + (y * 14)),
                                    0
                                    );
                              }
                            }

                            for(int x = 0; x < 3; x++)
                            {
                              for(int y = 0; y < 3; y++)
                              {
                                g.drawImage
                                (
                                    world.carImageC,
                                    ((screenX + 7) + (x * 14)),
                                    ((screenY + 7) + (y * 14)),
                                    0
                                    );
                              }
                            }
                            break;

                  // Variant 4 draws 3 columns by 4 rows plus 2 by 3 shifted by 7: 18 tiles. Other
                  // variants draw nothing.
                  case 4  : for(int x = 0; x < 3; x++)
                            {
                              for(int y = 0; y < 4; y++)
                              {
                                g.drawImage
                                (
                                    world.carImageC,
                                    (screenX + (x * 14)),
                                    (screenY + (y * 14)),
                                    0
                                    );
                              }
                            }

                            for (int x = 0; x < 2; x++)
                            {
                              for (int y = 0; y < 3; y++)
                              {
                                g.drawImage
                                (
                                    world.carImageC,
                                    ((screenX + 7) + (x * 14)),
                                    ((screenY + 7) + (y * 14)),
                                    0
                                    );
                              }
                            }
                            break;
                }
                break;
                }
    }
  }
}
