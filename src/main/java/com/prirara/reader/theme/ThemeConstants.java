/*
 * Holds the string keys used to look up theme data: keys for the kinds of value a themed element
 * can carry and for its normal, selected and disabled states, plus one element-name string per
 * screen part, grouped by area. Every member is a public static final String set from a literal,
 * so Java inlines each one as a compile-time constant into the classes that read it. After a value
 * is edited, those classes must be recompiled or they keep the old text. The string value, not the
 * constant's name, is what theme data has to match.
 */
package com.prirara.reader.theme;

/**
 * Has no methods and only constant fields, so code reads the values through the class name rather
 * than through an instance.
 */
public class ThemeConstants {

    /**
     * The four value-kind keys starting here parallel ThemeItem's four value fields: background,
     * text and tint are each a ThemeColor, and the image key pairs with a ThemeImage.
     */
    public static final String BG_COLOR_KEY = "BackgroundColor";

    public static final String TEXT_COLOR_KEY = "TextColor";

    public static final String TINT_COLOR_KEY = "TintColor";

    public static final String IMAGE_KEY = "Image";

    /**
     * These three state keys line up with ThemeColor's normal, selected and disabled fields. A
     * state colour given as null or "" to the matching setter is stored as "#FFFFFFFF".
     */
    public static final String NORMAL_KEY = "Normal";

    public static final String SELECTED_KEY = "Selected";

    public static final String DISABLED_KEY = "Disabled";

    /**
     * Its counterpart in ThemeItem is the elementName field. The remaining constants in this class
     * are element-name strings.
     */
    public static final String ELEMENT_NAME_KEY = "ElementName";

    // Reader Layers.
    public static final String READER_BASE_LAYER = "Reader_BaseLayer";

    /**
     * The constant name and its value differ here ("PAGER" versus "CollectionViewLayer"). Renaming
     * the constant leaves matching unchanged, but editing the string changes which entry it
     * matches.
     */
    public static final String READER_PAGER_LAYER = "Reader_CollectionViewLayer";

    public static final String READER_MASK_LAYER = "Reader_Mask_Fullscreen";

    public static final String READER_ASSESSMENT_LAYER = "Reader_Assessment_Screen";


    /**
     * Search area: the panel, the results panel, and the parts of one result cell.
     */
    public static final String SEARCH_PANEL = "Search_Panel";

    public static final String SEARCH_RESULTS_PANEL = "Search_Results_Panel";

    public static final String SEARCH_RESULTS_CELL = "Search_Results_Cell";

    public static final String SEARCH_RESULTS_CELL_TEXT = "Search_Results_Cell";

    /**
     * The page-number constant maps to a "SubDetails" string, the same suffix that
     * DRAWER_BASIC_CELL_SUBTITLE uses; the two values differ only in their prefix.
     */
    public static final String SEARCH_RESULTS_CELL_PAGENO = "Search_Results_Cell_SubDetails";

    public static final String SEARCH_RESULTS_CELL_SEPARATOR = "Search_Results_Cell_Separator";

    public static final String HEADER_MENU_EXTENSION = "Header_Menu_Extension";

    /**
     * This leaf cell maps to "Drawer_Leaf_Node_Cell". The typed variants that follow all share the
     * longer "Drawer_Resources_Leaf_Node_Cell_" prefix and differ only in their last segment.
     */
    public static final String DRAWER_CHILD_CELL = "Drawer_Leaf_Node_Cell";
    public static final String DRAWER_CHILD_IMAGE = "Drawer_Resources_Leaf_Node_Cell_Image";
    public static final String DRAWER_CHILD_AUDIO = "Drawer_Resources_Leaf_Node_Cell_Audio";
    public static final String DRAWER_CHILD_ANIMATION = "Drawer_Resources_Leaf_Node_Cell_Animation";
    public static final String DRAWER_CHILD_VIDEO = "Drawer_Resources_Leaf_Node_Cell_Video";
    public static final String DRAWER_CHILD_LINK = "Drawer_Resources_Leaf_Node_Cell_Link";
    public static final String DRAWER_CHILD_TEXT = "Drawer_Resources_Leaf_Node_Cell_Text";
    /**
     * The document variants add a "Doc_" segment before the file kind.
     */
    public static final String DRAWER_CHILD_PDF = "Drawer_Resources_Leaf_Node_Cell_Doc_PDF";
    public static final String DRAWER_CHILD_XLS = "Drawer_Resources_Leaf_Node_Cell_Doc_XLS";
    public static final String DRAWER_CHILD_WORD = "Drawer_Resources_Leaf_Node_Cell_Doc_Word";
    public static final String DRAWER_CHILD_PPT = "Drawer_Resources_Leaf_Node_Cell_Doc_PPT";
    public static final String DRAWER_CHILD_CELL_SEPARATOR = "Drawer_Resources_Leaf_Node_Cell_Separator_Line";
    /**
     * The parent-node strings follow the same pattern as the leaf ones, but there is a single
     * DRAWER_PARENT_DOC instead of one string per document kind.
     */
    public static final String DRAWER_PARENT_CELL_SEPARATOR = "Drawer_Resources_Parent_Node_Cell_Separator_Line";
    public static final String DRAWER_PARENT_CELL = "Drawer_Parent_Node_Cell";
    public static final String DRAWER_PARENT_IMAGE = "Drawer_Resources_Parent_Node_Cell_Image";
    public static final String DRAWER_PARENT_AUDIO = "Drawer_Resources_Parent_Node_Cell_Audio";
    public static final String DRAWER_PARENT_ANIMATION = "Drawer_Resources_Parent_Node_Cell_Animation";
    public static final String DRAWER_PARENT_VIDEO = "Drawer_Resources_Parent_Node_Cell_Video";
    public static final String DRAWER_PARENT_LINK = "Drawer_Resources_Parent_Node_Cell_Link";
    public static final String DRAWER_PARENT_TEXT = "Drawer_Resources_Parent_Node_Cell_Text";
    public static final String DRAWER_PARENT_DOC = "Drawer_Resources_Parent_Node_Cell_Doc";


