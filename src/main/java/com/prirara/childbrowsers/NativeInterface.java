/*
 * Gives page script read access to the current content path and content id; an id of -1 is
 * returned as null.
 */
package com.prirara.childbrowsers;

import com.prirara.launchpad.constants.LaunchPadConstants;

public class NativeInterface
{
  public NativeInterface()
    {
    }
       
   public String getContentPath()
   {
     return   LaunchPadConstants.contentPath;  
   }
   
   public String getContentId()
   {
	  return LaunchPadConstants.ContentId == -1?null:LaunchPadConstants.ContentId+"";  
   }
   
}
