/*
 * Loads two shapes through two ImageShapeLoader instances made with different arguments, then
 * waits until both image views hold a bitmap drawable.
 */
package com.drasara.ixnonix.imageloader;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drasara.ixnonix.JobTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ImageShapeLoaderTest extends JobTest {

	@Test
	public void showsTheShapeForItsKey() {
		ImageView disc = new ImageView(app), memory = new ImageView(app);
		ImageShapeLoader.getInstance(app, 1, 64, 64).loadImage("164", disc);
		ImageShapeLoader.getInstance(app, 4, 96, 96).loadImage("M511", memory);
		// One wait covers both views, so the test does not depend on which load ends first.
		waitFor("both shapes", () -> disc.getDrawable() != null && memory.getDrawable() != null);
		assertTrue(disc.getDrawable() instanceof BitmapDrawable);
		assertTrue(memory.getDrawable() instanceof BitmapDrawable);
	}
}
