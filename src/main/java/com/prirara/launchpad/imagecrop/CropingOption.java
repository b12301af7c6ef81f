/*
 * Holds a title, icon and intent for one crop option.
 */
package com.prirara.launchpad.imagecrop;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropingOption {
     public CharSequence title;
     public Drawable icon;
     public Intent appIntent;
}
