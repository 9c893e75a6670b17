import javax.microedition.lcdui.Graphics;

/**
 * Vertical menu of up to 10 items with an animated pair of highlight arrows. Key bits 2, 0x40 and
 * 0x100 move up, move down and select.
 */
public final class ScrollMenu
{

	public int lineHeight;
	private String items[];
	private boolean itemEnabled[];
	private boolean itemVisible[];
	public int cursor;
	public int hiddenCount;
	public int itemCount;
	public int maxVisible;
	private int originX;
	private int originY;
	private int width;
	private int contentHeight;
	public int topIndex;
	private int frameCounter;
	private boolean needsRedraw;
	private int scrollX;
	private int scrollY;
	private int scrollX2;
	private int scrollY2;
	private int arrowWidth;
	private int arrowHeight;
	private boolean keyIdle;
	private GameCanvas owner;
	public int pageRows;
	private int repeatCount;
	private int lastKey;
	public boolean scrollable;


    public ScrollMenu(GameCanvas owner)
    {
		needsRedraw = true;
		this.owner = owner;
        items = new String[10];
        itemEnabled = new boolean[10];
        itemVisible = new boolean[10];
		cursor = 0;
		hiddenCount = 0;
		topIndex = 0;
		itemCount = 8;
		lineHeight = GameCanvas.menuFont.getHeight();
        // contentHeight is still 0 here, so pageRows and scrollable only become meaningful after
        // startLevel.
        pageRows = contentHeight / lineHeight;
		scrollable = pageRows < itemCount;
		// The highlight image holds two arrows side by side; each is drawn through a clip half the
		// image wide.
		arrowWidth = owner.iconImage.getWidth() >> 1;
		arrowHeight = owner.iconImage.getHeight();
		keyIdle = false;
		repeatCount = 0;
		lastKey = 0;
		frameCounter = 0;
    }

	public final void insertScore(int index, String label)
	{
		items[index] = label;
		itemEnabled[index] = true;
		itemVisible[index] = true;
		// Does not change itemCount, so the label only shows if index is below it.
		frameCounter = 1;
    }

	public final void setItems(String labels[])
	{
		for(int i = 0; i < labels.length; i++)
		{
			items[i] = labels[i];
			itemEnabled[i] = true;
			itemVisible[i] = true;
        }

		// More than 10 labels overrun the fixed arrays.
		setResult(labels.length);
		frameCounter = 1;
		return;
    }

	public final void setItemsWithPosition(String labels[], int cursorPos, int scrollPos)
	{
		for(int i = 0; i < labels.length; i++)
		{
			items[i] = labels[i];
			itemEnabled[i] = true;
			itemVisible[i] = true;
        }

		setResult(labels.length);
		// Set after setResult, which zeroes cursor and topIndex.
		cursor = cursorPos;
		topIndex = scrollPos;
		frameCounter = 1;
    }

	public final void setResult(int cnt)
	{
		itemCount = cnt;
		cursor = 0;
		hiddenCount = 0;
		topIndex = 0;
		scrollable = pageRows < itemCount;
		// Zeroing scrollX and scrollY2 makes the next draw snap the highlight to the cursor
		// instead of sliding it.
		scrollX = 0;
		scrollY = 0;
		scrollX2 = 0;
		scrollY2 = 0;
		return;
    }

	/**
	 * Call after the items are set, since the layout depends on itemCount.
	 */
	public final void startLevel(int menuX, int menuY, int menuWidth, int menuHeight)
	{
		originX = menuX;
		originY = menuY;
        width = menuWidth;
        pageRows = menuHeight / lineHeight;
		contentHeight = lineHeight * pageRows;
        scrollable = pageRows < itemCount;
        if(scrollable)
        {
            // Two rows are kept for the scroll arrows.
            maxVisible = pageRows - 2;
        } else
        {
            maxVisible = pageRows;
            // Centres a short list: pageRows 6 and itemCount 3 shift it down 1 row.
            originY += (pageRows - itemCount >> 1) * lineHeight;
        }
    }

