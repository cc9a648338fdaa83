package com.cyleto.apps.magazines.viewer.custom.views;

/**
 * Receives the view and its text at the moment a Back press hid the keyboard.
 */
public interface ImeBackListener {
	/**
	 * Called on backpressed event
	 * 
	 * @param editText
	 *            Current edittext which has backPressed
	 * @param text
	 *            Current text in the edittext
	 */
	public void onImeBack(SamAutoCompleteTextView editText, String text);
}
