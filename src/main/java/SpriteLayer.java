/*
 * Keeps an ordered list of sprites and paints those that are visible and overlap a clip window.
 * Painting runs from the last index down to 0, so index 0 is drawn last and lies on top. Adding a
 * sprite already in the list moves it rather than duplicating it, and the backing array grows by
 * four slots when full. setClip sets the window in layer coordinates, and paint translates so the
 * window's corner lands at (x, y).
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteLayer
{

	public int count;
	private AnimatedSprite children[];
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;


    public SpriteLayer()
    {
        children = new AnimatedSprite[4];
        // The default clip is as large as an int allows, so no sprite is culled.
        setClip(0, 0, 0x7fffffff, 0x7fffffff);
    }

    public final void add(AnimatedSprite sprite)
    {
        remove(sprite);
        insertAt(sprite, count);
    }

    public final void insert(AnimatedSprite sprite, int index)
    {
		// index may equal count, which appends at the bottom of the stack.
		if(index < 0 || index > count)
            throw new IndexOutOfBoundsException();
        remove(sprite);
        insertAt(sprite, index);
    }

    public final void insertAfter(AnimatedSprite newSprite, AnimatedSprite sprite)
    {
        // Taken out first, so i is the reference sprite's index once newSprite is gone.
        remove(newSprite);
        int i = -1;
        for(int j = count; --j >= 0;)
        if(children[j] == sprite)
        {
            i = j;
            break;
        }

		// An absent or first sprite puts newSprite at index 0, the top; otherwise it goes just
		// above the reference sprite.
		if(i <= 0)
            insert(newSprite, 0);
        else
            insert(newSprite, i);
    }

    public final void paint(Graphics g, int x, int y)
    {
        g.translate(x - clipX, y - clipY);
        // Reverse order puts index 0 on top.
        for(int i = count; --i >= 0;)
        {
            AnimatedSprite sprite;
            if((sprite = children[i]).visible && sprite.posX + sprite.width >= clipX && sprite.posY + sprite.height >= clipY && sprite.posX <= clipX + clipWidth && sprite.posY <= clipY + clipHeight)
            {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                sprite.paint(g);
            }
        }

		// Undoes the translation, so the caller's origin is left unchanged.
		g.translate(-x + clipX, -y + clipY);
    }

    public final void setClip(int clipX, int clipY, int clipWidth, int clipHeight)
    {
		if(clipWidth < 0 || clipHeight < 0)
            throw new IllegalArgumentException();
		else
		{
			this.clipX = clipX;
			this.clipY = clipY;
			this.clipWidth = clipWidth;
			this.clipHeight = clipHeight;
			return;
        }
    }

    private void insertAt(AnimatedSprite sprite, int idx)
    {
        int length = children.length;
        if(count == length)
        {
            // Copies the entries before idx to the same slots and the rest one slot later, leaving
            // idx free.
            AnimatedSprite newList[] = new AnimatedSprite[length + 4];
            System.arraycopy(children, 0, newList, 0, count);
            System.arraycopy(children, idx, newList, idx + 1, count - idx);
            children = newList;
        } else
        {
            System.arraycopy(children, idx, children, idx + 1, count - idx);
        }
        children[idx] = sprite;
        count++;
    }

    private void remove(AnimatedSprite sprite)
    {
        if(sprite == null)
            throw new NullPointerException();
        // Scanning from the end lets removeAt shift entries without skipping any, and every
        // occurrence is removed.
        for(int i = count; --i >= 0;)
            if(children[i] == sprite)
                removeAt(i);
    }

    private void removeAt(int idx)
    {
        System.arraycopy(children, idx + 1, children, idx, count - idx - 1);
        children[--count] = null;
    }
}