	/**
	 * Moves to the nearest enabled item above; with none, the cursor stays put. hiddenCount
	 * becomes minus the number of invisible items between topIndex and cursor, so cursor +
	 * hiddenCount - topIndex is the cursor's screen row.
	 */
	public final void startThread()
	{
		if(cursor > 0)
		{
			for(int i = cursor - 1; i >= 0; i--)
                if(itemEnabled[i])
                {
					cursor = i;
                    break;
                }

        }
		if(cursor + hiddenCount < topIndex)
			topIndex = cursor + hiddenCount;
		hiddenCount = 0;
		for(int i = topIndex; i < cursor; i++)
			if(!itemVisible[i])
				hiddenCount--;

		// Clearing needsRedraw blocks selection until the highlight has finished sliding.
		needsRedraw = false;
		return;
    }

    public final void showSettings()
	{
		if(cursor < itemCount - 1)
		{
			for(int i = cursor + 1; i < itemCount; i++)
                if(itemEnabled[i])
                {
					cursor = i;
                    break;
                }

        }
		// Scrolls so the cursor is the last visible row: maxVisible 4 and cursor 6, with all items
		// visible, give topIndex 3.
		if(cursor - topIndex >= maxVisible)
		{
			int visibleCount = 0;
			for(int i = cursor; i >= 0; i--)
                if(itemVisible[i])
                {
					visibleCount++;
                    if(visibleCount == maxVisible)
                    {
                        topIndex = i;
                        break;
                    }
                }

        }
		hiddenCount = 0;
		for(int i = topIndex; i < cursor; i++)
			if(!itemVisible[i])
				hiddenCount--;

		needsRedraw = false;
		return;
    }

    public final void select()
	{
		if(needsRedraw)
			owner.handleMenuKey(cursor);
    }

    public final void dispatchEvent(int keys)
	{
		if(keys != 0 && keys == lastKey)
			repeatCount++;
        else
        {
            repeatCount = 0;
			lastKey = keys;
        }
		// A key acts once per press. While held, it repeats every 11 calls.
		if(keys == 0 || repeatCount > 10)
			keyIdle = true;
        if(keyIdle)
        {
            repeatCount = 0;
            if((keys & 2) == 2)
            {
                startThread();
				keyIdle = false;
            }
            if((keys & 0x40) == 64)
            {
                showSettings();
				keyIdle = false;
            }
            if((keys & 0x100) == 256)
            {
                select();
				keyIdle = false;
            }
        }
		frameCounter++;
		// Wraps to keep the blink counter bounded.
		if(frameCounter > 1000)
			frameCounter = 0;
    }

