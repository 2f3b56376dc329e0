/*
 * Search form that fills a text field, and for type 0 three spinners (time range, category, sort
 * order), from the extras of the launching Intent. When the search menu button is pressed, it
 * writes the chosen values back into that same Intent and returns it as RESULT_OK. The extra keys
 * are the same in both directions: txtSearchNews, type, spin_time, spin_cat_ and spin_order. The
 * caller can therefore reopen the page with the last query. While the time spinner shows its first
 * entry, a disabled grey order spinner replaces the real one.
 */
package com.renvifen.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.Debugger;
import com.renvifen.mapchat.R;
import com.renvifen.ui.BaseCompatActivity;
import com.renvifen.ui.adapter.AdapterCustArray;
import com.renvifen.ui.view.PrdList;

public class NewsSearchPage extends BaseCompatActivity {

	private Spinner spin_time, spin_cat_, spin_order,spin_order_dummy;
	private EditText txtSearchNews;
	private Debugger debugger;
	/**
	 * Any type other than 0 or 2 leaves only the filled text field; result() copies spinner
	 * positions back only for type 0, the only mode in which the spinners are looked up.
	 */
	private int type = 0;

	// type 0: search with time, category and order spinners
	// type 2: marker search
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			debugger = new Debugger(this, this.getClass().getName());
			setContentView(R.layout.activity_news_search_page);
			this.loadToolbar();
			View v = findViewById(R.id.conSearchPage);
			Intent i = this.getIntent();

			txtSearchNews = (EditText) v.findViewById(R.id.txtSearchNews);
			txtSearchNews.setText(i.getStringExtra("txtSearchNews"));

			type = i.getIntExtra("type", 0);
			if (type == 0) {
				spin_time = (Spinner) v.findViewById(R.id.spin_time);
				spin_cat_ = (Spinner) v.findViewById(R.id.spin_cat_);
				spin_order = (Spinner) v.findViewById(R.id.spin_order);
				// One adapter holds the five time ranges and the other holds the three sort orders
				// (views, likes, comments); both use the white item layout, and their drop-downs
				// use the plain one.
				AdapterCustArray arrayAdapter = new AdapterCustArray(this, R.layout.simple_spinner_item_white);
				AdapterCustArray arrayAdapterOrder = new AdapterCustArray(this, R.layout.simple_spinner_item_white);
				arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
				arrayAdapterOrder.setDropDownViewResource(R.layout.simple_spinner_item);
				arrayAdapter.addall(getString(R.string.News), getString(R.string.WithinWeek), getString(R.string.WithinMonth),
						getString(R.string.WithinMonth3), getString(R.string.AllTime));
				arrayAdapterOrder.addall(getString(R.string.OBViews), getString(R.string.OBLikes), getString(R.string.OBComments));
				// changeColor is turned off on the adapters the user can change, while the
				// disabled order spinner below sets fontColor to grey instead.
				arrayAdapter.changeColor = false;
				arrayAdapterOrder.changeColor = false;
				spin_time.setAdapter(arrayAdapter);

				AdapterCustArray arrayAdapter2Cat = new AdapterCustArray(this, R.layout.simple_spinner_item_white);
				arrayAdapter2Cat.changeColor = false;
				// The category list depends on PrdList._shop: 0 gives the fixed list of eleven
				// labels, and any other value gives the array from ShareObj.getCatBArray.
				if (PrdList._shop == 0) {
					arrayAdapter2Cat.addall(getString(R.string.All), getString(R.string.Beauty), getString(R.string.Handsomes), getString(R.string.Fun), getString(R.string.Buddy),
							getString(R.string.Child), getString(R.string.Pet), getString(R.string.Place), getString(R.string.Food),
							getString(R.string.Life), getString(R.string.Others));
				} else {
					String[] cats = ShareObj.getCatBArray(this);
					// Index 0 is overwritten with the All label, so position 0 is labelled All in
					// both branches.
					cats[0] = getString(R.string.All);
					arrayAdapter2Cat.addall(cats);
				}
				arrayAdapter2Cat.setDropDownViewResource(R.layout.simple_spinner_item);
				spin_cat_.setAdapter(arrayAdapter2Cat);
				spin_order.setAdapter(arrayAdapterOrder);
				// Both item listeners are empty; the chosen positions are only read later in
				// result().
				AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				};

