/*
 * Callback with empty default methods for shape taps, their follow-up, and yes-button answers.
 */
package com.drasara.ixnonix;

import android.view.View;

public class AMTestNormalAnimationCallBack {
	public void onShapeClicked(View v,int pos,boolean answerCorrectly){};
	public void afterShapeClicked(View v,int pos,boolean answerCorrectly){};
	public void afterYesButtonClicked(boolean answerCorrectly){}
}