    /**
     * Basic and other drawer cells, settings switches and icons. Not every value in this group
     * begins with "Drawer_".
     */
    public static final String DRAWER_BASIC_CELL = "Drawer_Basic_Node_Cell";
    public static final String DRAWER_BASIC_CELL_SUBTITLE = "Drawer_Basic_Node_Cell_SubDetails";
    public static final String DRAWER_OTHER_CELL_TEXT = "Drawer_Other_Cell_Text_Label";
    public static final String DRAWER_OTHER_CELL_DATE = "Drawer_Other_Cell_Date_Label";
    public static final String DRAWER_OTHER_CELL_SEPARATOR = "Drawer_Other_Cell_Separator_Line";
    public static final String DRAWER_BOOKMARK_IMAGE = "Drawer_Bookmarks_Cell_Image";
    public static final String DRAWER_HIGHLIGHTS_IMAGE = "Drawer_Highlights_Cell_Image";
    public static final String DRAWER_NOTE_IMAGE = "Drawer_Notes_Cell_Image";
    /**
     * The value names word highlighting while the constant name says SMIL, so theme data must use
     * the value text.
     */
    public static final String DRAWER_SMIL_SWITCH = "Drawer_Settings_Switch_Word_Highlighting";
    public static final String DRAWER_SMIL_AUTO_MANUAL_SWITCH = "Drawer_Settings_Switch_Auto_Manual";
    public static final String DRAWER_SEGMENTED_BUTTONS = "Drawer_Segmented_Buttons";
    /**
     * These three small-icon strings carry no "Drawer_" prefix, even though their constant names
     * do.
     */
    public static final String DRAWER_HIGHLIGHT_SMALL = "Small_Highlight_Icon";
    public static final String DRAWER_BOOKMARK_SMALL = "Small_Bookmark_Icon";
    public static final String DRAWER_NOTE_SMALL = "Small_Note_Icon";
    public static final String DRAWER_CONTENTS_ICON = "Drawer_Contents_Icon";
    public static final String DRAWER_LINKS_ICON = "Drawer_Link_Icon";
    public static final String DRAWER_HIGHLIGHTS_ICON = "Drawer_Highlight_Icon";
    public static final String DRAWER_NOTES_ICON = "Drawer_Notes_Icon";
    public static final String DRAWER_BOOKMARK_ICON = "Drawer_Bookmark_Icon";
    public static final String DRAWER_SETTINGS_ICON = "Drawer_Settings_Icon";
    public static final String DRAWER_PAGE_SETTINGS_ICON = "Drawer_PageSettings_Icon";
    /**
     * This value, and the thumbnail cell values below, begin with "Thumbnail_View" rather than
     * "Drawer_".
     */
    public static final String DRAWER_THUMBNAIL_VIEW = "Thumbnail_View";

    public static final String DRAWER_RESOURCES_ICON = "Drawer_Resources_Icon";

    public static final String DRAWER_HOME_ICON = "Drawer_Home_Icon";
    public static final String DRAWER_HELP_ICON = "Drawer_Help_Icon";

