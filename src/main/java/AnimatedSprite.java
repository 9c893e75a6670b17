import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite cut from a sheet of equal-size frames laid out row by row. frameIndex points into
 * sequence, which maps to sheet frames.
 */
public class AnimatedSprite extends BaseSprite {

  private boolean sequenceSet;

  public int anchorX;
  public int anchorY;

  public int frameIndex;

  public int[] frameX;

  public int[] frameY;

  // Frame sequence data
  public int[] sequence;

  public Image image;

  public int frameCount;

  public int frameWidth, frameHeight, boundsHeight;

  public int boundsWidth;

  public int boundsX;

  public int boundsY;

  public AnimatedSprite() {
    super(0, 0);
  }

  // Constructs an AnimatedSprite from the given
  // Image
  // and defines the dimensions of the individual
  // frames.
  public AnimatedSprite(Image image, final int frameWidth, final int frameHeight) {
    super(frameWidth, frameHeight);

    // Both frame dimensions must be positive and
    // divide the image dimensions evenly.
    boolean bad = (frameWidth < 1 || frameHeight < 1);
    if (!bad) {
      bad = image.getWidth() % frameWidth != 0
          || image.getHeight() % frameHeight != 0;
    }
    if (bad)
      throw new IllegalArgumentException();

    // For example, a 96x16 sheet with 16x16 frames gives six frames at x 0, 16 and so on up to 80.
    layoutFrames(image, frameWidth, frameHeight, false);
    resetBounds();
  }

  /**
   * The anchor only shifts getDrawX and getDrawY; paint and collisions use posX and posY.
   */
  public final void setAnchor(int newX, int newY) {
    anchorX = newX;
    anchorY = newY;
  }

  public final int getDrawX() {
    return posX + anchorX;
  }

  public final int getDrawY() {
    return posY + anchorY;
  }

  /**
   * Takes an index into sequence, not a raw sheet frame number.
   */
  public final void setFrame(int sequenceIndex) {
    if (sequenceIndex < 0 || sequenceIndex >= sequence.length)
      throw new IndexOutOfBoundsException();
    frameIndex = sequenceIndex;
  }

  public final int getFrameCount() {
    return sequence.length;
  }

  // Changes the sprite's current animation
  // frame to the next frame in the animation
  // sequence.
  public final void nextFrame() {
    frameIndex = (frameIndex + 1) % sequence.length;
  }

  // Paint the current frame.
  public void paint(Graphics g) {
    // A null Graphics throws even when the sprite is hidden.
    if (g == null)
      throw new NullPointerException();

    if (!visible) {
      return;
    } else if (frameCount == 1) {
      g.drawImage(image, posX - frameX[sequence[frameIndex]],
          posY - frameY[sequence[frameIndex]], Graphics.TOP
              | Graphics.LEFT);
      return;
    }
    final int origClipX = g.getClipX(), origClipY = g.getClipY(),
        origClipW = g.getClipWidth(), origClipH = g.getClipHeight();
    // Clips to the frame and shifts the sheet so that frame lands at posX, posY, then restores the
    // caller's clip.
    g.clipRect(posX, posY, frameWidth, frameHeight);
    g.drawImage(image, posX - frameX[sequence[frameIndex]],
        posY - frameY[sequence[frameIndex]], Graphics.TOP
        | Graphics.LEFT);
    g.setClip(origClipX, origClipY, origClipW, origClipH);
  }

  // Sets the frame sequence to be used by this
  // sprite.
  public final void setSequence(int[] seq) {
    // If the caller wants to use all frames sequentially,
    // let them reset the sequence by passing null
    if (seq == null) {
      frameIndex = 0;
      sequenceSet = false;
      sequence = new int[frameCount];
      for (int i = 0; i < frameCount; i++) {
        sequence[i] = i;
      }
      return;
    }
    // Check if the sequence is invalid.
    if (seq.length < 1)
      throw new IllegalArgumentException();

    for (int i = 0; i < seq.length; i++) {
      if (seq[i] < 0 || seq[i] >= frameCount)
        throw new ArrayIndexOutOfBoundsException();
    }
    sequenceSet = true;
    // Copy the contents of the passed sequence
    // to the sprite.
    sequence = new int[seq.length];
    // The sequence is copied, so later changes to the caller's array have no effect.
    System.arraycopy(seq, 0, sequence, 0, seq.length);
    frameIndex = 0;
  }
  
