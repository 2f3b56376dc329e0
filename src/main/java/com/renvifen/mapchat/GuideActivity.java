/*
 * Two-page guide screen. Swipes, taps on the two tab containers, or the Next button move imgIndex
 * between 0 and tabc, and each move calls setTab to show that page's image, highlight its tab and
 * relabel the button. Pressing the button on the last page finishes the activity. The checkbox
 * stores ShowGuide as 1 or 0. Every handler swallows exceptions, so a failure simply leaves the
 * screen unchanged.
 */
package com.renvifen.mapchat;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.helpers.HelperSetting;
import com.renvifen.ui.view.OnSwipeTouchListener;

public class GuideActivity extends FragmentActivity {
	ImageView imgView;
	TextView tab_1, tab_2;
	TextView[] tbs;
	TextView btnNext;
	CheckBox btnNotShow;

	/**
	 * Current page; it indexes both bms and tbs, so it must stay within 0..tabc.
	 */
	int imgIndex = 0;
	/**
	 * Guide images in page order.
	 */
	int[] bms = { R.drawable.guide_01, R.drawable.guide_02 };
	/**
	 * Last valid page index, one less than the length of bms.
	 */
	int tabc = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		try {
			imgView = (ImageView) findViewById(R.id.imgView);

			tab_1 = (TextView) findViewById(R.id.tab_1);
			tab_2 = (TextView) findViewById(R.id.tab_2);
			btnNotShow = (CheckBox) findViewById(R.id.btnNotShow);
			btnNext = (TextView) findViewById(R.id.btnNext);

			tbs = new TextView[] { tab_1, tab_2 };

			// Right swipe goes back one page and left swipe goes forward one, each bounded by 0
			// and tabc.
			findViewById(R.id.actroot).setOnTouchListener(new OnSwipeTouchListener(this) {
				public void onSwipeRight() {
					try {
						if (imgIndex > 0) {
							imgIndex--;
							setTab();
						}
					} catch (Exception ex) {
					}
				}

				public void onSwipeLeft() {
					try {
						if (imgIndex < tabc) {
							imgIndex++;
							setTab();
						}
					} catch (Exception ex) {
					}
				}

				// Returns whether the inherited gestureDetector consumed the event; an exception
				// counts as not handled.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					try {
						handled = gestureDetector.onTouchEvent(event);
					} catch (Exception ex) {
					}
					return handled;
				}
			});
			// Tapping either tab container jumps straight to that page.
			findViewById(R.id.con_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						imgIndex = 0;
						setTab();
					} catch (Exception ex) {
					}
				}
			});
			findViewById(R.id.con_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						imgIndex = 1;
						setTab();
					} catch (Exception ex) {
					}
				}
			});
			// The saved state is restored before the listener is attached, so this setChecked does
			// not save the setting again.
			if (HelperSetting.getInt(this, "ShowGuide",0) == 1)
				btnNotShow.setChecked(true);
			btnNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked) {
							HelperSetting.saveSetting(GuideActivity.this, "ShowGuide", 1);
						} else {
							HelperSetting.saveSetting(GuideActivity.this, "ShowGuide", 0);
						}
					} catch (Exception ex) {
					}
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// On the last page the button closes the guide; otherwise it advances one
						// page.
						if (imgIndex >= tabc)
							finish();
						else {
							imgIndex++;
							setTab();
						}
					} catch (Exception ex) {
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Resets both tabs to light gray before darkening the current one, so only one tab stays
	 * highlighted.
	 */
	void setTab() {
		try {
			imgView.setImageResource(bms[imgIndex]);

			tab_1.setBackgroundColor(Color.rgb(204, 204, 204));
			tab_2.setBackgroundColor(Color.rgb(204, 204, 204));
			tbs[imgIndex].setBackgroundColor(Color.rgb(34, 34, 34));
			// Index 1 is the last of the two pages, so the label reads Close there and Next before
			// it.
			if (imgIndex >= 1)
				btnNext.setText(R.string.Close);
			else
				btnNext.setText(R.string.Next);
		} catch (Exception ex) {
		}
	}
}