    /**
     * Drawer menu view, its two-page, one-page and auto variants, then the detail view.
     */
    public static final String DRAWER_MENU_VIEW = "Drawer_Menu_View";
    public static final String DRAWER_MENU_TWO_PAGE = "Drawer_Menu_TwoPageView";
    public static final String DRAWER_MENU_ONE_PAGE = "Drawer_Menu_OnePageView";
    public static final String DRAWER_MENU_AUTO_PAGE = "Drawer_Menu_AutoPageView";
    public static final String DRAWER_DETAIL_VIEW = "Drawer_Detail_View";
    public static final String DRAWER_THUMBNAIL_CELL = "Thumbnail_View_Cell";
    public static final String DRAWER_THUMBNAIL_CELL_BG = "Thumbnail_View_Cell_Background_View";
    public static final String DRAWER_THUMBNAIL_TOGGLE = "Thumbnail_View_Toggle_Btn";


    /**
     * Reader header controls; each value begins with "Header".
     */
    public static final String READER_HEADER = "Header";
    public static final String READER_HEADER_ONTAP = "Header_Ontap";
    public static final String READER_HEADER_GOTOBORDER = "Header_GoTopageBorder";
    public static final String READER_HEADER_GOTO = "Header_GoTopage";
    public static final String READER_HEADER_PAGENOLABEL = "Header_PageNo_Label";
    public static final String READER_HEADER_DRAWING = "Header_Drawing";
    public static final String READER_HEADER_SEARCH = "Header_Search";
    public static final String READER_HEADER_MENU = "Header_Menu";
    /**
     * The close and recorder values end in "_Android", a suffix the constant names leave out, so
     * theme data must use the suffixed text.
     */
    public static final String READER_HEADER_CLOSE = "Header_CloseReader_Android";
    public static final String READER_HEADER_RECORDER = "Header_Audio_Recorder_Android";
    public static final String READER_HEADER_OVERFLOW = "Header_OverflowMenu";

    /**
     * Page-level icons. The content-note group below all begins with "Page_ContentNote" and ends
     * with "_Icon".
     */
    public static final String PAGE_NOTE_TRANSITION_ICON = "Page_Note_Transition_Icon";
    public static final String PAGE_NOTE_ICON = "Page_Note_Icon";
    public static final String PAGE_BOOKMARK_ICON = "Page_Bookmark_Icon";
    public static final String PAGE_AUDIO_RECORDER_ICON = "Page_AudioRecorderIcon";
    public static final String PAGE_ASSESSMENT_ICON = "Page_Assessment_Icon";
    public static final String PAGE_CONTENTNOTE_RECORDING_SUBMITTED_ICON = "Page_ContentNoteRecordingSubmitted_Icon";
    public static final String PAGE_CONTENTNOTE_RECORDING_ICON = "Page_ContentNoteRecording_Icon";
    public static final String PAGE_CONTENTNOTE_ANIMATION_ICON = "Page_ContentNoteAnimation_Icon";
    public static final String PAGE_CONTENTNOTE_AUDIO_ICON = "Page_ContentNoteAudio_Icon";
    public static final String PAGE_CONTENTNOTE_VIDEO_ICON = "Page_ContentNoteVideo_Icon";
    public static final String PAGE_CONTENTNOTE_YOUTUBE_ICON = "Page_ContentNoteYouTube_Icon";
    public static final String PAGE_CONTENTNOTE_URL_ICON = "Page_ContentNoteURL_Icon";
    public static final String PAGE_CONTENTNOTE_TEXT_ICON = "Page_ContentNoteText_Icon";
    public static final String PAGE_CONTENTNOTE_PDF_ICON = "Page_ContentNotePDF_Icon";
    public static final String PAGE_CONTENTNOTE_XLS_ICON = "Page_ContentNoteXLS_Icon";
    public static final String PAGE_CONTENTNOTE_WORD_ICON = "Page_ContentNoteWord_Icon";
    public static final String PAGE_CONTENTNOTE_PPT_ICON = "Page_ContentNotePPT_Icon";
    public static final String PAGE_CONTENTNOTE_DOCUMENT_ICON = "Page_ContentNoteDocument_Icon";
    public static final String PAGE_CONTENTNOTE_IMAGE_ICON = "Page_ContentNoteImage_Icon";
    /**
     * Unlike the page icons around it, this mask value begins with "Reader_", the same prefix as
     * READER_MASK_LAYER.
     */
    public static final String READER_MASK_PAGE = "Reader_Mask_For_Page";

    /**
     * READER_PAGE_SMIL maps to a "Page_" string, whereas READER_PAGE and READER_MESSAGE map to
     * "Reader_" strings.
     */
    public static final String READER_PAGE_SMIL = "Page_SMIL_Button";
    public static final String READER_PAGE = "Reader_Page";
    public static final String READER_MESSAGE = "Reader_Message";