  // Sets a new sprite sheet split into the given
  // number of columns and rows. The current frame
  // and sequence are only kept if the new sheet
  // has at least as many frames as before.
  public final void setImage(Image image, final int numCols,
      final int numRows) {
    boolean keepFrameSeq = true;
    final int frameWidth = image.getWidth() / numCols;
    final int frameHeight = image.getHeight() / numRows;
    // For example, 64x32 with 4 columns and 2 rows gives 16x16 frames and a frameCount of 8.
    final int frameCount = image.getWidth() / frameWidth * (image.getHeight() / frameHeight);

    // With fewer frames a custom sequence could point past the end. It is dropped and rebuilt as 0
    // to n-1, and the frame index is reset.
    if (frameCount < this.frameCount) {
      keepFrameSeq = false;
      sequenceSet = false;
    }
    if (this.frameWidth != frameWidth
        || this.frameHeight != frameHeight) {
      // A new frame size also resets the collision box to the full frame, discarding any setBounds
      // values.
      width = frameWidth;
      height = frameHeight;
      layoutFrames(image, frameWidth, frameHeight, keepFrameSeq);
      resetBounds();
    } else
      layoutFrames(image, frameWidth, frameHeight, keepFrameSeq);
  }

  // Sets the bounding rectangle of this sprite.
  // This is used for collision detection.
  public final void setBounds(int x, int y, int width, int height) {
    // Offsets are relative to posX and posY and may be negative; only the sizes are checked.
    if (width < 0 || height < 0)
      throw new IllegalArgumentException();
    boundsX = x;
    boundsY = y;
    boundsWidth = width;
    boundsHeight = height;
  }

  // Passes the bounding rectangles of this and
  // the given sprite to the overlaps(..) method.
  public final boolean collidesWith(AnimatedSprite a) {
    // The bounding rectangle of the
    // sprite specified as the input argument
    // (a) - we'll call this "specialSprite".
    int speX1 = a.posX + a.boundsX;
    int speY1 = a.posY + a.boundsY;
    int speX2 = speX1 + a.boundsWidth;
    int speY2 = speY1 + a.boundsHeight;

    // The bounding rectangle of this sprite.
    int thisX1 = posX + boundsX;
    int thisY1 = posY + boundsY;
    int thisX2 = thisX1 + boundsWidth;
    int thisY2 = thisY1 + boundsHeight;

    // Edges are exclusive, so rectangles that only touch do not collide.
    if (overlaps(speX1, speY1, speX2, speY2, thisX1, thisY1, thisX2, thisY2))
      return true;
    return false;
  }

  // Takes the sprite sheet image and areas to set
  // as frames (frameWidth and frameHeight) and
  // defines the x,y coordinates on the sprite
  // sheet of each frame.
  private final void layoutFrames(Image image,
      final int frameWidth, final int frameHeight, boolean keepFrame) {
    final int imageWidth = image.getWidth();
    final int imageHeight = image.getHeight();
    final int numCols = imageWidth / frameWidth;
    final int numRows = imageHeight / frameHeight;
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    frameCount = numCols * numRows;
    frameX = new int[frameCount];
    frameY = new int[frameCount];
    // When keepFrame is false, the current frame goes back to 0.
    if (!keepFrame) {
      frameIndex = 0;
    }
    // A custom sequence is kept; otherwise sequence becomes the identity 0 to frameCount-1.
    if (!sequenceSet) {
      sequence = new int[frameCount];
    }

    int i = 0;
    for (int y = 0; y + frameHeight <= imageHeight; y += frameHeight) {
      for (int x = 0; x + frameWidth <= imageWidth; x += frameWidth) {
        frameX[i] = x;
        frameY[i] = y;
        if (!sequenceSet) {
          sequence[i] = i;
        }
        i++;
      }
    }
  }

  // Resets the bounding rectangle for this sprite
  // to match the dimensions of the sprite.
  private final void resetBounds() {
    boundsX = 0;
    boundsY = 0;
    boundsWidth = width;
    boundsHeight = height;
  }

  // Tests two rectangles, each given by its origin
  // corner and opposite corner, for overlap.
  private final boolean overlaps(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
    // If One's Secondary X or Y Comes before Two's Primary
    // X or Y respectively, no collision occurred. Similarly,
    // if One's Primary X or Y comes after Two's Secondary
    // X or Y respectively, no collision occurred.
    if (x3 >= x2 || y3 >= y2 || x4 <= x1 || y4 <= y1)
      return false;
    return true;
  }
  
  /**
   * No clamping is done here; callers keep positions in range.
   */
  public final void setPosition(int x, int y) {
  	posX = x;
  	posY = y;
	}       
	
	public final void move(int deltaX, int deltaY) {
    posX += deltaX;
    posY += deltaY;
	}	
	
	public final void setVisible(boolean b) {
		visible = b;
	}
}
