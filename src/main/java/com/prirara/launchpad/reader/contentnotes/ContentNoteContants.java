package com.prirara.launchpad.reader.contentnotes;

/**
 * Class contains all constant variable declarations necessary for Content Note Management
 * 
 * 
 */
public class ContentNoteContants {

	// Content Note Type Constants
	public static final int CONTENT_NOTE_TYPE_VIDEO = 1;
	public static final int CONTENT_NOTE_TYPE_AUDIO = 2;
	public static final int CONTENT_NOTE_TYPE_IMAGE = 3;
	public static final int CONTENT_NOTE_TYPE_LINK = 4;
	public static final int CONTENT_NOTE_TYPE_TEXT = 5;
	public static final int CONTENT_NOTE_TYPE_DOCUMENT = 6;
	
	public static final int REQUEST_CODE_CONTENT_NOTE_LINK = 7;
	public static final int REQUEST_CODE_CONTENT_NOTE_IMAGE = 8;
	public static final int REQUEST_CODE_CONTENT_NOTE_VIDEO = 10;
	public static final int CONTENT_NOTE_TYPE_TEACHER_RECORDING = 9;

	/* Regular expression to cut content notes of type Text, Video, Image,
	 * Audio, Link and Document Content notes
	 */
	
	public static final String CONTENT_NOTE_REG_EX_TEXT_NOTE = "(?i)<a[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]href=\"[#a-zA-Z0-9]*\"[\\s\\S]id=\".+?\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</a>";
	
	/**
	 * Each [\s\S] matches exactly one character, so the attributes must appear in this order with
	 * one separator between them; (?i) ignores case, and the lazy +? ends the match at the first
	 * closing tag.
	 */
	public static final String CONTENT_NOTE_REG_EX_NON_TEXT_NOTE = "(?i)<div[\\s\\S]id=\"[a-zA-Z0-9]*\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</div>";
	
	public static final String CONTENT_NOTE_REG_EX_TEACHER_REC = "(?i)<a[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]data-type=\"recording\"[\\s\\S]+?</a>";

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private ContentNoteContants()
	{
		
	}
}
