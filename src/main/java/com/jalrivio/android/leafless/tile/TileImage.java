package com.jalrivio.android.leafless.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.jalrivio.android.leafless.image.IImage;

/**
 * This class represents a tile image. It holds the bitmap of the tile and the
 * URL from which the tile can be retrieved.
 *
 */
public class TileImage implements IImage {

	/**
	 * Placeholder paints shared by every tile; changing them changes how all tiles without a
	 * bitmap look.
	 */
	public static final Paint BLACK = new Paint();

	public static final Paint WHITE = new Paint();

	static {
		BLACK.setColor(Color.BLACK);
		BLACK.setTextSize(26);
		BLACK.setStyle(Style.STROKE);
		WHITE.setColor(Color.WHITE);
		WHITE.setStyle(Style.FILL);
	}

	private String url;

	private Bitmap bitmap;

	/**
	 * Covers the whole bitmap; it is reused across calls and keeps its last values when the bitmap
	 * is set to null.
	 */
	private Rect sourceRectangle = new Rect();

	/**
	 * Tile indices; TileLayer passes the zoom without its zoomOffset as z.
	 */
	private int x;

	private int y;

	private int z;

	/**
	 * Creates a tile image.
	 * 
	 * @param url
	 *            URL of the tile image.
	 * @param x
	 *            X coordinate of the tile.
	 * @param y
	 *            Y coordinate of the tile.
	 * @param z
	 *            Z coordinate of the tile.
	 */
	public TileImage(String url, int x, int y, int z) {
		this.url = url;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the x coordinate of the tile.
	 * 
	 * @return Value of the x coordinate.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Returns the y coordinate of the tile.
	 * 
	 * @return Value of the y coordinate.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Returns the z coordinate of the tile.
	 * 
	 * @return Value of the z coordinate.
	 */
	public int getZ() {
		return z;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap marks the tile as not loaded, and drawObject then shows a placeholder.
		if (bitmap != null) {
			sourceRectangle.left = 0;
			sourceRectangle.top = 0;
			sourceRectangle.right = bitmap.getWidth();
			sourceRectangle.bottom = bitmap.getHeight();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Draws the tile image.
	 * 
	 * @param canvas
	 *            Target canvas.
	 * @param target
	 *            Target rectangle.
	 */
	public void drawObject(Canvas canvas, Rect target) {
		// Without a bitmap a white square with a black outline is drawn; otherwise the whole
		// bitmap is scaled into target.
		if (bitmap == null) {
			canvas.drawRect(target, WHITE);
			canvas.drawRect(target, BLACK);
		} else {
			canvas.drawBitmap(bitmap, sourceRectangle, target, null);
		}
	}

}
