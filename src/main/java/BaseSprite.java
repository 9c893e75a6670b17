/**
 * Holds a sprite's position, size and visibility: sprites start visible, and the width and height
 * setters reject negative values with IllegalArgumentException.
 */
public abstract class BaseSprite
{

	public int posX;
	public int posY;
	public int height;
	public int width;
	public boolean visible;

    public BaseSprite(int w, int h)
    {
		visible = true;
        setWidth(w);
        setHeight(h);
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final void setWidth(int w)
    {
		if(w < 0)
			throw new IllegalArgumentException();
        width = w;
    }

	public final void setHeight(int h)
    {
        if(h < 0)
			throw new IllegalArgumentException();
        height = h;
    }
}
