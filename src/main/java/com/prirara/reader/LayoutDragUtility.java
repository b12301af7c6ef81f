/*
 * Drags a view around inside the activity's reader layout by rewriting its RelativeLayout margins
 * on each move event, as long as the view's whole box stays within the layout.
 */
package com.prirara.reader;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class LayoutDragUtility implements View.OnTouchListener{
	ReaderLaunchActivity readerAct=null;
	
	public LayoutDragUtility(ReaderLaunchActivity readerAct)
	{
		this.readerAct=readerAct;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	  
        switch (event.getAction()) {

        case MotionEvent.ACTION_MOVE:
        	
            // The view must sit in a RelativeLayout, or this cast fails on the first move.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
            // Touch coordinates are relative to the view, so adding its current margin gives the
            // new margin: with leftMargin 100 and a touch at x 30, newX is 130.
            float newX = event.getX() + layoutParams.leftMargin;
            float newY = event.getY() +layoutParams.topMargin;
           
            System.out.println("newX    "+newX);
            System.out.println("newY   "+newY);
            
           // A move that would leave any edge is dropped rather than clamped, so the view stops
           // short of the bound.
           if(newX>0 && newY>0  && (v.getWidth()+newX)<readerAct.readerLayout.getWidth() && (v.getHeight()+newY)<readerAct.readerLayout.getHeight()   )
            {   
                if(newX>=(readerAct.readerLayout.getWidth()-v.getWidth())){
                    layoutParams.leftMargin = (int) newX-v.getWidth();
                    layoutParams.topMargin = (int) newY;
                }else{
                layoutParams.leftMargin = (int) newX;
                layoutParams.topMargin = (int) newY;
                }
                
               
                System.out.println("layoutParams.leftMargin    "+layoutParams.leftMargin);
                System.out.println("layoutParams.topMargin     "+layoutParams.topMargin);
                v.setLayoutParams(layoutParams);
            }
            
            break;
 
        default:
            break;
        
        }
        // Consuming every event, ACTION_DOWN included, keeps the following move events coming to
        // this listener.
        return true;
    
	}

}
