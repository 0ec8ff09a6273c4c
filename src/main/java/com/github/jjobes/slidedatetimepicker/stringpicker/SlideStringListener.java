package com.github.jjobes.slidedatetimepicker.stringpicker;

/**
 * Callback class that gets handed back the result of the picker
 */
public abstract class SlideStringListener {
	// Called when the OK button gets clicked, returns the
	// chosen page number and image type indexes from the picker
	public abstract void onPageAndImageTypeSet(int numPagePicker,int imageTypePicker);
	// Called if the picker is canceled for any reason
	public void onPageAndImageTypeCancel() { }
	//Called if the content_overlay_theme helper is clicked
	public void onPageAndImageTypeHelper() { }
}
