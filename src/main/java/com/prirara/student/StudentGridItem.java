/*
 * Holds the child views of one student grid cell so the adapter can find them once and then reuse
 * them each time the recycled cell is bound again.
 */
package com.prirara.student;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StudentGridItem
{
    TextView download;
    TextView downloaded;
    TextView likeTextView;
    ImageView likeImageView;
    ProgressBar progessor;
    ImageView faded;
    ProgressBar progressBarExtract;
    ImageView updateImageView;

    TextView updateTextView;

    ImageView unForceUpdateImageView;
    TextView unForceUpdateTextView;
    ImageView popUpOptionsImageView;
}
