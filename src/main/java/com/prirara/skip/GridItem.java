package com.prirara.skip;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Class for holding data in grid view item */
public class GridItem
{
	/**
	 * Holds one grid cell's views, so a recycled cell skips findViewById.
	 */
	TextView download,downloaded;
	ProgressBar progessor;
	ImageView faded;
	ProgressBar progressBarExtract;

}
