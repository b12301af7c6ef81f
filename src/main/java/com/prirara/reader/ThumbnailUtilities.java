package com.prirara.reader;

import android.os.Environment;

import com.prirara.launchpad.dao.MultiTenancyManager;

import java.io.File;

/**
 * Finds the book's thumbnail folder and file suffix. Both stay empty when thumbnails are off for
 * the tenant, the folder is absent, or an exception occurs.
 */
public class ThumbnailUtilities 
{
	private String thumbNailFolderName 	= "";
	private String thumbNailExtension	= "";	
	
	/**
	 * get the thumbnail folder name
	 * 
	 * @return the thumbnail folder path, or an empty string if none was found
	 */
	public String getThumbNailFolderName() {
		return thumbNailFolderName;
	}

	/**
	 * get the thumbnail extension
	 * 
	 * @return the thumbnail file extension
	 */
	public String getThumbNailExtension() {
		return thumbNailExtension;
	}

	/** 
	 * To initialize the thumbNailPath and all required information to load
	 * @param readerAct
	 */
	public void initialize(ReaderLaunchActivity readerAct)
	{
		if(MultiTenancyManager.getInstance().isReaderThumbnailVisible()){
			try
			{
				// Image-based books use the page images in OPS/content/image/ with ".jpg".
				if(readerAct.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
					
					StringBuffer sb = new StringBuffer();
					sb.append(Environment.getExternalStorageDirectory().getPath())
					.append("/Android/data/")
					.append(readerAct.getPackageName())
					.append("/content/en/")
					.append(readerAct.productID)
					.append("/OPS/content/image/");
					
					File file = new File(sb.toString());
					if(file.exists())
					{
						thumbNailFolderName = sb.toString();
						thumbNailExtension 	= ".jpg";
					}
				}
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append(Environment.getExternalStorageDirectory().getPath())
					.append("/Android/data/")
					.append(readerAct.getPackageName())
					.append("/content/en/")
					.append(readerAct.productID)
					.append("/")
					.append(readerAct.isOPSFolder?"OPS/images/":"OEBPS/images/");

					File file = new File(sb.toString());
					if(file.exists())
					{
						// Other books look in a thumbnails subfolder of the images folder.
						file = new File(sb.toString()+"thumbnails/");

						if(file.exists())
						{
							if(file.list()!=null && file.list().length>0)
								thumbNailFolderName 	= file.getAbsolutePath()+"/";

							String imageName = file.list()[0];
							// Takes the extension, including the dot, from the first listed file.
							// "p1_t.png" gives "_t.png"; "p1.jpg" gives ".jpg".
							thumbNailExtension = imageName.substring(imageName.lastIndexOf("."), imageName.length());
							if(imageName.endsWith("_t"+thumbNailExtension))
							{
								thumbNailExtension = "_t"+thumbNailExtension;
							}
						}
					}
				}
				
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * true means thumbnail exists else no thumbnail given with content.
	 * 
	 * @return isThumbnail true/false
	 */
	public Boolean isThumbnailsExist()
	{
		if(thumbNailFolderName != "")
			return true;
		return false;
	}
}