    /**
     * Annotation icons: four numbered colour icons, then underline and delete.
     */
    public static final String ANNOTATION_COLOR1_ICON = "Annotation_Color1Icon";
    public static final String ANNOTATION_COLOR2_ICON = "Annotation_Color2Icon";
    public static final String ANNOTATION_COLOR3_ICON = "Annotation_Color3Icon";
    public static final String ANNOTATION_COLOR4_ICON = "Annotation_Color4Icon";
    public static final String ANNOTATION_UNDERLINE_ICON = "Annotation_UnderlineIcon";
    public static final String ANNOTATION_DELETE_ICON = "Annotation_DeleteIcon";

    /**
     * Background, save and close icons for annotations.
     */
    public static final String ANNOTATION_BG_ICON = "Annotation_BGIcon";
    public static final String ANNOTATION_SAVE_ICON = "Annotation_SaveIcon";
    public static final String ANNOTATION_CLOSE_ICON = "Annotation_CloseIcon";

    /**
     * Text box, subtitle and title elements for annotations.
     */
    public static final String ANNOTATION_TEXT_BOX = "Annotation_TextBox";
    public static final String ANNOTATION_SUBTITLE = "Annotation_Subtitle";
    public static final String ANNOTATION_TITLE = "Annotation_Title";

    /**
     * Pop-ups for notes and highlights. The highlight value uses the singular "Highlight", while
     * the constant name is plural.
     */
    public static final String ANNOTATION_POPUP_NOTES = "Annotation_PopUp_Notes";
    public static final String ANNOTATION_POPUP_HIGHLIGHTS = "Annotation_PopUp_Highlight";


    /**
     * Drawing tool elements. The values from the eraser through the close button carry an
     * "_Android" suffix that their constant names do not.
     */
    public static final String DRAWING_TOOL = "Drawing_Tool";
    public static final String DRAWING_TOOL_PEN = "Drawing_Tool_Pen";
    public static final String DRAWING_TOOL_HIGHLIGHT = "Drawing_Tool_Highlight";
    public static final String DRAWING_TOOL_ERASOR = "Drawing_Tool_Erasor_Android";
    public static final String DRAWING_TOOL_COLOR_RED = "Drawing_Tool_Color_Red_Android";
    public static final String DRAWING_TOOL_COLOR_BLUE = "Drawing_Tool_Color_Blue_Android";
    public static final String DRAWING_TOOL_COLOR_GREEN = "Drawing_Tool_Color_Green_Android";
    public static final String DRAWING_TOOL_COLOR_VIOLET = "Drawing_Tool_Color_Violet_Android";
    public static final String DRAWING_TOOL_COLOR_YELLOW = "Drawing_Tool_Color_Yellow_Android";
    public static final String DRAWING_TOOL_CLOSE = "Drawing_Tool_Close_Button_Android";
    public static final String DRAWING_TOOL_DRAGGABLE = "Drawing_Tool_Draggable_Button";
    public static final String DRAWING_TOOL_OPTIONS_SEPARATOR = "Drawing_Tool_Options_Separator";
    /**
     * This value spells "SubMenu" with a capital M, while the submenu values below use "Submenu";
     * the two spellings are distinct strings.
     */
    public static final String DRAWING_TOOL_SUBMENU = "Drawing_Tool_SubMenu_Icon";

    /**
     * Submenu tools: the view, erase-all and erase-selected, then one tool per colour. The tool
     * values all end in "_Tool".
     */
    public static final String DRAWING_TOOL_SUBMENU_VIEW = "Drawing_Tool_Submenu_View";
    public static final String DRAWING_TOOL_SUBMENU_ERASE_ALL = "Drawing_Tool_Submenu_Erase_All_Tool";
    public static final String DRAWING_TOOL_SUBMENU_ERASE_SELECTED = "Drawing_Tool_Submenu_Erase_Selected_Tool";
    public static final String DRAWING_TOOL_SUBMENU_COLOR_RED = "Drawing_Tool_Submenu_Color_Red_Tool";
    public static final String DRAWING_TOOL_SUBMENU_COLOR_GREEN = "Drawing_Tool_Submenu_Color_Green_Tool";
    public static final String DRAWING_TOOL_SUBMENU_COLOR_BLUE = "Drawing_Tool_Submenu_Color_Blue_Tool";
    public static final String DRAWING_TOOL_SUBMENU_COLOR_VIOLET = "Drawing_Tool_Submenu_Color_Violet_Tool";
    public static final String DRAWING_TOOL_SUBMENU_COLOR_YELLOW = "Drawing_Tool_Submenu_Color_Yellow_Tool";

    /**
     * Edit button for the drawing tool, the last element-name constant in the class.
     */
    public static final String DRAWING_TOOL_EDIT = "Drawing_Tool_Edit_Button";

}
