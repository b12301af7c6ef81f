/*
 * Lets the user drag a popup window by touching a view inside it. Each move places the window
 * relative to the raw finger position, offset by the touched view's size, and updates it only when
 * the whole window stays inside the reader layout.
 */
package com.prirara.reader;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupDragUtility implements View.OnTouchListener {
	
	private float dX=0, dY=0;

	ReaderLaunchActivity readerAct;
	PopupWindow targetWindow;
	
	// constructor
	public PopupDragUtility(ReaderLaunchActivity act,PopupWindow w){
		this.readerAct = act;
		this.targetWindow = w;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		float newX;	float newY;
		
		System.out.print("dX final location  "+this.dX);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The down position is stored but only printed, not used to place the window.
			dX = event.getRawX();
			dY = event.getRawY();
			
			break;

		case MotionEvent.ACTION_MOVE:
			
			// Portrait shifts left by a quarter of the view width, landscape by the full width.
			// Both place the window one view-height below the finger.
			if(readerAct.deviceOrientation!=Configuration.ORIENTATION_LANDSCAPE){
				newX = event.getRawX() - view.getWidth()/4;
				newY = event.getRawY() + view.getHeight();
				System.out.println("newX    "+newX);
				System.out.println("newY   "+newY);
				if(newX>=-view.getWidth()/4 && newY>=0 && 
						(newX+targetWindow.getWidth())<readerAct.readerLayout.getWidth() &&
						(newY+targetWindow.getHeight())<readerAct.readerLayout.getHeight()){
					// these are touch coordinates, need to do some corrections 
					targetWindow.update((int)newX,(int)newY,-1,-1,true);
				}
			}else{
				newX = event.getRawX() - view.getWidth();
				newY = event.getRawY() + view.getHeight();
				System.out.println("newX    "+newX);
				System.out.println("newY   "+newY);
				if(newX>=-view.getWidth() && newY>=0 && 
						(newX+targetWindow.getWidth())<readerAct.readerLayout.getWidth() &&
						(newY+targetWindow.getHeight())<readerAct.readerLayout.getHeight()){
					// these are touch coordinates, need to do some corrections 
					targetWindow.update((int)newX,(int)newY,-1,-1,true);
				}
			}
			break;

		}
		// Consumes every event so the underlying views do not react.
		return true;
	}
}
