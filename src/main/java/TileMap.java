/*
 * Holds a grid of tile numbers over one image cut into equal tiles, and draws the part of the grid
 * that falls inside a view. The constructor and setImage both pass through initTiles, which
 * records where each tile sits in the image in tileX and tileY. setCell and getCell write and read
 * the grid by column and row. paint turns each non-zero cell into a clipped draw of the whole
 * image, shifted so that only that tile shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends BaseSprite {
    private int tileHeight;
    private int tileWidth;
    private int rows;
    private int cols;
    /**
     * Indexed as cells[row][col]; 0 is an empty cell, a positive number selects a tile, and
     * setCell accepts a negative number only while dynamicMap is set.
     */
    private int[][] cells;
    public Image image;
    /**
     * One more than the number of tiles in the image, because slot 0 of tileX and tileY stands for
     * the empty cell.
     */
    private int tileCount;
    public int[] tileX = null;
    public int[] tileY = null;
    private int[] dynamicMap;
    private int dynamicLimit;

    public TileMap(int columns, int rowCount, Image image, int tileWidth, int tileHeight) {
        // A column or row count, or a tile size, below 1 passes -1 to the base class for that
        // dimension.
        super(columns >= 1 && tileWidth >= 1 ? columns * tileWidth : -1, rowCount >= 1 && tileHeight >= 1 ? rowCount * tileHeight : -1);
        if (image.getWidth() % tileWidth == 0 && image.getHeight() % tileHeight == 0) {
            this.cols = columns;
            this.rows = rowCount;
            this.cells = new int[rowCount][columns];
            // For a 96 by 48 image with 24-pixel tiles, 4 times 2 gives 8 tiles and tileCount 9,
            // so valid tile numbers run from 1 to 8.
            this.initTiles(image, image.getWidth() / tileWidth * (image.getHeight() / tileHeight) + 1, tileWidth, tileHeight, true);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public final void setCell(int col, int row, int tile) {
        if(col >= 0 && col < this.cols && row >= 0 && row < this.rows) {
            // Zero is always accepted and clears the cell; a positive number must name a tile of
            // the current image, and a negative one needs dynamicMap and an absolute value below
            // dynamicLimit.
            if(tile > 0) {
                if(tile >= this.tileCount) {
                    throw new IndexOutOfBoundsException();
                }
            } else if(tile < 0 && (this.dynamicMap == null || -tile >= this.dynamicLimit)) {
                throw new IndexOutOfBoundsException();
            }

            this.cells[row][col] = tile;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final int getCell(int col, int row) {
        if(col >= 0 && col < this.cols && row >= 0 && row < this.rows) {
            return this.cells[row][col];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final void setImage(Image newImage, int newTileWidth, int newTileHeight) {
        if(newTileWidth >= 1 && newTileHeight >= 1 && newImage.getWidth() % newTileWidth == 0 && newImage.getHeight() % newTileHeight == 0) {
            this.setWidth(this.cols * newTileWidth);
            this.setHeight(this.rows * newTileHeight);
            int newTiles;
            // Cells keep their numbers only when the new image has at least as many tiles as the
            // old one, so every stored positive number still names a tile; otherwise initTiles
            // clears the grid and drops dynamicMap.
            if((newTiles = newImage.getWidth() / newTileWidth * (newImage.getHeight() / newTileHeight)) >= this.tileCount - 1) {
                this.initTiles(newImage, newTiles + 1, newTileWidth, newTileHeight, true);
            } else {
                this.initTiles(newImage, newTiles + 1, newTileWidth, newTileHeight, false);
            }

        } else {
            throw new IllegalArgumentException();
        }
    }

    public final void paint(Graphics g, int viewWidth, int viewHeight) {
        if(g == null) {
            throw new NullPointerException();
        } else if(this.visible) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Visible range is computed on the tile grid. A map moved right or down starts at its
            // first column or row, and the range ends at its last row.
            int startCol = Math.max(0, (-this.posX) / this.tileWidth);
            int startRow = Math.max(0, (-this.posY) / this.tileHeight);
            // The two extra columns cover partly visible tiles at both edges. With 24-pixel tiles,
            // posX -50 and viewWidth 240, columns 2 to 13 are visited, starting at drawX -2.
            int endCol = startCol + viewWidth / this.tileWidth + 2;
            int endRow = Math.min(this.rows, startRow + viewHeight / this.tileHeight + 2);
            int drawY = this.posY + startRow * this.tileHeight;
            int rowLength;
            int drawX;

            for(int row = startRow; row < endRow; row++) {
                drawX = this.posX + startCol * this.tileWidth;
                // Clamps endCol to this row's length, and the clamp carries over to the rows after
                // it.
                if((rowLength = this.cells[row].length) < endCol) {
                    endCol = rowLength;
                }
                for(int col = startCol; col < endCol; col++) {
                    int tile;
                    if((tile = this.cells[row][col]) != 0) {
                        int srcX = this.tileX[tile];
                        int srcY = this.tileY[tile];
                        // Tiles wholly outside the view are skipped, but drawX still advances for
                        // them.
                        if(drawX + this.tileWidth > 0 && drawY + this.tileHeight > 0 && drawX < viewWidth && drawY < viewHeight) {
                            // A tile crossing the bottom edge gets a shorter clip, so nothing is
                            // drawn below viewHeight.
                            if(drawY + this.tileHeight > viewHeight) {
                                g.setClip(drawX, drawY, this.tileWidth, viewHeight - drawY);
                            } else {
                                g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                            }
                            // Anchor 20 is TOP | LEFT; the image is shifted by the tile's source
                            // offset, and the clip lets only that tile show.
                            g.drawImage(this.image, drawX - srcX, drawY - srcY, 20);
                        }
                    }
                    drawX += this.tileWidth;
                }
                drawY += this.tileHeight;
            }

            // Restores the caller's clip, which the per-tile setClip calls replaced.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private final void initTiles(Image newImage, int count, int newTileWidth, int newTileHeight, boolean keepCells) {
        this.tileWidth = newTileWidth;
        this.tileHeight = newTileHeight;
        int imageWidth = newImage.getWidth();
        int imageHeight = newImage.getHeight();
        this.image = newImage;
        this.tileCount = count;
        this.tileX = new int[this.tileCount];
        this.tileY = new int[this.tileCount];
        // Clearing uses rows and cols as loop counters; when the loop ends they hold cells.length
        // and the last row's length again.
        if(!keepCells) {
            this.rows = 0;

            while(this.rows < this.cells.length) {
                int length = this.cells[this.rows].length;
                this.cols = 0;

                while(this.cols < length) {
                    this.cells[this.rows][this.cols] = 0;
                    ++this.cols;
                }
                ++this.rows;
            }
            this.dynamicMap = null;
        }

        int index = 1;

        // Numbers tiles row by row from 1: a 48 by 48 image with 24-pixel tiles puts tile 1 at
        // (0,0), 2 at (24,0), 3 at (0,24) and 4 at (24,24).
        for(int y = 0; y < imageHeight; y += newTileHeight) {
            for(int x = 0; x < imageWidth; x += newTileWidth) {
                this.tileX[index] = x;
                this.tileY[index] = y;
                ++index;
            }
        }
    }
}
