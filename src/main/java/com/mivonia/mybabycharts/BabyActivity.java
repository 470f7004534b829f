/*
 * Screen for creating or editing one baby's profile: name, sex, a colour from ten swatches, birth
 * date, weight, length, head size and a derived BMI. It opens in edit mode when the starting
 * intent carries a "baby" parcelable, and otherwise fills defaults of colour 1, boy and today's
 * date. The view state is the source of truth: the visible swatch marker and the gender field are
 * read back at save time, and two text watchers keep the BMI field in step with weight and length.
 * On save it computes percentiles from the app's percentile database, writes everything into a
 * Baby and returns it as the "baby" extra with RESULT_OK.
 */
package com.mivonia.mybabycharts;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mivonia.mybabycharts.util.PercentileDatabase;
import com.mivonia.mybabycharts.db.Baby;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BabyActivity extends AppCompatActivity implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {


	/**
	 * Assigned in onCreate before its watcher is added, and read by both watchers and by save.
	 */
	private EditText lengthInput;
	/**
	 * Assigned only after the length watcher is registered, so the length watcher must not fire
	 * before onCreate ends. It cannot, because the length field's text is set before that watcher
	 * exists.
	 */
	private EditText weightInput;
	/**
	 * Either "b" or "g", set only by onClickBoy and onClickGirl. onCreate always calls one of
	 * them, so it is set before any save.
	 */
	private String gender;
	/**
	 * Null for a new baby. It is non-null when editing, and it also turns non-null once save
	 * builds a new one. The duplicate-name check runs only while it is null.
	 */
	private Baby baby;
	/**
	 * Stays null when premium is active, so every lifecycle method checks for null before touching
	 * it.
	 */
	private AdView adView;

	/**
	 * The picker's month is zero-based, which is the same as what the Date constructor expects.
	 * The year is passed as an offset from 1900, so 2021 becomes 121. The chosen date is shown
	 * through the app's date formatter, and save later parses that text back.
	 */
	@Override
	public final void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		  Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
		  ((TextView) findViewById(R.id.activity_baby_birthdate)).setText(
				  MyBabyChartsApp.getInstance().formatDate(date));
	}
	
	/**
	 * The picker always opens on today's date, not on the date already shown in the field.
	 */
	public void onClickBirthDate(View view) {
		  Calendar calendar = Calendar.getInstance();		  
		  // The accent colour is taken from whichever swatch marker is visible, checked from 1 to
		  // 10; colour 1 is the fallback.
		  com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
				  this,
				  calendar.get(Calendar.YEAR),
				  calendar.get(Calendar.MONTH),
				  calendar.get(Calendar.DAY_OF_MONTH)
		  );
		  // Dialog color follows the selected baby color
		  dpd.setAccentColor(android.support.v4.content.ContextCompat.getColor(this,
				  findViewById(R.id.activity_baby_color_1).getVisibility() == View.VISIBLE
				  ? R.color.color_1
			      : findViewById(R.id.activity_baby_color_2).getVisibility() == View.VISIBLE
			      ? R.color.color_2
			      : findViewById(R.id.activity_baby_color_3).getVisibility() == View.VISIBLE
			      ? R.color.color_3
			      : findViewById(R.id.activity_baby_color_4).getVisibility() == View.VISIBLE
			      ? R.color.color_4
			      : findViewById(R.id.activity_baby_color_5).getVisibility() == View.VISIBLE
			      ? R.color.color_5
			      : findViewById(R.id.activity_baby_color_6).getVisibility() == View.VISIBLE
			      ? R.color.color_6
			      : findViewById(R.id.activity_baby_color_7).getVisibility() == View.VISIBLE
			      ? R.color.color_7
			      : findViewById(R.id.activity_baby_color_8).getVisibility() == View.VISIBLE
			      ? R.color.color_8
			      : findViewById(R.id.activity_baby_color_9).getVisibility() == View.VISIBLE
			      ? R.color.color_9
			      : findViewById(R.id.activity_baby_color_10).getVisibility() == View.VISIBLE
			      ? R.color.color_10
			      : R.color.color_1));
		  // The legacy fragment manager is used here rather than the support one.
		  dpd.show(getFragmentManager(), "Datepickerdialog");
	}

	/**
	 * Underlines the "boy" label and resets the "girl" label to plain text, so only the selected
	 * sex is underlined. Called from a tap and from onCreate.
	 */
	public void onClickBoy(View view) {	
		 TextView label = (TextView) view;
		 String str = getResources().getString(R.string.boy_activity_baby);
		 SpannableString spanString = new SpannableString(str);
		 spanString.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		 label.setText(spanString);
		 ((TextView) findViewById(R.id.activity_baby_girl)).setText(
				 getResources().getString(R.string.girl_activity_baby)
		  );
		 getSupportActionBar().setIcon(R.drawable.ic_boy);
		 // Read by save to pick sex index 0 for percentile lookups.
		 gender = "b";
	}
	
	/**
	 * Expects the tapped LinearLayout that wraps a swatch, whose first child is the marker view.
	 * It hides all ten markers and then shows this one, so exactly one marker stays visible. That
	 * visibility is what the date picker and save read to learn the selected colour.
	 */
	public void onClickColor(View view) {
		findViewById(R.id.activity_baby_color_1).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_2).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_3).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_4).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_5).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_6).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_7).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_8).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_9).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_baby_color_10).setVisibility(View.INVISIBLE);
		((LinearLayout) view).getChildAt(0).setVisibility(View.VISIBLE);
		// The action bar background is matched by the marker's id; an unknown id falls back to
		// colour 1.
		getSupportActionBar().setBackgroundDrawable(
				android.support.v4.content.ContextCompat.getDrawable(this,
			    ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_1 
			    ? R.color.color_1
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_2
			    ? R.color.color_2
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_3
			    ? R.color.color_3
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_4
			    ? R.color.color_4
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_5
			    ? R.color.color_5
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_6
			    ? R.color.color_6
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_7
			    ? R.color.color_7
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_8
			    ? R.color.color_8
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_9
			    ? R.color.color_9
			    : ((LinearLayout) view).getChildAt(0).getId() == R.id.activity_baby_color_10
			    ? R.color.color_10
			    : R.color.color_1));
	}

	/**
	 * Mirror of onClickBoy: it underlines "girl", resets "boy" and sets gender to "g", which maps
	 * to sex index 1 in percentile lookups.
	 */
	public void onClickGirl(View view) {	
		 TextView label = (TextView) view;
		 String str = getResources().getString(R.string.girl_activity_baby);
		 SpannableString spanString = new SpannableString(str);
		 spanString.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		 label.setText(spanString);
		 ((TextView) findViewById(R.id.activity_baby_boy)).setText(
				 getResources().getString(R.string.boy_activity_baby)
		  );
		 getSupportActionBar().setIcon(R.drawable.ic_girl);
		 gender = "g";
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Premium state is restored before layout, because it decides whether the banner ad is
		// created further down.
		MyBabyChartsApp.loadPremiumState(savedInstanceState);
		// Init view
		setContentView(R.layout.activity_baby);
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_baby_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The "baby" extra decides between edit mode (non-null) and create mode.
		baby = getIntent().getParcelableExtra("baby");
		if (baby != null) { // If edition
			getSupportActionBar().setTitle(baby.name);
			String color = baby.color;
			// The stored colour is a string from "1" to "10". Each branch passes the swatch's
			// parent layout, because onClickColor reads the marker from the layout's first child.
			if ("1".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_1).getParent());
			} else if ("2".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_2).getParent());
			} else if ("3".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_3).getParent());
			} else if ("4".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_4).getParent());
			} else if ("5".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_5).getParent());
			} else if ("6".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_6).getParent());
			} else if ("7".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_7).getParent());
			} else if ("8".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_8).getParent());
			} else if ("9".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_9).getParent());
			} else if ("10".equals(color)) {
				onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_10).getParent());
			}
			((TextView) findViewById(R.id.activity_baby_name)).setText(
					baby.name
			);
			((TextView) findViewById(R.id.activity_baby_birthdate)).setText(
					baby.birthDate
			);
			((TextView) findViewById(R.id.activity_baby_weight)).setText(
					"" + baby.weight
			);
			((TextView) findViewById(R.id.activity_baby_length)).setText(
					"" + baby.length
			);
			((TextView) findViewById(R.id.activity_baby_head)).setText(
					"" + baby.head
			);
			((TextView) findViewById(R.id.activity_baby_bmi)).setText(
					"" + baby.bmi
			);
			 // Any genre other than "b" is treated as girl. The onClick call is needed so that the
			 // gender field is set and the label is underlined.
			 if (baby.genre.equals("b")) {
				 getSupportActionBar().setIcon(R.drawable.ic_boy);
				 onClickBoy(findViewById(R.id.activity_baby_boy));
			 } else {
				 getSupportActionBar().setIcon(R.drawable.ic_girl);
				 onClickGirl(findViewById(R.id.activity_baby_girl));
			 }
		} else { 
			 // Create mode defaults: colour 1, boy and today's date.
			 getSupportActionBar().setTitle(R.string.new_baby);
			 getSupportActionBar().setIcon(R.drawable.ic_boy);
			 onClickColor((LinearLayout) findViewById(R.id.activity_baby_color_1).getParent());
			 onClickBoy(findViewById(R.id.activity_baby_boy));
			 ((TextView) findViewById(R.id.activity_baby_birthdate)).setText(
					  MyBabyChartsApp.
					  getInstance().
					  formatDate(new Date())
			  );
		}
		// No banner is created with premium, which leaves adView null.
		if (!MyBabyChartsApp.hasPremium) {
			adView = AdHelper.createBannerAd(
					this, 
					(LinearLayout) findViewById(R.id.bannerBabyActivity),
					"ca-app-pub-0000000000000000/0000000000");
	    }
		// TextWatcher
		lengthInput = (EditText) findViewById(R.id.activity_baby_length);
		// Recomputes the BMI field whenever length changes. The logic is duplicated in the weight
		// watcher so that editing either field refreshes it.
		lengthInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Extract values
				String weightString = weightInput.getText().toString().trim();
				String lengthString = lengthInput.getText().toString().trim();
				// Blank or unparsable text counts as 0.
				float weight = 0f;
				if (!weightString.isEmpty()) {
					try {
						weight = Float.parseFloat(weightString);
					} catch (NumberFormatException e) {
						// Do nothing
					}
				}
				float length = 0f;
				if (!lengthString.isEmpty()) {
					try {
						length = Float.parseFloat(lengthString);
					} catch (NumberFormatException e) {
						// Do nothing
					}
				}
				// BMI is weight divided by the square of length/100. For example, weight 5 and
				// length 50 give 0.5² = 0.25 and a BMI of 20. A length of 0 would divide by zero,
				// so the field is cleared instead.
				if (length > 0) {
					float bmi = (float)(weight / (Math.pow(length / 100f, 2)));
					// A zero weight gives a BMI of 0, which also clears the field rather than
					// showing 0.
					if (bmi > 0) {
						((EditText) findViewById(R.id.activity_baby_bmi)).setText("" + 
								MyBabyChartsApp.getInstance().decimalFormat.format(bmi));
					} else {
						((EditText) findViewById(R.id.activity_baby_bmi)).setText("");
					}
				} else {
					((EditText) findViewById(R.id.activity_baby_bmi)).setText("");
				}
			}
		});
		// TextWatcher
		weightInput = (EditText) findViewById(R.id.activity_baby_weight);
		// Same computation as the length watcher, triggered by weight edits.
		weightInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Extract values
				String weightString = weightInput.getText().toString().trim();
				String lengthString = lengthInput.getText().toString().trim();
				// Blank or unparsable text counts as 0.
				float weight = 0f;
				if (!weightString.isEmpty()) {
					try {
						weight = Float.parseFloat(weightString);
					} catch (NumberFormatException e) {
						// Do nothing
					}
				}
				float length = 0f;
				if (!lengthString.isEmpty()) {
					try {
						length = Float.parseFloat(lengthString);
					} catch (NumberFormatException e) {
						// Do nothing
					}
				}
				// Same guard: no length means an empty BMI field; otherwise weight /
				// (length/100)².
				if (length > 0) {
					float bmi = (float)(weight / (Math.pow(length / 100f, 2)));
					if (bmi > 0) {
						((EditText) findViewById(R.id.activity_baby_bmi)).setText("" +
								MyBabyChartsApp.getInstance().decimalFormat.format(bmi));
					} else {
						((EditText) findViewById(R.id.activity_baby_bmi)).setText("");
					}
				} else {
					((EditText) findViewById(R.id.activity_baby_bmi)).setText("");
				}
			}
		});
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar.
		 getMenuInflater().inflate(R.menu.menu_baby, menu);
		 // Returning true shows the inflated menu, which holds the done action.
		 return true;
	 }

	 @Override
		protected void onDestroy() {
		   // adView is null when premium is active.
		   if (adView != null)
		    adView.destroy();
		   super.onDestroy();
		}
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 // Up navigation closes the screen without setting a result.
		 case android.R.id.home:
			finish();
			return true;
		 // Save: it validates the name, rejects duplicates only when creating, parses the fields,
		 // computes percentiles, fills the Baby and returns it.
		 case R.id.action_baby_done:
			 String babyNameString = ((EditText) findViewById(R.id.activity_baby_name)).getText().toString().trim();
			 // A name made only of spaces is trimmed to empty and rejected. The screen stays open.
			 if (babyNameString.isEmpty()) {
				 Snackbar.make(
						 findViewById(R.id.activity_baby_name),
						 getResources().getString(R.string.baby_name_error),
						 Snackbar.LENGTH_LONG).show();
				 return true;
			 }
			 // Check baby does not exists in database
			 if (baby == null && 
				 MyBabyChartsApp.getInstance().babyStore.hasBaby(babyNameString)) {
					 Snackbar.make(
							 findViewById(R.id.activity_baby_weight),
							 getResources().getString(R.string.baby_exists_error),
					 Snackbar.LENGTH_LONG).show();
				 return true;
			 }
			 // Extract values
			 String birthDateString = ((TextView) findViewById(R.id.activity_baby_birthdate)).getText().toString().trim();
			 String weightString = weightInput.getText().toString().trim();
			 String lengthString = lengthInput.getText().toString().trim();
			 String headString = ((EditText) findViewById(R.id.activity_baby_head)).getText().toString().trim();
			 // As in the watchers, blank or unparsable numbers become 0.
			 float weight = 0f;
			 if (!weightString.isEmpty()) {
				try {
					weight = Float.parseFloat(weightString);
				} catch (NumberFormatException e) {
					// Do nothing
				}
			 }
			 float length = 0f;
			 if (!lengthString.isEmpty()) {
				try {
					length = Float.parseFloat(lengthString);
				} catch (NumberFormatException e) {
					// Do nothing
				}
			 }
		 	 float head = 0f;
		 	 if (!headString.isEmpty()) {
		 		try {
					head = Float.parseFloat(headString);
				} catch (NumberFormatException e) {
					// Do nothing
				}
		 	 }
			 // Compute percentiles
			 int wp = 0;
			 int lp = 0;
			 int hp = 0;
			 int bp = 0;
			 PercentileDatabase db = MyBabyChartsApp.getInstance().percentileDatabase;
			 // The first argument selects the measure (0 weight, 1 length, 2 head, 3 BMI), and the
			 // second is 0 for boys and 1 for girls.
			 wp = db.getPercentile(0, "b".equals(gender) ? 0 : 1, 0, weight);
			 lp = db.getPercentile(1, "b".equals(gender) ? 0 : 1, 0, length);
			 hp = db.getPercentile(2, "b".equals(gender) ? 0 : 1, 0, head);
			 // The BMI percentile is only looked up when a length exists; otherwise bp stays 0.
			 if (length > 0) {
				float bmi = (float)(weight / (Math.pow(length / 100f, 2)));
				bp = db.getPercentile(3, "b".equals(gender) ? 0 : 1, 0,  bmi);
			 }
			 // Baby also is updated
			 if (baby == null) {
				 // Edits update the passed-in object in place; create mode builds a new one here.
				 baby = new Baby();
			 }
			 baby.name = babyNameString;
			 baby.genre = gender;
			 // The colour is read back from the one visible marker, giving "1" to "10", with "1"
			 // as the fallback.
			 baby.color = 
					findViewById(R.id.activity_baby_color_1).getVisibility() == View.VISIBLE
					? "1"
		    		: findViewById(R.id.activity_baby_color_2).getVisibility() == View.VISIBLE
			    	? "2"
		    		: findViewById(R.id.activity_baby_color_3).getVisibility() == View.VISIBLE
			    	? "3"
			    	: findViewById(R.id.activity_baby_color_4).getVisibility() == View.VISIBLE
			    	? "4"
			    	: findViewById(R.id.activity_baby_color_5).getVisibility() == View.VISIBLE
			    	? "5"
			    	: findViewById(R.id.activity_baby_color_6).getVisibility() == View.VISIBLE
			    	? "6"
			    	: findViewById(R.id.activity_baby_color_7).getVisibility() == View.VISIBLE
			    	? "7"
			    	: findViewById(R.id.activity_baby_color_8).getVisibility() == View.VISIBLE
			    	? "8"
			    	: findViewById(R.id.activity_baby_color_9).getVisibility() == View.VISIBLE
			    	? "9"
			    	: findViewById(R.id.activity_baby_color_10).getVisibility() == View.VISIBLE
			    	? "10" : "1";
		     baby.birthDate = birthDateString;
		     baby.birthCalendar = Calendar.getInstance();
			 // The date text is parsed with Baby.DATE_FORMAT. If parsing fails, the calendar keeps
			 // the current time.
			 try {
				baby.birthCalendar.setTime(Baby.DATE_FORMAT.parse(baby.birthDate));
			 } catch (ParseException e) {
				// Do nothing
			 }
			 baby.weight = weight;
			 if (baby.length > 0) {
				baby.bmi = (float)(weight / (Math.pow(baby.length / 100f, 2)));
			 } else {
				baby.bmi = 0;
			 }
			 baby.length = length;
			 // Runs after length is stored, so the saved bmi always uses the new length, or is 0
			 // when length is 0.
			 if (baby.length > 0) {
				baby.bmi = (float)(baby.weight / (Math.pow(length / 100f, 2)));
			 } else {
				baby.bmi = 0;
			 }
			 baby.head = head;
			 baby.wp = wp;
			 baby.lp = lp;
			 baby.hp = hp;
			 baby.bp = bp;
			 // The caller receives the updated Baby under the same "baby" key that onCreate reads.
			 Intent data = new Intent();
			 data.putExtra("baby", baby);
			 setResult(RESULT_OK, data);
			 finish();
			 return true;
		 default:
			// Other items go to the default handling.
			return super.onOptionsItemSelected(item);
		 }
	 }
	 
	 @Override
	    protected void onPause() {
	        // The ad only exists without premium, hence the null check.
	        if (adView != null) {
	            adView.pause();
	        }
	        super.onPause();
	    }
	 
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Mirrors onPause for the banner.
	        if (adView != null) {
	            adView.resume();
	        }
	    }
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		   super.onSaveInstanceState(outState);
		   // Saves the premium state so that loadPremiumState in onCreate can restore it after
		   // recreation.
		   MyBabyChartsApp.savePremiumState(outState);
	 }
}