				AdapterView.OnItemSelectedListener listener2 = new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				};
				spin_cat_.setOnItemSelectedListener(listener);
				spin_order.setOnItemSelectedListener(listener2);
				// This spinner lists a Time order before the three real orders; since it is
				// disabled and has no listener, it keeps showing its first entry.
				spin_order_dummy = (Spinner) v.findViewById(R.id.spin_order_dummy);
				
				AdapterCustArray arrayAdapterOrderDummy = new AdapterCustArray(this, R.layout.simple_spinner_item_white);
				arrayAdapterOrderDummy.setDropDownViewResource(R.layout.simple_spinner_item);
				arrayAdapterOrderDummy.fontColor = Color.GRAY;
				arrayAdapterOrderDummy.addall(getString(R.string.OBTime),getString(R.string.OBViews), getString(R.string.OBLikes), getString(R.string.OBComments));
				
				spin_order_dummy.setAdapter(arrayAdapterOrderDummy);
				// getSelectedView can be null before the spinner is laid out, so disabling it has
				// its own try; the whole spinner is disabled just after.
				try {
					spin_order_dummy.getSelectedView().setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				spin_order_dummy.setOnItemSelectedListener(null);
				spin_order_dummy.setEnabled(false);
				
				// Swaps the order spinners by time range: position 0 (News) shows the grey
				// disabled copy and hides the real one, and positions 1 to 4 (week, month, three
				// months, all time) show the real one.
				spin_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						try {
							if (pos == 0){
								spin_order_dummy.setVisibility(View.VISIBLE);
								spin_order.setVisibility(View.GONE);
								return;
							}
							spin_order.setVisibility(View.VISIBLE);
							spin_order_dummy.setVisibility(View.GONE);

						} catch (Exception e) {
							debugger.write(e);
						}
					}						
				
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				// The first child may not exist yet, or may not be a TextView, so the failure is
				// caught and only printed.
				try {
					TextView tv = (TextView) spin_order_dummy.getChildAt(0);
					tv.setTextColor(Color.GRAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Restores the previous selections, with 0 used when an extra is missing.
				spin_cat_.setSelection(i.getIntExtra("spin_cat_", 0));
				spin_time.setSelection(i.getIntExtra("spin_time", 0));
				spin_order.setSelection(i.getIntExtra("spin_order", 0));
				spin_cat_.setVisibility(View.VISIBLE);
				spin_time.setVisibility(View.VISIBLE);
				spin_order.setVisibility(View.VISIBLE);
			}
			else if (type ==2) { //for Marker
				txtSearchNews.setHint(R.string.MarkerSearchHint );
			}
		} catch (Exception e) {
			debugger.write(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.dosearch, menu);
		} catch (Exception e) {
			debugger.write(e);
		}
		// Returns true even if inflating failed and was logged.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int idBtn = item.getItemId();
			if (idBtn != R.id.btnSearchOK) return super.onOptionsItemSelected(item);
			// result() always returns true, so pressing the search button always sets the result
			// and then closes the page.
			if (result()) {
				this.finish();
			}
		} catch (Exception e) {
			debugger.write(e);
		}
		return true;
	}

	/**
	 * Puts the values back into the launching Intent itself rather than a new one, so any other
	 * extras the caller passed are returned too.
	 */
	private boolean result() {
		Intent i = this.getIntent();
		i.putExtra("type", type);
		i.putExtra("txtSearchNews", txtSearchNews.getEditableText().toString());
		if (type == 0) {
			i.putExtra("spin_time", spin_time.getSelectedItemPosition());
			i.putExtra("spin_cat_", spin_cat_.getSelectedItemPosition());
			i.putExtra("spin_order", spin_order.getSelectedItemPosition());
		}
		setResult(RESULT_OK, i);
		return true;
	}
}
