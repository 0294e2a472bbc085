/*
 * Shows one slider row per motor assist level and keeps the level values that the user edits.
 * buildValueMaps splits the flat values list into two maps: the editable current value of each
 * level and its default value. getCurrentValues and getDefaultValues read those maps back in key
 * order. Each row starts locked and ignores touches until its lock is tapped; dragging then writes
 * the slider's 0–100 value into currentValues and recolours the row. setData rebuilds both maps
 * and takes the row count from values[0].
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.ramotion.fluidslider.FluidSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;

public class MotorSetupLevelAdapter extends RecyclerView.Adapter<MotorSetupLevelAdapter.SetupLevelViewHolder> {

	/**
	 * Row count; the constructor takes it as given, setData reads it from values[0], and neither
	 * checks it against the list size.
	 */
	private int itemCount;
	private Context context;

	private List<Integer> values;

	public List<Integer> getCurrentValues() {
		List<Integer> currentList = new ArrayList<>();

		// Sorting the HashMap keys with a TreeSet returns the values in key order; with current
		// keys 0, 1 and 2 holding 40, 60 and 80, the result is [40, 60, 80].
		Set<Integer> defaultKeys = new TreeSet<>(currentValues.keySet());

		for (Integer value : defaultKeys) {
			currentList.add(currentValues.get(value));
		}
		return currentList;
	}

	public List<Integer> getDefaultValues() {
		List<Integer> defaultList = new ArrayList<>();

		Set<Integer> defaultKeys = new TreeSet<>(defaultValues.keySet());

		for (Integer value : defaultKeys) {
			defaultList.add(defaultValues.get(value));
		}
		return defaultList;
	}

	private Map<Integer, Integer> defaultValues;
	private Map<Integer, Integer> currentValues;

	public MotorSetupLevelAdapter( Context context, int itemCount, List<Integer> values ) {
		this.currentValues = new HashMap<>();
		this.defaultValues = new HashMap<>();

		this.context = context;
		this.itemCount = itemCount;
		this.values = values;
		buildValueMaps( values );
	}

	/**
	 * For values [3, 40, 50, 60, 70, 80, 90], currentValues gets 0→40, 1→60, 2→80 from the odd
	 * indexes, and defaultValues gets 1→50, 2→70, 3→90 from the even indexes after 0, which is
	 * skipped; so current keys start at 0 and default keys start at 1.
	 */
	private void buildValueMaps( List<Integer> values ){
		for (int i = 0; i < values.size(); i++) {
			int defaultIndex = 2 * i;
			int currentIndex = defaultIndex + 1;
			if( currentIndex < values.size()) {
				this.currentValues.put(i, values.get(currentIndex));
			}
			if( i != 0 && defaultIndex < values.size() ){
				this.defaultValues.put(i, values.get(defaultIndex));
			}
		}
	}

	public void setData(List<Integer> values ){
		itemCount = values.get(0);
		this.values = values;
		// Both maps are cleared first so that edits and entries from the old list do not survive.
		this.currentValues.clear();
		this.defaultValues.clear();
		this.buildValueMaps( values );
	}

	@NonNull
	@Override
	public SetupLevelViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
		View view = LayoutInflater.from(context).inflate(R.layout.motor_setup_level_item, parent, false);
		return new SetupLevelViewHolder(view);
	}

	@Override
	public void onBindViewHolder( @NonNull final SetupLevelViewHolder holder, int itemPosition ) {
		// The level shown on the row counts from 1; its key in currentValues is level - 1.
		int level = holder.getAdapterPosition() + 1;

		// Every bind starts locked: the icon is off and the touch listener consumes every touch,
		// so the slider cannot be dragged.
		holder.lockIcon.setActivated( false );
		// while locked the slider swallows touches
		holder.slider.setOnTouchListener( ( view, event ) -> true );
		UserInterfaceHelper.combineMultipleStringWithSize( context, context.getString( R.string.assistant_lvl ).toUpperCase(), AppHelpers.concatStringInt(" ",level), R.string.font_path_light, R.string.font_path_bold, 14,14, holder.levelText);

		// The value held in currentValues for this position, which starts as values[2 * position + 1]
		// and keeps any edit made on the slider.
		Integer storedValue = currentValues.get(level - 1);
		// Falls back to values[2 * level - 1], the same index buildValueMaps reads, when the map
		// has no entry.
		int defaultValue = storedValue != null ? storedValue : values.get(level* 2 -1);

		holder.slider.setPositionListener( pos -> {
			// The 0–1 position is scaled and truncated, so 0.637 becomes 63.
			String value = String.valueOf((int) (pos * 100));
			holder.slider.setBubbleText(value);

			// Keyed by the adapter position, which matches the 0-based keys that buildValueMaps
			// uses.
			currentValues.put(holder.getAdapterPosition(), Integer.valueOf(value));

			updateSliderStyle( holder, Integer.valueOf(value) );

			return Unit.INSTANCE;
		});

		holder.lockRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggled icon decides touch handling: when activated, the listener returns
				// false so the slider gets the touch; when deactivated, it returns true and
				// swallows it.
				holder.lockIcon.setActivated( !holder.lockIcon.isActivated() );
				holder.slider.setPosition(holder.slider.getPosition());

				if( holder.lockIcon.isActivated() ){
					holder.slider.setOnTouchListener( ( view, event ) -> false );
				}
				else {
					holder.slider.setOnTouchListener( ( view, event ) -> true );
				}
			}
		});

		// Converts the stored value to the slider's 0–1 range, so a stored 45 gives 0.45.
		holder.slider.setPosition(defaultValue/100f);
	}

	private void updateSliderStyle( @NonNull final SetupLevelViewHolder holder, int value ) {
		if( holder.lockIcon.isActivated() ) {
			// While unlocked, values of 60 and above turn red and 59 or less turn blue; a locked
			// row is silver whatever its value.
			holder.slider.setColorBar(context.getResources().getColor( ( value >= 60 ) ? R.color.color_esb_red : R.color.color_esb_blue));
			holder.footer.setBackgroundResource(( value >= 60 ) ? R.drawable.slider_footer_red : R.drawable.slider_footer_blue);
		}
		else{
			holder.slider.setColorBar(context.getResources().getColor(R.color.color_silver));
			holder.footer.setBackgroundResource(R.color.color_silver);
		 }
		holder.slider.invalidate();

	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	public class SetupLevelViewHolder extends RecyclerView.ViewHolder {
		private View rootView;
		private TextView levelText;
		private FluidSlider slider;
		private RelativeLayout footer;
		private ImageView lockIcon;
		private View lockRoot;

		public SetupLevelViewHolder(View itemView) {
			super(itemView);

			rootView = itemView.findViewById(R.id.root_item);
			levelText = itemView.findViewById(R.id.level_text);
			slider = itemView.findViewById(R.id.fluidSlider);
			footer = itemView.findViewById(R.id.fluidSliderFooter);
			lockIcon = itemView.findViewById(R.id.lock);
			lockRoot = itemView.findViewById(R.id.lock_root);
		}

	}
}
