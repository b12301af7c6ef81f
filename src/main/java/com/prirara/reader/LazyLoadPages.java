/*
 * Fills in a reader fragment's page HTML on a background thread, then on the UI thread shows that
 * page if it is still the pager's current item. The background step fetches content through the
 * activity's extractor only for page info objects whose HTML is still null, and checks for
 * cancellation before each fetch. The UI step either loads the page or shows a decryption alert.
 */
package com.prirara.reader;

import android.content.res.Configuration;
import android.os.AsyncTask;

public class LazyLoadPages extends AsyncTask<ReaderFragment, Void, ReaderFragment> {
	ReaderLaunchActivity readerAct = null;

	/**
	 * Checked in onPostExecute; while true, a finished result is not shown.
	 */
	boolean stopLoad = false;

	public LazyLoadPages() {

	}

	public LazyLoadPages(ReaderLaunchActivity context) {
		this.readerAct = (ReaderLaunchActivity) context;
	}

	@Override
	protected ReaderFragment doInBackground(ReaderFragment... parms) {
		ReaderFragment readerFragment = parms[0];
		System.out.println("------doInBackground------"+readerFragment.pageIndex);	
		
		// Mode 0 fetches one page when reflowable, both sides in landscape fixed layout (each only
		// if non-null) and one in portrait; mode 1 fetches only cInfo; mode 2 fetches both sides;
		// any other mode fetches nothing and just returns the fragment.
		switch (readerAct.pageViewMode) {
		case 0:

			if (readerAct.isReflowable) {
				if(readerFragment.cInfo.getHtmlContent() == null) {
					// Stops before the extractor call once cancel() has been requested; a
					// cancelled task does not reach onPostExecute.
					if (isCancelled())
						return null;
					readerAct.extractor.setHTMLPageContent(readerFragment.cInfo,
							false, readerAct.isOPSFolder, readerAct.productID);
				}

				
			} else {
				if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (readerFragment.cInfo != null) {
						if(readerFragment.cInfo.getHtmlContent() == null) {
							if (isCancelled())
								return null;
							System.out.println(" ????? readerFragment.cInfo.getHREF 1  "+readerFragment.cInfo.getHref());
							readerAct.extractor.setHTMLPageContent(
									readerFragment.cInfo, false,
									readerAct.isOPSFolder, readerAct.productID);						
						}
					}
					if (readerFragment.cInfo2 != null) {

						if(readerFragment.cInfo2.getHtmlContent() == null) {
							if (isCancelled())
								return null;
							System.out.println(" ????? readerFragment.cInfo.getHREF 2  "+readerFragment.cInfo2.getHref());
							readerAct.extractor.setHTMLPageContent(
									readerFragment.cInfo2, false,
									readerAct.isOPSFolder, readerAct.productID);
						}

					}

				} else {
					if(readerFragment.cInfo.getHtmlContent() == null) { 			
						if (isCancelled())
							return null;
						
						readerAct.extractor.setHTMLPageContent(
								readerFragment.cInfo, false,
								readerAct.isOPSFolder, readerAct.productID);
					}
				
				}
		}
			break;
		case 1:
			
			if(readerFragment.cInfo.getHtmlContent() == null)
			{
				if (isCancelled())
					return null;
				
				readerAct.extractor.setHTMLPageContent(readerFragment.cInfo,
						false, readerAct.isOPSFolder, readerAct.productID);
			}
			break;
		case 2:
			if (readerFragment.cInfo != null)
			{
				if(readerFragment.cInfo.getHtmlContent() == null) {
					if (isCancelled())
						return null;
					
					readerAct.extractor.setHTMLPageContent(readerFragment.cInfo,
							false, readerAct.isOPSFolder, readerAct.productID);
				}
				
			}
			if (readerFragment.cInfo2 != null)
			{
				if(readerFragment.cInfo2.getHtmlContent() == null) {
					if (isCancelled())
						return null;
					
					readerAct.extractor.setHTMLPageContent(readerFragment.cInfo2,
							false, readerAct.isOPSFolder, readerAct.productID);
				}
				
			}
			break;
		}

		return readerFragment;

		
	}

	@Override
	protected void onPostExecute(ReaderFragment readerFragment) {

		if (readerFragment != null) {
			
		if(!stopLoad)
		{
			// A page finished off screen is not shown now; only the fragment matching the current
			// item, after index correction, is loaded.
			if (readerAct.getCorrectedPageindex(readerFragment.pageIndex) == readerAct.pager.getCurrentItem()) {

					
					// A web view already marked loaded is left as it is, unless the activity's
					// isURLOpened flag is set.
					if (readerFragment.readerWebView.isPageLoaded() && !readerFragment.readerAct.isURLOpened)
						
					{
						return;
					}
				else	
				{
					System.out.println("------doInBackground------ loadCurrentPage");
					// If both page info objects still lack HTML after the fetch, the content is
					// treated as not decryptable.
					if((readerFragment.cInfo != null && readerFragment.cInfo.getHtmlContent() != null) || (readerFragment.cInfo2 != null && readerFragment.cInfo2.getHtmlContent() != null))
						{readerFragment.loadCurrentPage();
					}else
					{
						
						 readerAct.showCorruptedContentAlert(". Not able to decrypt");
						
					}
				
				}
				}	
			}
		}
	}

}
