package com.galnerex.weitu.app.ui.activity;

/**
 * Told which picture of ItemAcitivityUploadPict was tapped.
 */
public interface ActivityInfoUplaodPictListener {

	/**
	 * @param position index of the tapped picture in the adapter's list
	 */
	void onSuccess(int position);
}
