/*
 * Shows and edits the memo and label stored for one recording, whose file name arrives as the
 * fragment tag. onCreateView looks the recording up through MainActivity's
 * keep_info.wavfile_manager and fills the label, date and memo fields from
 * sync_manager.db_manager. The edit button only changes the label shown on screen, choosing from a
 * fixed list. Nothing reaches the database until save() runs, from the save button and again
 * whenever the dialog is dismissed, so the back button also keeps edits.
 */
package torlaza.pro.erecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class AddMemoDialogFragment extends DialogFragment
implements View.OnClickListener{
	String filename;
	TextView filename_textview;
	/**
	 * Label picked in the list dialog. It is reset to the first list entry each time that dialog
	 * opens, so pressing OK without tapping an item picks that entry.
	 */
	String select_label_str="";
	@Override
	public View onCreateView
	(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		// get a layout of fragment using inflater and container
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		View view = inflater.inflate(R.layout.memo_fragment7, container);
		// the tag carries the file name
		filename = getTag();

		view.findViewById(R.id.memo_edit_button).setOnClickListener(this);
		view.findViewById(R.id.memo_save_button).setOnClickListener(this);
		view.findViewById(R.id.memo_back_button).setOnClickListener(this);
		filename_textview = (TextView) view.findViewById(R.id.memo_filename_textview);
		// Menu is Enabled
		setMenuVisibility(true);
		

		WavFileObj wav = 
			((MainActivity)getActivity()).keep_info.wavfile_manager.getFile(filename);
		// With no matching recording the fields keep their layout defaults, though save() still
		// writes under filename.
		if(wav!=null){
			String label_str = 
			((MainActivity)getActivity()).
			sync_manager.db_manager.getLabel(filename);
			// A recording without a stored label shows its file name, and save() will then store
			// that name as its label.
			if(label_str==null){
				filename_textview.setText(wav.filename);
			}else{
				filename_textview.setText(label_str);
			}


			TextView recorded_textview = 
			(TextView)view.findViewById(R.id.memo_record_date_textview);
			recorded_textview.setText(wav.last_modified);



			EditText memo_edit = 
			(EditText)view.findViewById(R.id.memo_edittext);
			String memo = 
			((MainActivity)getActivity()).
			sync_manager.db_manager.getMemo(wav.filename);
			
			memo_edit.setText(memo);
		}
		
		return view;
	}
	
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies the Holo dialog window and title; the layout inflated in onCreateView becomes
        // its content.
        Dialog dialog=new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog);
        dialog.setTitle(R.string.add_memo_title);

        return dialog;
    }
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.memo_edit_button){

			String[] str_items =
				this.getResources().getStringArray(R.array.label_names);
			int def_index = 0;
			select_label_str = str_items[0];


			new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setTitle("Label")
				.setSingleChoiceItems(
					str_items, 
					def_index, 
					new DialogInterface.OnClickListener(){
						public void onClick(
								DialogInterface dialog, int which){
							select_label_str = str_items[which];
						}
					})
				.setPositiveButton("OK", 
					new DialogInterface.OnClickListener(){
						public void onClick(
							DialogInterface dialog, 
							int whichButton){
							// Only the on-screen label changes here; save() later reads it back
							// from this view to store it.
							filename_textview.setText(select_label_str);
						}
					})
				.setNegativeButton("Cancel", 
					new DialogInterface.OnClickListener(){
                        public void onClick(
                        	DialogInterface dialog, 
                        	int whichButton){
						}
					})
				.show();

		}
		if(id == R.id.memo_save_button){
			save();
		}
		if(id == R.id.memo_back_button) dismiss();
		
	}
	/**
	 * Every dismissal path, including the back button, writes the current memo and label through
	 * save() first.
	 */
	public void onDismiss(DialogInterface dialog){
		save();
		super.onDismiss(dialog);
	}
	void save(){
		View view = getView();
		// Without a view there are no fields to read, so nothing is written.
		if(view==null) return;
		EditText memo_edit = 
		(EditText)view.findViewById(R.id.memo_edittext);
		String memo_str = memo_edit.getText().toString();
		((MainActivity)getActivity()).
		sync_manager.db_manager.setMemo(filename, memo_str);

		String str = filename_textview.getText().toString();
		((MainActivity)getActivity()).
		sync_manager.db_manager.setLabel(filename, str);

	}
}
