/*
 * Rewrites a chapter's HTML so that each embedded collaboration note becomes a small clickable
 * icon placed absolutely on the page, and keeps each note's extracted data keyed by its
 * transaction id. Each of the three public reset methods scans for one markup form: a div marked
 * collaborationNote, an anchor marked collaborationNote, or an anchor marked as a recording. For
 * each match it builds a data bean through extractData and its attribute helpers, takes the icon
 * position from the supplied CSS text and the icon image from the activity's theme parser. The
 * instance map is shared by all three methods and grows across calls, and getMapContentNoteData
 * exposes it.
 */
package com.prirara.launchpad.reader.contentnotes;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.reader.ReaderLaunchActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentNotesHTMLHandler {

	/**
	 * Holds one bean per transaction id, filled by the three reset methods; a later note with the
	 * same id overwrites the earlier entry.
	 */
	private Map<String, ContentNoteDataBean> mapContentNoteData = new HashMap<String, ContentNoteDataBean>();
	
	public String resetNonTextContentNotes(final String htmlString, ReaderLaunchActivity readerAct, String cssFileString) {		

		// Replacements go into this copy while the matcher keeps scanning the untouched input, so
		// match offsets stay valid after earlier notes are rewritten.
		String newHtmlString = new String (htmlString);
				
		// Requires id (letters and digits only), data-transactionid and
		// data-type="collaborationNote" in that order, each separated by exactly one character,
		// and stops lazily at the first "</div>", so a note with a nested div is cut at the inner
		// closing tag.
		final String strRegEx = "(?i)<div[\\s\\S]id=\"[a-zA-Z0-9]*\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</div>";
		final Pattern pattern = Pattern
				.compile(strRegEx);
		final Matcher matcher = pattern.matcher(htmlString);
		while (matcher.find()) {
			final MatchResult mr = matcher.toMatchResult();

			final String contentNoteHtml = htmlString.substring(mr.start(),
					mr.end());
			
			ContentNoteDataBean contentNotesDataBean = extractData(contentNoteHtml, htmlString);
			
			// When the note is not accessible to students and the login type is 2, the note's
			// markup is deleted and it is neither drawn nor added to the map.
			if(!contentNotesDataBean.isAccessibleToStudent() && LaunchPadConstants.loginnDetails.getLoginType()==2){
				newHtmlString = newHtmlString.replace(contentNoteHtml, "");
				continue;
			}
			
			// The icon div's id is the transaction id, the same key used in the map, and the click
			// handler receives it through this.id.
			String imgTag	= 	"<div id= \""	+ contentNotesDataBean.getTransactionId() 
								+ "\" style=\"z-index: 11111; position: absolute;"
								+ getContentNotePosition(cssFileString, contentNotesDataBean.getTransactionId()) + "; \" "
								+ "onClick=\"contentNoteHandler(this.id);\"><img src = \""
								+ readerAct.readerThemeParser.getContentNoteNonTextImage(contentNotesDataBean.getContentNoteType()) 
								+ "\" style = \"width: auto !important; height: auto !important;\" /></div>";
		
			// String.replace swaps every identical copy of this note's markup, so a repeated
			// identical block is rewritten on its first match and later matches change nothing.
			newHtmlString = newHtmlString.replace(contentNoteHtml, imgTag);			
						
			mapContentNoteData.put(contentNotesDataBean.getTransactionId(), contentNotesDataBean);	
		}
	
		return newHtmlString;
	}
	
	/**
	 * Finds the CSS rule whose class is ".col" plus a note-kind word plus the transaction id, and
	 * returns its top and left declarations as inline style text.
	 */
	private String getContentNotePosition(String cssFileString,
			String transactionId) {
		
		// Returned unchanged when no matching rule is found in the CSS text.
		String posStyle = "top:0px; left:0px;";
			
			// The id is inserted as regex text and must end at a word boundary, so that an id is not
			// taken for another that it begins (note1 and note10).
			final String strRegEx = "(?i)\\.col(videoNoteHotspot|imageNoteHotspot|audioNoteHotspot|textNoteHotspot|linkNoteHotspot|documentNoteHotspot|textNote|audioRecordingNote)" + transactionId + "\\b[\\s\\S]+?(?:left[\\s\\S]+?top|top[\\s\\S]+?left).+?px";
			
			final Pattern pattern = Pattern
					.compile(strRegEx);
			final Matcher matcher = pattern.matcher(cssFileString);

			if (matcher.find()) {
				
				final MatchResult mr = matcher.toMatchResult();

				String cssLoc = cssFileString.substring(mr.start(), mr.end());
				// The result starts at whichever of "top:" and "left" comes first in the rule.
				// For ".coltextNote42 { top:10px; left:20px" this yields "top:10px;
				// left:20px".
				int topIndex = cssLoc.indexOf("top:");
				int leftIndex = cssLoc.lastIndexOf("left");
				// If "top:" is absent or comes after the last "left", the slice starts at "left"
				// instead; the lazy match always ends at the first "px" after the second keyword.
				posStyle = cssLoc.substring(topIndex >= 0 && topIndex < leftIndex ? topIndex : leftIndex);
			}
		return posStyle;
	}

	
	/**
	 * Matches anchors carrying epub:type, href, id, data-transactionid and
	 * data-type="collaborationNote" in that order; every match gets the single text-note icon
	 * whatever its note type.
	 */
	public String resetTextContentNote(String htmlString, ReaderLaunchActivity readerAct, String cssFileString) {		
		
		String newHtmlString = new String (htmlString);
		
		final String strRegEx = "(?i)<a[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]href=\"[#a-zA-Z0-9]*\"[\\s\\S]id=\".+?\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</a>";
		final Pattern pattern = Pattern
				.compile(strRegEx);
		final Matcher matcher = pattern.matcher(htmlString);
		while (matcher.find()) {
			final MatchResult mr = matcher.toMatchResult();
			System.out.println("-------mr.start()--->>>>>>"+mr.start());
			System.out.println("-------mr.end()--->>>>>>"+mr.end());

			final String contentNoteHtml = htmlString.substring(mr.start(),
					mr.end());
			
			ContentNoteDataBean contentNotesDataBean = extractData(contentNoteHtml, htmlString);	
			
			if(!contentNotesDataBean.isAccessibleToStudent() && LaunchPadConstants.loginnDetails.getLoginType()==2){
				newHtmlString = newHtmlString.replace(contentNoteHtml, "");
				continue;
			}
			
			String imgTag = "<div id= \""	+ contentNotesDataBean.getTransactionId() 
							+ "\" style=\"z-index: 11111; position: absolute;" 
							+ getContentNotePosition(cssFileString, contentNotesDataBean.getTransactionId()) + "; \" "
							+ "onClick=\"contentNoteHandler(this.id);\"><img src = \""
							+ readerAct.readerThemeParser.getContentNoteTextImage()
							+ "\" style = \"width:auto !important; height : auto !important;\" /></div>";

			// Replaces every identical copy of the anchor, as in the non-text pass.
			newHtmlString = newHtmlString.replace(contentNoteHtml, imgTag);
			
			mapContentNoteData.put(contentNotesDataBean.getTransactionId(), contentNotesDataBean);
		}
	
		return newHtmlString;
	}
	/**
	 * Matches anchors with xmlns, epub:type and data-type="recording"; the transaction id is not
	 * part of the pattern but is still read from the anchor by extractData.
	 */
	public String resetTeacherRecordingContentNote(String htmlString, ReaderLaunchActivity readerAct, String cssFileString) {		
		
		String newHtmlString = new String (htmlString);
		
		final String strRegEx = "(?i)<a[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]data-type=\"recording\"[\\s\\S]+?</a>";
		final Pattern pattern = Pattern
				.compile(strRegEx);
		final Matcher matcher = pattern.matcher(htmlString);
		while (matcher.find()) {
			final MatchResult mr = matcher.toMatchResult();
			System.out.println("-------audio rec mr.start()--->>>>>>"+mr.start());
			System.out.println("-------audio rec mr.end()--->>>>>>"+mr.end());

			final String contentNoteHtml = htmlString.substring(mr.start(),
					mr.end());
			
			ContentNoteDataBean contentNotesDataBean = extractData(contentNoteHtml, htmlString);	
			
			if(!contentNotesDataBean.isAccessibleToStudent() && LaunchPadConstants.loginnDetails.getLoginType()==2){
				newHtmlString = newHtmlString.replace(contentNoteHtml, "");
				continue;
			}
			
			String imgTag = "<div id= \""	+ contentNotesDataBean.getTransactionId() 
							+ "\" style=\"z-index: 11111; position: absolute;" 
							+ getContentNotePosition(cssFileString, contentNotesDataBean.getTransactionId()) + "; \" "
							+ "onClick=\"contentNoteHandler(this.id);\"><img src = \""
							+ readerAct.readerThemeParser.getContentNoteTeacherRecordingImage()
							+ "\" style = \"width:auto !important; height:auto !important;\" /></div>";

			newHtmlString = newHtmlString.replace(contentNoteHtml, imgTag);
			
			mapContentNoteData.put(contentNotesDataBean.getTransactionId(), contentNotesDataBean);
		}
	
		return newHtmlString;
	}
	
	
	/**
	 * Only the caption is looked up in the whole page, because the aside holding it lies outside
	 * the note's own markup; every other field comes from the matched fragment.
	 */
	private ContentNoteDataBean extractData(String contentNoteHtml,
			String htmlString) {
		
		String transactionId  =  getDataTransactioId(contentNoteHtml); 
		String contentNoteType =  getContentNoteType(contentNoteHtml);		
		String audioRecDuration = getAudioRecordingDuration(contentNoteHtml);
		String hotSpotID = getHotSpotID(contentNoteHtml);
		String recTitleText = getContentNoteTitle(contentNoteHtml);
		
		
		return new ContentNoteDataBean(	contentNoteType,
										getContentNotePath(contentNoteHtml, transactionId, contentNoteType), 
										getCaptionText(htmlString, transactionId, contentNoteType), 
										isAccessibleToStudent(contentNoteHtml), 
										transactionId, 
										audioRecDuration,
										hotSpotID,
										recTitleText);
	}
	
	/**
	 * Returns the text between data-notetype=" and the next quote, e.g. "audio" for
	 * data-notetype="audio".
	 */
	private String getContentNoteType(String contentNoteHtml) {
		
		int indexStart = contentNoteHtml.indexOf("data-notetype=\"")+"data-notetype=\"".length();
		int indexEnd = contentNoteHtml.indexOf("\"", indexStart);
		return contentNoteHtml.subSequence(indexStart, indexEnd).toString();
	}

	/**
	 * Returns "" for text notes; for video and link notes it tries the linkTag element's href,
	 * then the videoTag element's src; for audio notes the audioTag element's src; otherwise the
	 * first anchor's href.
	 */
	private String getContentNotePath(String contentNoteHtml, String transactionId, String contentNoteType){
		String path = "";
		String strRegEx;
		if (contentNoteType.equalsIgnoreCase("text")) {
			return path;
		} else if (contentNoteType.equalsIgnoreCase("video") || contentNoteType.equalsIgnoreCase("link")) {
			// The class must be "linkTag" followed directly by the transaction id, e.g.
			// class="linkTag42".
			strRegEx = "(?i)<link.+?class=\"linkTag"+transactionId+"\".+?>";

			final Pattern pattern = Pattern.compile(strRegEx);
			final Matcher matcher = pattern.matcher(contentNoteHtml);
			if (matcher.find()) {
				final MatchResult mr = matcher.toMatchResult();
				final String contentNoteHtmlHref = contentNoteHtml.substring(mr.start(), mr.end());
				path = getLinkHrefValue(contentNoteHtmlHref);
				// An empty href means the link element carries no usable path, so the video
				// element's src is tried next.
				if(path.isEmpty()){
					strRegEx = "(?i)<video.+?class=\"videoTag"+transactionId+"\".+?>";

					final Pattern pattern1 = Pattern.compile(strRegEx);
					final Matcher matcherVideo = pattern1.matcher(contentNoteHtml);
					if (matcherVideo.find()) {
						final MatchResult mrVideo = matcherVideo.toMatchResult();
						final String contentNoteHtmlVideo = contentNoteHtml.substring(mrVideo.start(), mrVideo.end());
						path = getVideoHrefValue(contentNoteHtmlVideo);
					}
				}
				// Returned even when still empty; the anchor fallback below is reached for video
				// or link notes only when no linkTag element is found.
				return path;
			}

		} else if (contentNoteType.equalsIgnoreCase("audio")) {

			// Same lookup as the video case, using class "audioTag" plus the transaction id and
			// the element's src.
			strRegEx = "(?i)<audio.+?class=\"audioTag" + transactionId + "\".+?>";

			final Pattern pattern = Pattern.compile(strRegEx);
			final Matcher matcherVideo = pattern.matcher(contentNoteHtml);
			if (matcherVideo.find()) {
				final MatchResult mrVideo = matcherVideo.toMatchResult();
				final String contentNoteHtmlAudio = contentNoteHtml.substring(mrVideo.start(), mrVideo.end());
				return getAudioHrefValue(contentNoteHtmlAudio);
			}
		} 

		// Fall back to the href of the first anchor tag
		strRegEx = "<a.+?>";

		// Reached for note types other than text, video, link and audio, or when the
		// class-specific tag is missing; the pattern has no (?i) and takes the first tag beginning
		// with "<a".
		final Pattern patternOther = Pattern.compile(strRegEx);
		final Matcher matcherOther = patternOther.matcher(contentNoteHtml);
		if (matcherOther.find()) {
			final MatchResult mrOther = matcherOther.toMatchResult();
			final String contentNoteHtmlHref = contentNoteHtml.substring(mrOther.start(), mrOther.end());
			path = getLinkHrefValue(contentNoteHtmlHref);
		} else {
			path = "";
		}

		return path;
	}
	
	/**
	 * Returns the value between the first src=" and the next quote.
	 */
	private String getVideoHrefValue(String linkStr) {
		int startIndex = linkStr.indexOf("src=\"") + ("src=\"").length();
		int endIndex = linkStr.indexOf("\"", startIndex);
		return linkStr.substring(startIndex, endIndex);
	}
	
	private String getAudioHrefValue(String linkStr) {
		int startIndex = linkStr.indexOf("src=\"") + ("src=\"").length();
		int endIndex = linkStr.indexOf("\"", startIndex);
		return linkStr.substring(startIndex, endIndex);
	}
	
	/**
	 * Returns the value between the first href=" and the next quote.
	 */
	private String getLinkHrefValue(String linkStr){
		int startIndex = linkStr.indexOf("href=\"")+("href=\"").length();
		int endIndex = linkStr.indexOf("\"", startIndex);
		return linkStr.substring(startIndex, endIndex);
	}
	/**
	 * The default pattern, used for audioRecording notes, needs an xmlns attribute and is
	 * case-sensitive; other types use a case-insensitive pattern whose epub:type is letters and
	 * digits only.
	 */
	private String getCaptionText(String htmlString, String transactionId, String contentNoteType) {
		String captionText = "";
		String strRegEx = "<aside[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]id=\""+transactionId+"\"[\\s\\S]+?</aside>";

		if (!contentNoteType.equalsIgnoreCase("audioRecording")) {
			strRegEx = "(?i)<aside[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]id=\"" + transactionId + "\"[\\s\\S]+?</aside>";
		}
		Pattern pattern = Pattern.compile(strRegEx);
		final Matcher matcher = pattern.matcher(htmlString);

		if (matcher.find()) {
			final MatchResult mr = matcher.toMatchResult();
			final String asideHtml = htmlString.substring(mr.start(), mr.end());

			// The caption is everything between the ">" that closes the tag holding this id and
			// "</aside>"; for <aside epub:type="footnote" id="n1"> Hi </aside> the trimmed result
			// is "Hi".
			int index = asideHtml.indexOf("id=\"" + transactionId + "\"");
			int indexStart = asideHtml.indexOf(">", index);
			int indexEnd = asideHtml.indexOf("</aside>", indexStart);
			captionText = asideHtml.substring(indexStart + 1, indexEnd);
		}
		return captionText.trim();
	}

	/**
	 * True only when the data-visibilitytoteacher value is "0", compared ignoring case.
	 */
	private boolean isAccessibleToStudent(String contentNoteHtml) {
		int indexStart = contentNoteHtml.indexOf("data-visibilitytoteacher=\"")+"data-visibilitytoteacher=\"".length()+1;
		int indexEnd = contentNoteHtml.indexOf("\"", indexStart);
		// The quote search starts one character past the value start, and the slice starts one
		// character earlier at the value itself, so data-visibilitytoteacher="0" yields "0".
		return contentNoteHtml.subSequence(indexStart-1, indexEnd).toString().equalsIgnoreCase("0");
	}

	/**
	 * Returns the text between data-transactionid=" and the next quote; this becomes the map key
	 * and the icon's id.
	 */
	private String getDataTransactioId(String contentNoteHtml){
		int indexStart = contentNoteHtml.indexOf("data-transactionid=\"")+"data-transactionid=\"".length();
		int indexEnd = contentNoteHtml.indexOf("\"", indexStart);
		return contentNoteHtml.subSequence(indexStart, indexEnd).toString();
	}
	
	/**
	 * Returns the text between data-recording-time=" and the next quote.
	 */
	private String getAudioRecordingDuration(String contentNoteHtml){
		int indexStart = contentNoteHtml.indexOf("data-recording-time=\"")+"data-recording-time=\"".length();
		int indexEnd = contentNoteHtml.indexOf("\"", indexStart);
		return contentNoteHtml.subSequence(indexStart, indexEnd).toString();
	}
	
	/**
	 * Returns the text between hotspot-id=" and the next quote.
	 */
	private String getHotSpotID(String contentNoteHtml){
		int indexStart = contentNoteHtml.indexOf("hotspot-id=\"")+"hotspot-id=\"".length();
		int indexEnd = contentNoteHtml.indexOf("\"", indexStart);
		return contentNoteHtml.subSequence(indexStart, indexEnd).toString();
	}
	
	/**
	 * Returns "" when the fragment has no data-title attribute, otherwise its quoted value.
	 */
	private String getContentNoteTitle(String contentNoteHtml){
		String title  ="";
		if(contentNoteHtml.contains("data-title=")){
			int indexStart = contentNoteHtml.indexOf("data-title=\"")+"data-title=\"".length();
			int indexEnd = contentNoteHtml.indexOf("\"", indexStart);
			title =  contentNoteHtml.subSequence(indexStart, indexEnd).toString();
		}
		return title;
	}
	
	/**
	 * Returns the live map itself, so entries added by later reset calls show up to holders of
	 * this reference.
	 */
	public Map<String, ContentNoteDataBean> getMapContentNoteData() {
		return mapContentNoteData;
	}

}
