/*
 * Binds a list of Baby objects to cards in a RecyclerView. onCreateViewHolder inflates baby_layout
 * and wraps it in a BabyViewHolder that caches its views, and onBindViewHolder fills those views
 * for the baby at a position. For weight, length, head and BMI, the card shows the first matching
 * Record when the Baby returns one, and otherwise the Baby's own field dated with its birth date.
 * Clicks and long clicks on any card reach this adapter, which passes them on to the two public
 * listeners.
 */
package com.mivonia.mybabycharts.layout;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;
import com.mivonia.mybabycharts.helper.PercentileHelper;
import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.Record;
import com.mivonia.mybabycharts.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows a card for each baby with its measurements and percentiles.
 */
public final class BabyAdapter extends RecyclerView.Adapter implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * The caller's list is stored by reference, not copied, so changes to it reach getItemCount
	 * and binding only after the adapter is notified.
	 */
	private ArrayList<Baby> babies;

	/**
	 * Set by the owner after construction; while null, clicks on cards are ignored.
	 */
	public View.OnClickListener itemClickListener;
	public View.OnLongClickListener itemLongClickListener;

	public BabyAdapter(final ArrayList<Baby> babies) {
		this.babies = babies;
	}

	@Override
	public final int getItemCount() {
		return babies.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View view = inflater.inflate(R.layout.baby_layout, parent, false);
		final BabyViewHolder holder = new BabyViewHolder(view);

		// Listeners are attached once per created view rather than per bind, because holders are
		// reused across positions; the tag written in onBindViewHolder tells which baby a reused
		// view now shows.
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		return holder;
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final BabyViewHolder babyHolder = (BabyViewHolder) holder;

		// Tag the item with the baby's name so listeners can identify it.
		final Baby baby = babies.get(position);
		// container is the root view, the same view that receives the click listener, so a
		// forwarded click's v.getTag() returns this name.
		babyHolder.container.setTag(baby.name);
		babyHolder.container.setBackgroundResource(BabyViewHolder
				.getOuterColorDrawable(baby.color));
		babyHolder.contentContainer.setBackgroundResource(BabyViewHolder
				.getColorDrawable(baby.color));

		babyHolder.nameView.setText(baby.name);
		// Only the value "b" selects the boy icon; any other value, null included, selects the
		// girl icon.
		babyHolder.nameView
				.setCompoundDrawablesWithIntrinsicBounds("b".equals(baby.genre) ? R.drawable.ic_boy
						: R.drawable.ic_girl, 0, 0, 0);

		babyHolder.birthdateView.setText(baby.birthDate);

		final Date birthdate = MyBabyChartsApp.getInstance().parseDate(
				baby.birthDate);
		final String ageText = DateUtil.describeAge(birthdate, new Date());
		babyHolder.ageView.setText(ageText);

		// Default to the Baby's own value and percentile dated at birth, then switch to the
		// record's value, percentile and date when one is found; the same pattern repeats below
		// for length, head and BMI.
		float weight = baby.weight;
		int weightPercentile = baby.wp;
		String weightDate = baby.birthDate;
		final Record wr = baby.findFirstWeightRecord();
		if (wr != null) {
			weight = wr.weight;
			weightPercentile = wr.wp;
			weightDate = wr.date;
		}
		// A value of zero or less shows "-" for both value and date, whether it came from a record
		// or from the Baby, e.g. weight 0 with no record gives "-" and "-".
		if (weight <= 0) {
			weightDate = "-";
		}
		// Float concatenation prints the raw float, e.g. 3.5f gives "3.5 kg"; BMI below goes
		// through the app's decimalFormat instead.
		babyHolder.weightView.setText(weight > 0 ? (weight + " kg") : "-");
		babyHolder.weightDateView.setText(weightDate);
		PercentileHelper.showPercentile(babyHolder.weightPercentileView,
				weightPercentile, 104);

		float length = baby.length;
		int lengthPercentile = baby.lp;
		String lengthDate = baby.birthDate;
		final Record lr = baby.findFirstLengthRecord();
		if (lr != null) {
			length = lr.length;
			lengthPercentile = lr.lp;
			lengthDate = lr.date;
		}
		if (length <= 0) {
			lengthDate = "-";
		}
		babyHolder.lengthView.setText(length > 0 ? (length + " cm") : "-");
		babyHolder.lengthDateView.setText(lengthDate);
		PercentileHelper.showPercentile(babyHolder.lengthPercentileView,
				lengthPercentile, 104);

		float head = baby.head;
		int headPercentile = baby.hp;
		String headDate = baby.birthDate;
		final Record hr = baby.findFirstHeadRecord();
		if (hr != null) {
			head = hr.head;
			headPercentile = hr.hp;
			headDate = hr.date;
		}
		if (head <= 0) {
			headDate = "-";
		}
		babyHolder.headView.setText(head > 0 ? (head + " cm") : "-");
		babyHolder.headDateView.setText(headDate);
		PercentileHelper.showPercentile(babyHolder.headPercentileView,
				headPercentile, 104);

		float bmi = baby.bmi;
		int bmiPercentile = baby.bp;
		String bmiDate = baby.birthDate;
		final Record br = baby.findFirstBmiRecord();
		if (br != null) {
			bmi = br.bmi;
			bmiPercentile = br.bp;
			bmiDate = br.date;
		}
		if (bmi <= 0) {
			bmiDate = "-";
		}
		babyHolder.bmiView.setText(bmi > 0 ? ""
				+ MyBabyChartsApp.getInstance().decimalFormat.format(bmi) : "-");
		babyHolder.bmiDateView.setText(bmiDate);
		PercentileHelper
				.showPercentile(babyHolder.bmiPercentileView, bmiPercentile, 104);
	}

	@Override
	public final void onClick(final View v) {
		if (itemClickListener != null) {
			// The clicked card view itself is passed on, so the listener can read the baby name
			// from its tag.
			itemClickListener.onClick(v);
		}
	}

	@Override
	public final boolean onLongClick(final View v) {
		if (itemLongClickListener != null) {
			itemLongClickListener.onLongClick(v);
		}

		// Returns true even with no listener set, so a long click is always consumed and no normal
		// click follows it.
		return true;
	}

	/**
	 * Looks up every child view once, when the holder is built, so binding only sets values.
	 */
	public final static class BabyViewHolder extends RecyclerView.ViewHolder {
		LinearLayout container;
		LinearLayout contentContainer;

		TextView nameView;
		TextView birthdateView;
		TextView ageView;

		TextView weightView;
		TextView weightDateView;
		TextView weightPercentileView;

		TextView lengthView;
		TextView lengthDateView;
		TextView lengthPercentileView;

		TextView headView;
		TextView headDateView;
		TextView headPercentileView;

		TextView bmiView;
		TextView bmiDateView;
		TextView bmiPercentileView;

		public BabyViewHolder(final View v) {
			super(v);

			// The cast requires the root of baby_layout to be a LinearLayout.
			container = (LinearLayout) v;
			contentContainer = (LinearLayout) v
					.findViewById(R.id.layout_baby_content_container);
			nameView = (TextView) v.findViewById(R.id.layout_baby_name);
			birthdateView = (TextView) v
					.findViewById(R.id.layout_baby_birthdate);
			ageView = (TextView) v.findViewById(R.id.layout_baby_age);
			weightView = (TextView) v.findViewById(R.id.layout_baby_weight);
			weightDateView = (TextView) v
					.findViewById(R.id.layout_baby_weight_date);
			weightPercentileView = (TextView) v
					.findViewById(R.id.layout_baby_weight_percentile);
			lengthView = (TextView) v.findViewById(R.id.layout_baby_length);
			lengthDateView = (TextView) v
					.findViewById(R.id.layout_baby_length_date);
			lengthPercentileView = (TextView) v
					.findViewById(R.id.layout_baby_length_percentile);
			headView = (TextView) v.findViewById(R.id.layout_baby_head);
			headDateView = (TextView) v
					.findViewById(R.id.layout_baby_head_date);
			headPercentileView = (TextView) v
					.findViewById(R.id.layout_baby_head_percentile);
			bmiView = (TextView) v.findViewById(R.id.layout_baby_bmi);
			bmiDateView = (TextView) v.findViewById(R.id.layout_baby_bmi_date);
			bmiPercentileView = (TextView) v
					.findViewById(R.id.layout_baby_bmi_percentile);
		}

		/**
		 * Maps the strings "1" to "10" to color selectors; any other value, null included, falls
		 * back to selector_color_1, the same as "1".
		 */
		static int getColorDrawable(final String color) {
			int colorResource = R.drawable.selector_color_1;

			if ("1".equals(color)) {
				colorResource = R.drawable.selector_color_1;
			} else if ("2".equals(color)) {
				colorResource = R.drawable.selector_color_2;
			} else if ("3".equals(color)) {
				colorResource = R.drawable.selector_color_3;
			} else if ("4".equals(color)) {
				colorResource = R.drawable.selector_color_4;
			} else if ("5".equals(color)) {
				colorResource = R.drawable.selector_color_5;
			} else if ("6".equals(color)) {
				colorResource = R.drawable.selector_color_6;
			} else if ("7".equals(color)) {
				colorResource = R.drawable.selector_color_7;
			} else if ("8".equals(color)) {
				colorResource = R.drawable.selector_color_8;
			} else if ("9".equals(color)) {
				colorResource = R.drawable.selector_color_9;
			} else if ("10".equals(color)) {
				colorResource = R.drawable.selector_color_10;
			}

			return colorResource;
		}

		/**
		 * Same mapping as getColorDrawable but for the outer variant, which bind applies to the
		 * card root while the inner one goes on the content container.
		 */
		static int getOuterColorDrawable(final String color) {
			int colorResource = R.drawable.selector_color_1_outter;

			if ("1".equals(color)) {
				colorResource = R.drawable.selector_color_1_outter;
			} else if ("2".equals(color)) {
				colorResource = R.drawable.selector_color_2_outter;
			} else if ("3".equals(color)) {
				colorResource = R.drawable.selector_color_3_outter;
			} else if ("4".equals(color)) {
				colorResource = R.drawable.selector_color_4_outter;
			} else if ("5".equals(color)) {
				colorResource = R.drawable.selector_color_5_outter;
			} else if ("6".equals(color)) {
				colorResource = R.drawable.selector_color_6_outter;
			} else if ("7".equals(color)) {
				colorResource = R.drawable.selector_color_7_outter;
			} else if ("8".equals(color)) {
				colorResource = R.drawable.selector_color_8_outter;
			} else if ("9".equals(color)) {
				colorResource = R.drawable.selector_color_9_outter;
			} else if ("10".equals(color)) {
				colorResource = R.drawable.selector_color_10_outter;
			}

			return colorResource;
		}
	}
}
