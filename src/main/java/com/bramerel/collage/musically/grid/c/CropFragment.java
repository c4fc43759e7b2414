/*
 * Hosts the crop editor. On each start it builds a CropView around the supplied bitmap, centres it
 * in the layout, and wires eleven mode buttons plus OK, apply and cancel buttons to one click
 * handler. Mode buttons set the view's aspect mode and the matching highlight. OK and apply read
 * the box edges from the view and pass them to the CropListener, while cancel reports a cancel.
 * setBitmap and setCropListener must be called before the fragment starts and before any button is
 * used, since onStart and the handlers read those fields directly.
 */
package com.bramerel.collage.musically.grid.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import collage.sunset.photo.frames.R;

public class CropFragment extends Fragment {
	Activity activity;
	Context context;
	
	Button[] cropModeButtons;
	Bitmap sourceBitmap;
	
	CropListener listener;
	/**
	 * Set in onStart; until then notifyApply and notifyCancel do nothing, since the crop view and
	 * buttons do not exist yet.
	 */
	boolean ready = false;
	
	CropView cropView;
	String outputPath, tempPath;
	
	View.OnClickListener clickListener = new ButtonClickListener();
	
	public interface CropListener {
		void onCancel();
		/**
		 * Edges come from CropView's getters. They are bitmap pixel coordinates clamped at 0, with
		 * right and bottom given as absolute positions rather than sizes.
		 */
		void onApply(int left, int top, int right, int bottom);
	}
	
	private void notifyCancel(){
		if(ready)
			listener.onCancel();
	}
	
	private void notifyApply(){
		if(ready){
			int leftPos = cropView.getLeftPos();
			int topPos = cropView.getTopPos();
			int rightPos = cropView.getRightPos();
			int bottomPos = cropView.getBottomPos();
			
			listener.onApply(leftPos, topPos, rightPos, bottomPos);
		}
	}
	
	class ButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			myClickHandler(v);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View contentView = inflater.inflate(R.layout.fragment_crop_editor, container, false);
		return contentView;
	}
	
	/**
	 * Unlike notifyCancel, this does not check ready, so the listener must already be set.
	 */
	public void handleBack(){
		listener.onCancel();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		this.activity = getActivity();
	}
	
	public void setBitmap(Bitmap buffer){
		sourceBitmap = buffer;
	}
	
	public void setCropListener(CropListener listener){
		this.listener = listener;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		outputPath = null;
		tempPath = null;
		
		ready = true;
		
		// A sample scale of 1 means the returned edges are in pixels of the passed bitmap. A null
		// sourceBitmap sends CropView down its own loading path with the null outputPath.
		cropView = new CropView(context, outputPath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, sourceBitmap, 1);
		RelativeLayout cropViewContainer = (RelativeLayout) getView().findViewById(R.id.crop_view_container);		
		final RelativeLayout.LayoutParams resultParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		resultParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		resultParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cropViewContainer.addView(cropView, resultParams);	
		
		// Array index i holds button(i + 1). The same index is used as the crop mode and by
		// highlightMode.
		cropModeButtons = new Button[11];
		cropModeButtons[0] = (Button) getView().findViewById(R.id.button1);
		cropModeButtons[1] = (Button) getView().findViewById(R.id.button2);
		cropModeButtons[2] = (Button) getView().findViewById(R.id.button3);
		cropModeButtons[3] = (Button) getView().findViewById(R.id.button4);
		cropModeButtons[4] = (Button) getView().findViewById(R.id.button5);
		cropModeButtons[5] = (Button) getView().findViewById(R.id.button6);
		cropModeButtons[6] = (Button) getView().findViewById(R.id.button7);
		cropModeButtons[7] = (Button) getView().findViewById(R.id.button8);
		cropModeButtons[8] = (Button) getView().findViewById(R.id.button9);
		cropModeButtons[9] = (Button) getView().findViewById(R.id.button10);
		cropModeButtons[10] = (Button) getView().findViewById(R.id.button11);
		
		for(Button button : cropModeButtons){
			button.setOnClickListener(clickListener);
		}
		
		getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
			
		// The starting state is mode 0, the free crop, with its button highlighted.
		highlightMode(0);
		cropView.setMode(0);
	}
	
	/**
	 * Resets all eleven buttons to the plain style, then marks the one at index, so index must be
	 * 0 to 10.
	 */
	void highlightMode(int index){
		for(int i = 0; i < cropModeButtons.length; i++){
			cropModeButtons[i].setBackgroundResource(R.drawable.crop_border);
			cropModeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
		}
		cropModeButtons[index].setBackgroundResource(R.drawable.crop_border_selected);
		cropModeButtons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Maps button1 through button11 to modes 0 through 10, changing the view before the highlight.
	 * OK and apply both report the box; cancel reports a cancel.
	 */
	public void myClickHandler(View v){
		int id = v.getId();
		
		if(id == R.id.button1){
			cropView.setMode(0);
			highlightMode(0);
		}
		
		else if(id == R.id.button2){
			cropView.setMode(1);
			highlightMode(1);
		}
		
		else if(id == R.id.button3){
			cropView.setMode(2);
			highlightMode(2);
		}
		
		else if(id == R.id.button4){
			cropView.setMode(3);
			highlightMode(3);
		}
		
		else if(id == R.id.button5){
			cropView.setMode(4);
			highlightMode(4);
		}
		
		else if(id == R.id.button6){
			cropView.setMode(5);
			highlightMode(5);
		}
		
		else if(id == R.id.button7){
			cropView.setMode(6);
			highlightMode(6);		}
		
		else if(id == R.id.button8){
			cropView.setMode(7);
			highlightMode(7);
		}
		
		else if(id == R.id.button9){
			cropView.setMode(8);
			highlightMode(8);
		}
		
		else if(id == R.id.button10){
			cropView.setMode(9);
			highlightMode(9);
		}
		
		else if(id == R.id.button11){
			cropView.setMode(10);
			highlightMode(10);
		}
		
		else if(id == R.id.button_ok || id == R.id.button_apply_action){
			notifyApply();
		}
		
		else if(id == R.id.button_cancel_action){
			notifyCancel();
		}
	}
}
