/*
 * Makes three CustomPreferenceRadio preferences in a PreferenceFragment act as one radio group.
 * Each registered preference gets a change listener that unchecks the other two and then calls
 * onCheckCallback, which is empty here and can be overridden.
 */
package torlaza.pro.erecorder;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import java.util.ArrayList;

class RadioPreferenceManager {
	
	 ArrayList<CustomPreferenceRadio> cradio_list;
		
	public RadioPreferenceManager() { 
		cradio_list = new ArrayList<CustomPreferenceRadio>();
	}
	
	void addManagePreference (PreferenceFragment pf, String key) {
		
		// Precondition: key must name a CustomPreferenceRadio in pf, or the cast and listener
		// setup cannot succeed.
		CustomPreferenceRadio cpr = (CustomPreferenceRadio)pf.findPreference(key);
		
		// The order of registration fixes the indexes that setRadioCheck reads. At least three
		// must be registered before any change fires, since indexes 0 to 2 are read.
		cradio_list.add(cpr);
	
    	cpr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
    		 public boolean onPreferenceChange(Preference preference, Object newValue) {
    			 
    			 CustomPreferenceRadio radio_pref = (CustomPreferenceRadio)preference;
    			 setRadioCheck(radio_pref);
    			 
    			 onCheckCallback (preference, newValue);
    			 
    			 // Returning true lets the preference store the new value.
    			 return true;
    		 }
       	});		
	}

	public void onCheckCallback(Preference preference, Object newValue) {  
		
	}
	
	public void setRadioCheck (CustomPreferenceRadio radio_pref) {
		
		Log.d("Radio", "setRadioCheck :" + radio_pref.getKey());
		
		String check_key = radio_pref.getKey();
		
		String list1_key = cradio_list.get(0).getKey();
		String list2_key = cradio_list.get(1).getKey();
		String list3_key = cradio_list.get(2).getKey();
		
		// Only the first three entries are compared. A key matching none of them leaves every
		// state unchanged.
		if (check_key.equals(list1_key)) {
			cradio_list.get(1).setChecked(false, true);
			cradio_list.get(2).setChecked(false, true);			
		}
		
		if (check_key.equals(list2_key)) {
			cradio_list.get(0).setChecked(false, true);
			cradio_list.get(2).setChecked(false, true);			
		}
		
		if (check_key.equals(list3_key)) {
			cradio_list.get(0).setChecked(false, true);
			cradio_list.get(1).setChecked(false, true);			
		}
	}

}
