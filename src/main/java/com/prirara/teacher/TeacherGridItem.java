/*
 * Holds the views of one teacher grid cell, found once by TeacherGridViewImageAdapter.getView and
 * kept in the cell's tag so recycled cells skip the lookups.
 */
package com.prirara.teacher;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TeacherGridItem 
{

	ImageView faded;
	ImageView popUpOptionsImageView;
	TextView download;
	TextView downloaded;
	ProgressBar progessor;
	ProgressBar progressBarExtract;
	ImageView updateImageView;
	TextView updateTextView;
	ImageView unForceUpdateImageView;
	TextView unForceUpdateTextView;

}
