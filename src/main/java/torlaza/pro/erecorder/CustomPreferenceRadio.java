/*
 * Preference drawn as a radio button that stores its state as the string "check" or "uncheck".
 * onBindView sets the button from the stored value, and tapping the row toggles it.
 * onCheckedChanged then persists the state, refreshes the view and notifies the change listener.
 * setChecked can skip that notification once.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class CustomPreferenceRadio extends Preference implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	RadioButton radio;
	LinearLayout layout;
	/**
	 * This empty value stays in place when nothing is persisted, and the button then shows
	 * unchecked.
	 */
	private String preferenceValue = "";
	boolean listener_disable = false;

	public CustomPreferenceRadio(Context context) {
		this(context, null);
	}

	public CustomPreferenceRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.custom_preference_radio_layout);

	}

	@Override
	protected Object onGetDefaultValue(TypedArray array, int index) {
		return array.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if (restorePersistedValue) {
			preferenceValue = getPersistedString(preferenceValue);

		} else {
			preferenceValue = (String) defaultValue;
			persistString(preferenceValue);
		}
	}

	@Override
	protected void onBindView(View view) {
		radio = (RadioButton) view.findViewById(R.id.radio);
		if(preferenceValue.equals("check")){
			radio.setChecked(true);
		}else{
			radio.setChecked(false);
		}
		// radio is only set here, so getRadioEnable and setChecked need the view to have been
		// bound first.
		radio.setOnCheckedChangeListener(this);
		view.setOnClickListener(this);
		view.setClickable(true);

		view.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.list_selector_holo_dark));
		
		super.onBindView(view);
	}
	
	public boolean getRadioEnable(){
		return radio.isChecked();
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			persistString("check");
		} else {
			persistString("uncheck");
		}
		preferenceValue = isChecked ? "check" : "uncheck";
		notifyChanged();
		// The skip flag works only once: it is cleared on the first change after being set.
		if(listener_disable){
			listener_disable=false;
		}else{
			callChangeListener(isChecked);
		}
	}
	
	public void setChecked(boolean checked, boolean listener_disable){
		// The flag is armed only if the state will actually change. Otherwise onCheckedChanged
		// would not run, and the flag would silence the next change made by the user.
		if(radio.isChecked()!=checked) this.listener_disable = listener_disable;
		radio.setChecked(checked);
	}

	@Override
	public void onClick(View v) {
		radio.toggle();
	}
}
