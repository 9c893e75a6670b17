/*
 * Draws and drives a vertical text menu held in ten-slot arrays. handleKeys turns a key bitmask
 * into cursor moves and selection, while moveUp and moveDown keep cursor, topIndex and hiddenCount
 * in step. paint draws the items, a pair of arrow icons that slide toward the cursor row, and
 * scroll arrows when the items exceed a page. setBounds computes maxVisible and the centring
 * offset from itemCount as it is at that moment, and setItemCount does not recompute them. A
 * selection reaches the owner's handleMenuKey only after the highlight has stopped sliding.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu
{

	public int lineHeight;
	private String items[];
	private boolean itemEnabled[];
	/**
	 * A disabled item is skipped by the cursor and drawn grey if visible; an invisible item takes
	 * no row height.
	 */
	private boolean itemVisible[];
	public int cursor;
	/**
	 * Zero or negative: minus the count of invisible items from topIndex up to the cursor, so
	 * topIndex 0, cursor 3 and item 1 invisible give -1 and screen row 2.
	 */
	public int hiddenCount;
	public int itemCount;
	public int maxVisible;
	private int originX;
	private int originY;
	private int width;
	private int contentHeight;
	public int topIndex;
	private int frameCounter;
	/**
	 * True when the highlight sits on its target; drawHighlight sets it on every frame.
	 */
	private boolean atRest;
	private int leftArrowX;
	private int leftArrowY;
	private int rightArrowX;
	private int rightArrowY;
	private int arrowWidth;
	private int arrowHeight;
	/**
	 * A key acts once, then acts again only after a release or after being held for more than ten
	 * handleKeys calls.
	 */
	private boolean keyReady;
	private GameCanvas owner;
	public int pageRows;
	private int repeatCount;
	private int lastKey;
	public boolean scrollable;


    public ScrollMenu(GameCanvas owner)
    {
		atRest = true;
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
        // setBounds.
        pageRows = contentHeight / lineHeight;
		scrollable = pageRows < itemCount;
		// iconImage holds both arrows side by side, each arrowWidth wide.
		arrowWidth = owner.iconImage.getWidth() >> 1;
		arrowHeight = owner.iconImage.getHeight();
		keyReady = false;
		repeatCount = 0;
		lastKey = 0;
		frameCounter = 0;
    }

	public final void setItem(int index, String label)
	{
		items[index] = label;
		itemEnabled[index] = true;
		itemVisible[index] = true;
		// Restarting at 1 keeps the cursor item shown on the next blink check, since 1 % 4 is not
		// 0.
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

		// At most ten labels fit; more throw ArrayIndexOutOfBoundsException in the loop above.
		setItemCount(labels.length);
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

		setItemCount(labels.length);
		// Set after setItemCount, which zeroes cursor and topIndex.
		cursor = cursorPos;
		topIndex = scrollPos;
		frameCounter = 1;
    }

	public final void setItemCount(int cnt)
	{
		itemCount = cnt;
		cursor = 0;
		hiddenCount = 0;
		topIndex = 0;
		scrollable = pageRows < itemCount;
		// Zeroing leftArrowX and rightArrowY makes the next draw snap the highlight to the cursor
		// instead of sliding it.
		leftArrowX = 0;
		leftArrowY = 0;
		rightArrowX = 0;
		rightArrowY = 0;
		return;
    }

	public final void setBounds(int menuX, int menuY, int menuWidth, int menuHeight)
	{
		originX = menuX;
		originY = menuY;
        width = menuWidth;
        // menuHeight 100 with lineHeight 15 gives pageRows 6 and contentHeight 90, so partial rows
        // are dropped.
        pageRows = menuHeight / lineHeight;
		contentHeight = lineHeight * pageRows;
        scrollable = pageRows < itemCount;
        if(scrollable)
        {
            // Two rows are kept for the scroll arrows, which is why drawItems and drawHighlight
            // start one line lower when scrollable.
            maxVisible = pageRows - 2;
        } else
        {
            maxVisible = pageRows;
            // Centres a short list; pageRows 6 and itemCount 4 shift it down (6 - 4) >> 1 = 1
            // line.
            originY += (pageRows - itemCount >> 1) * lineHeight;
        }
    }

	public final void moveUp()
	{
		if(cursor > 0)
		{
			// Steps back to the nearest enabled item; if none lies above, the cursor stays where
			// it is.
			for(int i = cursor - 1; i >= 0; i--)
                if(itemEnabled[i])
                {
					cursor = i;
                    break;
                }

        }
		// Scrolls up only as far as needed to keep the cursor on the first row.
		if(cursor + hiddenCount < topIndex)
			topIndex = cursor + hiddenCount;
		hiddenCount = 0;
		for(int i = topIndex; i < cursor; i++)
			if(!itemVisible[i])
				hiddenCount--;

		// Clearing atRest blocks selection until the highlight has finished sliding.
		atRest = false;
		return;
    }

    public final void moveDown()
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
		// Once the cursor passes the last shown row, counts maxVisible visible items back from it
		// so it becomes the bottom row; with maxVisible 4, cursor 7 and all items visible,
		// topIndex becomes 4.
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

		atRest = false;
		return;
    }

    public final void select()
	{
		if(atRest)
			owner.handleMenuKey(cursor);
    }

    public final void handleKeys(int keys)
	{
		// A held key raises repeatCount on each call; any change, release included, resets it and
		// records the new key.
		if(keys != 0 && keys == lastKey)
			repeatCount++;
        else
        {
            repeatCount = 0;
			lastKey = keys;
        }
		if(keys == 0 || repeatCount > 10)
			keyReady = true;
        if(keyReady)
        {
            repeatCount = 0;
            // Bit 2 moves up, 0x40 moves down and 0x100 selects; several bits in one call can each
            // act.
            if((keys & 2) == 2)
            {
                moveUp();
				keyReady = false;
            }
            if((keys & 0x40) == 64)
            {
                moveDown();
				keyReady = false;
            }
            if((keys & 0x100) == 256)
            {
                select();
				keyReady = false;
            }
        }
		// frameCounter drives the blink of the selected item and wraps after 1000.
		frameCounter++;
		if(frameCounter > 1000)
			frameCounter = 0;
    }

    public final void drawHighlight(Graphics g)
	{
        // Screen row of the cursor, allowing for invisible items above it; the icon is then
        // centred vertically in that row.
        int cursorY = originY + (cursor + hiddenCount - topIndex) * lineHeight;
		int destY = cursorY + (lineHeight - owner.iconImage.getHeight() >> 1);
        if(scrollable)
            destY += lineHeight;

        int wCur = GameCanvas.menuFont.stringWidth(items[cursor]);
		int destLeftX = (originX + (width - wCur >> 1) - arrowWidth) - 5;
		int destRightX = originX + (width - wCur >> 1) + wCur + 5;
        boolean end = true;
		// leftArrowX and rightArrowY both 0 mark an unplaced highlight.
		if(leftArrowX == 0 && rightArrowY == 0)
		{
			rightArrowX = destRightX;
			rightArrowY = destY;
			leftArrowX = destLeftX;
			leftArrowY = destY;
		} else
        if(leftArrowY < destY)
		{
			int d = destY - leftArrowY;
            if(d > 10)
                d = 10;
            leftArrowY += d;
            rightArrowY += d;
			end = false;
        } else
        if(leftArrowY > destY)
		{
			int d = destY - leftArrowY;
            if(d < -10)
                d = -10;
            leftArrowY += d;
            rightArrowY += d;
			end = false;
        } else
        if(leftArrowX < destLeftX)
		{
			leftArrowX += 10;
			rightArrowX -= 10;
			if(leftArrowX > destLeftX){
				rightArrowX -= destLeftX - leftArrowX;
				leftArrowX += destLeftX - leftArrowX;
			}
			end = false;
        } else
        if(leftArrowX > destLeftX)
		{
			leftArrowX -= 10;
			rightArrowX += 10;
			if(leftArrowX < destLeftX){
				rightArrowX -= destLeftX - leftArrowX;
				leftArrowX += destLeftX - leftArrowX;
			}
			end = false;
        }
		atRest = end;
        int curClipX = g.getClipX();
        int curClipY = g.getClipY();
        int curClipW = g.getClipWidth();
        int curClipH = g.getClipHeight();
		// Each clip shows one half of iconImage, and the caller's clip is restored afterwards.
		g.setClip(leftArrowX, leftArrowY, arrowWidth, arrowHeight);
		g.drawImage(owner.iconImage, leftArrowX, leftArrowY, 0);
		g.setClip(rightArrowX, rightArrowY, arrowWidth, arrowHeight);

		g.drawImage(owner.iconImage, rightArrowX - arrowWidth, rightArrowY, 0);
		g.setClip(curClipX, curClipY, curClipW, curClipH);
    }

    public final void drawItems(Graphics g)
	{
        int rowY = originY;
        if(scrollable)
            rowY += lineHeight;
		int displayedCount = 0;
		for(int i = topIndex; i < itemCount && displayedCount < maxVisible; i++)
        {
			// While at rest the cursor item blinks, skipped on every fourth frame, yet it still
			// counts as a shown row.
			if(cursor == i && atRest)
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
            if(itemVisible[i])
                rowY += lineHeight;
        }

    }

    public final void drawScrollArrows(Graphics g)
	{
		if(scrollable)
        {
			// The 9 by 7 clip shows one part of scrollArrow; drawing the down arrow 9 pixels
			// further left shows the next part.
			int arrowX = originX + (width - (owner.scrollArrow.getWidth() >> 1) >> 1);
			if(topIndex != 0)
			{
					g.setClip(arrowX, originY, 9, 7);
                    g.drawImage(owner.scrollArrow, arrowX, originY, 0);
            }
			// The down arrow shows while items remain below the last shown row.
			if(topIndex + maxVisible - hiddenCount < itemCount)
			{

					g.setClip(arrowX, originY + contentHeight - owner.scrollArrow.getHeight(), 9, 7);
                    g.drawImage(owner.scrollArrow, arrowX - 9, originY + contentHeight - owner.scrollArrow.getHeight(), 0);
            }
        }
    }

	public final void paint(Graphics g)
    {
        // Items are drawn before the highlight, so drawItems reads the atRest value from the
        // previous frame.
        drawItems(g);
        drawHighlight(g);
        drawScrollArrows(g);
    }

	private void drawItem(Graphics g, String text, int posY, boolean enabled)
    {
        g.setFont(GameCanvas.menuFont);
		g.setColor(0);
		// A black copy one pixel right and down gives a shadow, then the text is drawn light or,
		// when disabled, darker grey; anchor 17 is HCENTER|TOP about owner.centerX rather than
		// originX.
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
