/*
 * Inflates each custom button layout in a Robolectric activity, sets its properties, calls
 * updateDisplay and checks the inner views' visibility, text, typeface, tag and background
 * resource. Clicks go to the inner Button and reach the listener set on the outer view, carrying
 * the expected tag. A pixel comparison checks that InverseProgressBar draws mirrored.
 */
package com.zalritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ButtonViewsTest {

	private Activity mActivity;
	/**
	 * Records every view the listener receives, so tests can check both the count and the tag of
	 * each click.
	 */
	private final List<View> mClicked = new ArrayList<View>();
	private final View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			mClicked.add(v);
		}
	};

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T inflate(int layout) {
		// The cast is unchecked: a layout whose root is not the expected class fails with
		// ClassCastException at the caller's assignment.
		return (T) LayoutInflater.from(mActivity).inflate(layout, null);
	}

	private static int backgroundOf(View view) {
		// Robolectric's shadow reports the resource id a drawable was created from, so backgrounds
		// compare as R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void levelTileShowsCompletedOpenAndLockedLevels() {
		ButtonLevel tile = inflate(R.layout.custom_level_button);
		Button button = tile.findViewById(R.id.buttonLevel);
		TextView number = tile.findViewById(R.id.textViewLevelNumber);
		ImageView check = tile.findViewById(R.id.imageViewCheck);
		ImageView lock = tile.findViewById(R.id.imageViewLock);

		tile.setProperties("7", true, false);
		tile.updateDisplay();
		assertEquals(View.VISIBLE, check.getVisibility());
		// A completed level hides its number as INVISIBLE, which keeps its space, while the lock
		// is GONE.
		assertEquals(View.INVISIBLE, number.getVisibility());
		assertEquals(View.GONE, lock.getVisibility());
		assertEquals(R.drawable.custom_level_yellow_selector, backgroundOf(button));

		tile.setProperties("8", false, false);
		tile.updateDisplay();
		assertEquals(View.INVISIBLE, check.getVisibility());
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals("8", number.getText().toString());
		assertEquals("8", button.getTag());
		assertEquals(View.GONE, lock.getVisibility());
		assertEquals(R.drawable.custom_level_blue_selector, backgroundOf(button));

		tile.setProperties("9", false, true);
		tile.updateDisplay();
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals(View.VISIBLE, lock.getVisibility());

		tile.setOnClickListener(mListener);
		// The click lands on the inner button, and the listener sees tag "9" from the last
		// setProperties call.
		button.performClick();
		assertEquals(1, mClicked.size());
		assertEquals("9", mClicked.get(0).getTag());

		// At height 84 the lock becomes 21 by 46 pixels and the number text 0.4 × 84 = 33.6.
		tile.adjustToHeight(84);
		assertEquals(21, lock.getLayoutParams().width);
		assertEquals(46, lock.getLayoutParams().height);
		assertEquals(0.4f * 84, number.getTextSize(), 0.01f);
	}

	@Test
	public void packCardShowsProgressOrLock() {
		ButtonLevelPack card = inflate(R.layout.custom_progress_button);
		Button button = card.findViewById(R.id.buttonGames);
		TextView title = card.findViewById(R.id.textView2);
		TextView percent = card.findViewById(R.id.textView1);
		ProgressBar progress = card.findViewById(R.id.progressBar1);
		ImageView lock = card.findViewById(R.id.imageViewLock1);
		// assertSame holds because Utils.getFont caches one Typeface and returns it on every later
		// call.
		assertSame(Utils.getFont(mActivity), title.getTypeface());

		// The arguments are title, percent, locked flag and tag; here the pack is unlocked at 45
		// percent with tag 2.
		card.setProperties("Animals", 45, false, 2);
		card.updateDisplay();
		assertEquals("Animals", title.getText().toString());
		assertEquals("45%", percent.getText().toString());
		assertEquals(View.VISIBLE, percent.getVisibility());
		assertEquals(45, progress.getProgress());
		assertEquals(View.GONE, lock.getVisibility());
		assertEquals(R.drawable.bg_menu_box, backgroundOf(button));
		assertEquals(R.drawable.progress_track, backgroundOf(progress));
		assertEquals(2, button.getTag());

		// A locked pack hides the percent entirely and switches both button and track to their
		// disabled drawables.
		card.setProperties("Music", 0, true, 3);
		card.updateDisplay();
		assertEquals(View.GONE, percent.getVisibility());
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertEquals(R.drawable.bg_menu_box_disabled, backgroundOf(button));
		assertEquals(R.drawable.progress_track_disabled, backgroundOf(progress));

		card.setOnClickListener(mListener);
		button.performClick();
		assertEquals(3, mClicked.get(0).getTag());

		// At height 200 the percent text is 25 and the lock is 66 pixels square.
		card.adjustToHeight(200);
		assertEquals(25f, percent.getTextSize(), 0.01f);
		assertEquals(66, lock.getLayoutParams().width);
		assertEquals(66, lock.getLayoutParams().height);
	}

	private static Bitmap draw(View view) {
		// Without an exact measure and layout the view has no size and draws nothing into the 200
		// by 20 bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 20);
		Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Native graphics mode is needed so the canvas really rasterises and pixels can be read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inverseProgressBarFillsFromTheRight() {
		ProgressBar inverse = new InverseProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		ProgressBar plain = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		inverse.setProgress(25);
		plain.setProgress(25);

		Bitmap mirrored = draw(inverse);
		Bitmap normal = draw(plain);
		// At 25 percent, x 20 and x 180 fall on opposite sides of the fill edge, so a bar that
		// draws at all must differ there.
		assertNotEquals(mirrored.getPixel(20, 10), mirrored.getPixel(180, 10));
		// Mirroring a 200-wide view maps pixel column x to 199 - x: column 10 of the plain bar
		// matches column 189.
		for (int x = 0; x < 200; x += 10)
			assertEquals(normal.getPixel(x, 10), mirrored.getPixel(199 - x, 10));
	}

	@Test
	public void helperButtonShowsTitleAmountAndState() {
		ButtonHelpers helper = inflate(R.layout.custom_helper_button);
		Button button = helper.findViewById(R.id.buttonHelper);
		TextView title = helper.findViewById(R.id.textTitle);
		TextView amount = helper.findViewById(R.id.textAmount);
		assertSame(Utils.getFont(mActivity), amount.getTypeface());

		helper.setProperties("Reveal a letter", "x4");
		helper.updateDisplay();
		assertEquals("Reveal a letter", title.getText().toString());
		assertEquals("x4", amount.getText().toString());

		// Disabling reaches the inner button and greys the amount to 150, 150, 150; enabling
		// restores #092c4c.
		helper.setEnabled(false);
		assertFalse(button.isEnabled());
		assertEquals(Color.rgb(150, 150, 150), amount.getCurrentTextColor());
		helper.setEnabled(true);
		assertTrue(button.isEnabled());
		assertEquals(Color.parseColor("#092c4c"), amount.getCurrentTextColor());

		helper.setArabic(true);
		// Masking keeps only the horizontal bits, so any vertical gravity in the layout does not
		// affect the check.
		assertEquals(Gravity.RIGHT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		helper.setArabic(false);
		assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		// The tag is set on the outer view, and the click on the inner button still reports it.
		helper.setTag("reveal");
		helper.setOnClickListener(mListener);
		button.performClick();
		assertEquals("reveal", mClicked.get(0).getTag());
	}

	@Test
	public void solutionBuyAndCloseButtonsPassOnToTheirInnerButton() {
		ButtonSolution solution = inflate(R.layout.custom_solution_button);
		Button solutionButton = solution.findViewById(R.id.buttonSolution);
		solution.setProperties("A");
		solution.updateDisplay();
		assertEquals("A", solutionButton.getText().toString());
		// setText, setTag and setTextSize on the outer view all reach the inner button, as the
		// next asserts and the click check.
		solution.setText("B");
		solution.setTag(5);
		solution.setTextSize(30);
		assertEquals("B", solution.getText());
		assertEquals(30f, solutionButton.getTextSize(), 0.01f);
		solution.setOnClickListener(mListener);
		solutionButton.performClick();
		assertEquals(5, mClicked.get(0).getTag());

		ButtonYellowBuy buy = inflate(R.layout.custom_buy_button);
		Button buyButton = buy.findViewById(R.id.buttonHelpBuyCoins);
		assertEquals("Buy coins", buy.getText());
		assertSame(Utils.getFont(mActivity), buyButton.getTypeface());
		buy.setText("Buy 100 coins");
		// setBackgroundResource is passed on to the inner button, as backgroundOf(buyButton)
		// shows.
		buy.setBackgroundResource(R.drawable.bg_level_completed);
		assertEquals("Buy 100 coins", buyButton.getText().toString());
		assertEquals(R.drawable.bg_level_completed, backgroundOf(buyButton));
		buy.setOnClickListener(mListener);
		buyButton.performClick();

		ButtonClose close = inflate(R.layout.custom_close_button);
		Button closeButton = close.findViewById(R.id.buttonHelpClose);
		assertEquals("Close", closeButton.getText().toString());
		assertSame(Utils.getFont(mActivity), closeButton.getTypeface());
		close.setOnClickListener(mListener);
		closeButton.performClick();
		// There is one click from each of the three outer views, so the total is three.
		assertEquals(3, mClicked.size());
	}
}