    public final void drawLevelScreen(Graphics g)
	{
        int cursorY = originY + (cursor + hiddenCount - topIndex) * lineHeight;
		// Centres the arrow in the row and skips the top arrow row when scrollable.
		int cursorY2 = cursorY + (lineHeight - owner.iconImage.getHeight() >> 1);
        if(scrollable)
            cursorY2 += lineHeight;

        int wCur = GameCanvas.menuFont.stringWidth(items[cursor]);
		// The arrows sit 5 pixels outside the centred text: width 100 and text 40 put the text 30
		// pixels in.
		int destX = (originX + (width - wCur >> 1) - arrowWidth) - 5;
		int destX2 = originX + (width - wCur >> 1) + wCur + 5;
        boolean end = true;
		// scrollX and scrollY2 both 0 mark an unplaced highlight.
		if(scrollX == 0 && scrollY2 == 0)
		{
			scrollX2 = destX2;
			scrollY2 = cursorY2;
			scrollX = destX;
			scrollY = cursorY2;
		} else
        if(scrollY < cursorY2)
		{
			int d = cursorY2 - scrollY;
            // The highlight moves at most 10 pixels per frame, vertically first, then
            // horizontally.
            if(d > 10)
                d = 10;
            scrollY += d;
            scrollY2 += d;
			end = false;
        } else
        if(scrollY > cursorY2)
		{
			int d = cursorY2 - scrollY;
            if(d < -10)
                d = -10;
            scrollY += d;
            scrollY2 += d;
			end = false;
        } else
        if(scrollX < destX)
		{
			// The arrows close in or open out symmetrically around the centred text, and an
			// overshoot is pulled back on both.
			scrollX += 10;
			scrollX2 -= 10;
			if(scrollX > destX){
				scrollX2 -= destX - scrollX;
				scrollX += destX - scrollX;
			}
			end = false;
        } else
        if(scrollX > destX)
		{
			scrollX -= 10;
			scrollX2 += 10;
			if(scrollX < destX){
				scrollX2 -= destX - scrollX;
				scrollX += destX - scrollX;
			}
			end = false;
        }
		// Selection is only accepted once the highlight is at rest.
		needsRedraw = end;
        // The caller's clip is saved and restored around the two clipped arrow draws.
        int curClipX = g.getClipX();
        int curClipY = g.getClipY();
        int curClipW = g.getClipWidth();
        int curClipH = g.getClipHeight();
		g.setClip(scrollX, scrollY, arrowWidth, arrowHeight);
		g.drawImage(owner.iconImage, scrollX, scrollY, 0);
		g.setClip(scrollX2, scrollY2, arrowWidth, arrowHeight);

		g.drawImage(owner.iconImage, scrollX2 - arrowWidth, scrollY2, 0);
		g.setClip(curClipX, curClipY, curClipW, curClipH);
    }

    public final void drawProgressB(Graphics g)
	{
        int rowY = originY;
        if(scrollable)
            rowY += lineHeight;
		int displayedCount = 0;
		for(int i = topIndex; i < itemCount && displayedCount < maxVisible; i++)
        {
			// While the highlight rests, the cursor item is skipped whenever frameCounter is a
			// multiple of 4, so it blinks.
			if(cursor == i && needsRedraw)
            {
                if(frameCounter % 4 != 0)
					drawItem(g, items[i], rowY, true);
				displayedCount++;
            } else
            if(itemEnabled[i])
            {
				drawItem(g, items[i], rowY, true);
				displayedCount++;
            } else
            if(itemVisible[i])
            {
				drawItem(g, items[i], rowY, false);
				displayedCount++;
            }
            // Only visible items advance the row.
            if(itemVisible[i])
                rowY += lineHeight;
        }

    }

    public final void drawProgressA(Graphics g)
	{
		if(scrollable)
        {
			int arrowX = originX + (width - (owner.scrollArrow.getWidth() >> 1) >> 1);
			if(topIndex != 0)
			{
					g.setClip(arrowX, originY, 9, 7);
                    g.drawImage(owner.scrollArrow, arrowX, originY, 0);
            }
			// hiddenCount is zero or negative, so hidden rows widen the range checked.
			if(topIndex + maxVisible - hiddenCount < itemCount)
			{

					g.setClip(arrowX, originY + contentHeight - owner.scrollArrow.getHeight(), 9, 7);
                    // Drawn 9 pixels left under a 9 by 7 clip, so the second half of the arrow
                    // image shows.
                    g.drawImage(owner.scrollArrow, arrowX - 9, originY + contentHeight - owner.scrollArrow.getHeight(), 0);
            }
        }
    }

	public final void paint2(Graphics g)
    {
        drawProgressB(g);
        drawLevelScreen(g);
        drawProgressA(g);
    }

	private void drawItem(Graphics g, String text, int posY, boolean enabled)
    {
        g.setFont(GameCanvas.menuFont);
		g.setColor(0);
		// A black copy one pixel right and down gives the text a shadow. Anchor 17 is top and
		// horizontally centred.
		g.drawString(text, owner.centerX, posY + 1, 17);
        if(enabled)
        {
			g.setColor(0xf0f0f0);
			g.drawString(text, owner.centerX - 1, posY, 17);
        } else
        {
			g.setColor(0x707070);
			g.drawString(text, owner.centerX - 1, posY, 17);
        }
    }
}
