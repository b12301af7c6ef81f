/*
 * Builds the HTML strings that the reader's web views load: wrapper pages for fixed-layout single
 * pages and two-page spreads, the per-page content their iframes receive, and a reflowable chapter
 * with scripts and margin containers added. The wrapper iframes are numbered pageIndex + 1 and
 * pageIndex + 2, and getPage1HTML and getPage2HTML subtract that offset again to find the fragment
 * whose ContentInfo supplies the page. Page content is passed through content-note rewriting. It
 * then gets a bodyLoaded script that reports the page size to the parent frame, and assessment
 * hotspot markup is added before the closing body tag.
 */
package com.prirara.reader;

import android.content.res.Configuration;
import android.os.Environment;

import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.reader.contentnotes.ContentNotesHTMLHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HTMLPageCreator {

    /**
     * Two pages show when the mode is forced to two-page, or when the mode is automatic and the
     * device is in landscape; single-page mode and automatic portrait both give false.
     */
    public static boolean isTwoPageView(ReaderLaunchActivity readerAct) {
        return (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE
                || (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * Maps a page file name to its thumbnail path: backslashes are stripped, the text from the
     * last dot on is dropped, and the thumbnail folder and extension are added, so a name like
     * ch\p12.xhtml becomes folder + chp12 + extension. An empty name is returned unchanged.
     */
    public static String getScreenShotName(String pgName, ReaderLaunchActivity readerAct) {
        if (!pgName.isEmpty()) {
            pgName = pgName.replaceAll("\\\\", "");
            ThumbnailUtilities thumbNailUtils = readerAct.getThumbNailUtils();
            pgName = thumbNailUtils.getThumbNailFolderName()
                    + pgName.substring(0, pgName.lastIndexOf("."))
                    + thumbNailUtils.getThumbNailExtension();
        }
        return pgName;
    }

    /**
     * The wrapper holds one hidden iframe with an empty src, and scrolling is enabled only in a
     * Chromebook environment. Its id and the loadPage1 argument are both pageIndex + 1, so
     * fragment 4 yields iframe5 and loadPage1(5); getPage1HTML undoes this numbering by
     * subtracting 1.
     */
    public static String getSinglePageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFragment) {
        String combinedHTML = "<!DOCTYPE html> <html>"
                + "<head>"
                + "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>"
                + "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>"
                + "<script src='file:///android_asset/Support/CFISupport.js'></script>"
                + "<script src='file:///android_asset/Support/SearchSupport.js'></script>"
                + "<script src='file:///android_asset/Support/SMILSupport.js'></script>"
                + "<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></script>"
                + "<style>"
                + "html{width:100%; height:100%;}"
                + "body{margin:0px; padding:0px; width:100%; height:100%;}"
                + "iframe{margin:0px; padding:0px;  width:100%; height:100%;  visibility: hidden;} "
                + "</style>"
                + "</head>"
                + "<body><iframe src=\"\" onload=\"loadPage1("
                + (readerFragment.pageIndex + 1)
                + ")\" id=\"iframe" + (readerFragment.pageIndex + 1) + "\" frameBorder=\"0\" allowfullscreen "
                + "scrolling=\"" + (LaunchPadUtilities.isChromebookEnvironment() ? "yes" : "no") + "\" style=\"visibility: hidden;\"> "
                + "</iframe>"
                + "</body>"
                + "</html>";
        return combinedHTML;
    }

    /**
     * Turns the current fragment's chapter into a reflowable page: support scripts and a margin
     * rule for #setMarginAndFont go before </head>, and the body's content is wrapped in two
     * nested divs. A call to parent.chapterLoaded() is placed after the body closes.
     */
    public static String getReflowableChapterHTML(ReaderLaunchActivity readerAct) {
        ReaderFragment readerFragment = readerAct.getCurrentFragment();

        String reflowScript = "<style type=\"text/css\">"
                + "#setMarginAndFont{"
                + "margin-left:30px;"
                + "margin-right:30px;"
                + "margin-top:20px;"
                + "}"
                + "</style>";

        String scriptStr = "<script src='file:///android_asset/Support/ReflowableSupport.js'></script>"
                + "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>"
                + "<script src='file:///android_asset/Support/CFISupport.js'></script>"
                + "<script src='file:///android_asset/Support/SearchSupport.js'></script>"
                + "<script src='file:///android_asset/Support/SMILSupport.js'></script>";

        String htmlString = readerFragment.cInfo.getHtmlContent()
                .replace("</head>", scriptStr + reflowScript + "</head>");

        // Wrap the body content in the column/margin container divs
        StringBuffer htmlStringBuffer = new StringBuffer();
        // Lower-casing lets <BODY> or <Body> match; the index found is then applied to the
        // original string.
        int bodyStart = htmlString.toLowerCase().indexOf("<body");

        htmlStringBuffer.append(htmlString.substring(0, bodyStart));

        String bodyAndAfter = htmlString.substring(bodyStart, htmlString.length());

        // The first > after <body ends the opening tag, so any attributes on the body tag are
        // copied along with it.
        int bodyTagEnd = bodyAndAfter.indexOf(">");

        htmlStringBuffer.append(bodyAndAfter.substring(0, bodyTagEnd + 1));

        // The buffer now holds the original text up to and including the body tag, so its length
        // is also the offset in htmlString where body content starts; the divs are inserted there
        // and copying resumes from that same offset.
        int insertPos = htmlStringBuffer.length();
        htmlStringBuffer.append("<div id=\"setColumnDimensions\" class=\"anno2\"><div id=\"setMarginAndFont\" class=\"anno2\">");
        htmlStringBuffer.append(htmlString.substring(insertPos, htmlString.length()));

        // Each </body> gets the two closing divs, balancing the divs opened above, and the
        // chapterLoaded script is placed after it.
        return htmlStringBuffer.toString()
                .replace("</body>", "</div></div></body><script>parent.chapterLoaded();</script>");
    }

    /**
     * Works like the single-page wrapper but with two half-width iframes side by side: the left
     * one is numbered pageIndex + 1 with loadPage1, and the right one is numbered pageIndex + 2
     * with loadPage2. For example, fragment 4 hosts iframe5 and iframe6. The body starts hidden
     * and scrolling is always off.
     */
    public static String getTwoPageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFragment) {
        String combinedHTML = "<!DOCTYPE html> <html>"
                + "<head>"
                + "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>"
                + "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>"
                + "<script src='file:///android_asset/Support/CFISupport.js'></script>"
                + "<script src='file:///android_asset/Support/SearchSupport.js'></script>"
                + "<script src='file:///android_asset/Support/SMILSupport.js'></script>"
                + "<script src='file:///android_asset/Support/DrawingToolSupportTwo.js'></script>"
                + "<style>"
                + "html{width:100%; height:100%;}"
                + "body{margin:0px; padding:0px; width:100%; height:100%;}"
                + "iframe{margin:0px; padding:0px; visibility: hidden; width:100%; height:100%;} "
                + "#mainDiv{width:100%; height:100%;}"
                + "#leftDiv{width:50%; height:100%; display:inline-block;}"
                + "#rightDiv{display:inline-block; width:50%; height:100%;}"

                + "</style>"
                + "</head>"

                + "<body style=\"visibility: hidden;\">"
                + "<div id = \"mainDiv\">"
                + "<div id = \"leftDiv\">"
                + "<iframe src=\"\" onload=\"loadPage1("
                + (readerFragment.pageIndex + 1)
                + ")\" allowfullscreen id=\"iframe" + (readerFragment.pageIndex + 1)
                + "\" frameBorder=\"0\" scrolling=\"no\"  style=\"visibility: hidden;\"> </iframe>"
                + "</div>"

                + "<div id = \"rightDiv\">"
                + "<iframe src=\"\" onload=\"loadPage2("
                + (readerFragment.pageIndex + 2)
                + ")\" allowfullscreen id=\"iframe" + (readerFragment.pageIndex + 2)
                + "\" frameBorder=\"0\" scrolling=\"no\" style=\" visibility: hidden;\" >"
                + "</iframe>"
                + "</div>"
                + "</div>"
                + "</body>"

                + "</html>";
        return combinedHTML;
    }

    /**
     * index is the iframe number from the wrapper, so subtracting 1 gives the fragment's pageIndex
     * before the activity corrects it; for iframe5 that is 4. The left content comes from cInfo.
     * When cInfo is null, a blank page is produced that still calls setStyleOnPage1, with a
     * multiplier of 1.
     */
    public static String getPage1HTML(ReaderLaunchActivity readerAct, int index) {
        int correctedPageindex = readerAct.getCorrectedPageindex(index - 1);
        ReaderFragment readerFragment = readerAct.adapter.getFragment(correctedPageindex);

        // A blank slot of a spread takes the size of the page beside it.
        ContentInfo sizeInfo = readerFragment.cInfo != null ? readerFragment.cInfo : readerFragment.cInfo2;
        double pageWidth = sizeInfo.getPageWidth();
        double pageHeight = sizeInfo.getPageHeight();
        String pageHTML;

        if (readerFragment.cInfo == null) {
            String script = "<script>function bodyLoaded(){"
                    + "parent.setStyleOnPage1("
                    + (readerFragment.pageIndex + 1)
                    + "," + pageWidth
                    + "," + pageHeight + ",1);}</script>";

            pageHTML = "<html><head>" + script + "</head>"
                    + "<body></body><script>bodyLoaded();</script></html>";
        } else {
            // Content notes are rewritten first, so the replacements below work on the rewritten
            // markup.
            pageHTML = resetContentNotes(readerFragment.cInfo.getHtmlContent(), readerAct, readerFragment);

            // bodyLoaded passes the page number, the width, the height and the data multiplier to
            // parent.setStyleOnPage1. contentNoteHandler forwards note clicks to the Java bridge
            // named JAVA_INTERFACE. When collaboration is visible, remote stylesheets and scripts
            // are added to the same head injection.
            String script = "<script>function bodyLoaded(){"
                    + "parent.setStyleOnPage1("
                    + (readerFragment.pageIndex + 1)
                    + "," + pageWidth
                    + "," + pageHeight
                    + "," + readerFragment.cInfo.getDataMultiplier() + ");"
                    + "}"
                    + "\nfunction contentNoteHandler(id)" + "{"
                    + "JAVA_INTERFACE.contentNoteEventHandler(id);"
                    + "}"
                    + "</script>\n"
                    + (MultiTenancyManager.getInstance().isCollaborationVisible() ? "<link rel='stylesheet' href='https://collab-staging.example/styles/nuclei-lib.css'/><link rel='stylesheet' href='https://collab-staging.example/styles/nuclei.css'/>"
                            + "<script src='https://collab-staging.example/scripts/nuclei-lib.js'></script><script src='https://collab-staging.example/scripts/nuclei.js'></script>" : "");
            // Anchors with class trn_link are given target _blank; only the left page does this.
            pageHTML = pageHTML.replace("class=\"trn_link\"", "class=\"trn_link\" target=\"_blank\" ");

            // The script and any collaboration assets go before </head>. The assessment hotspots
            // for page pageIndex + 1 and then the bodyLoaded call go before </body>, so bodyLoaded
            // runs after the hotspots are in the document.
            pageHTML = pageHTML.replace("</head>", script + "</head>")
                    .replace("</body>", prepareAssessmentsData("" + (readerFragment.pageIndex + 1), readerAct) + "<script>bodyLoaded();</script></body>");
        }

        // Anything before the first <html, such as an XML declaration or doctype, is dropped, so
        // the returned string starts at the html element.
        int htmlIndex = pageHTML.indexOf("<html");
        return pageHTML.substring(htmlIndex);
    }

    /**
     * Runs three content-note passes in a fixed order (non-text notes, text notes, then teacher
     * recordings), each taking the previous output and the same CSS. The CSS is read from
     * contentnote.css under the product's OPS or OEBPS folder in the app's content directory on
     * external storage.
     */
    private static String resetContentNotes(String html, ReaderLaunchActivity readerAct, ReaderFragment ownerFragment) {
        ContentNotesHTMLHandler contentNotesHTMLHandler = new ContentNotesHTMLHandler();
        String css = LaunchPadUtilities.getStringFromSDCard((Environment.getExternalStorageDirectory()
                .getPath() + "/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/"
                + readerAct.productID + "/" + (readerAct.isOPSFolder ? "OPS" : "OEBPS")
                + "/data/contentnote/contentnote.css"));

        html = contentNotesHTMLHandler.resetNonTextContentNotes(html, readerAct, css);
        html = contentNotesHTMLHandler.resetTextContentNote(html, readerAct, css);
        html = contentNotesHTMLHandler.resetTeacherRecordingContentNote(html, readerAct, css);

        // Collected note data goes to the fragment that supplied the html.
        ownerFragment.addContentNoteDataBeans(contentNotesHTMLHandler.getMapContentNoteData());
        return html;
    }

    /**
     * Builds hotspot markup for each assessment stored for this product and page, reading coord_x
     * and coord_y from each JSON entry; optString yields an empty string when a coordinate is
     * missing. Each entry is removed from the map once used. The concatenated divs are returned,
     * or an empty string when there are none.
     */
    public static String prepareAssessmentsData(String pageIndex, ReaderLaunchActivity readerAct) {
        String assessmentString = "";
        HashMap<String, JSONObject> allAssessmentsHotspotData = readerAct.mreadOfflineDBHandler.getAllAssessmentsHotspotData2(readerAct.productID, pageIndex);
        Iterator<Map.Entry<String, JSONObject>> assessmentIterator = allAssessmentsHotspotData.entrySet().iterator();
        while (assessmentIterator.hasNext()) {
            Map.Entry pairs = assessmentIterator.next();
            String id = pairs.getKey().toString();
            JSONObject jsonObject = (JSONObject) pairs.getValue();
            String left = jsonObject.optString("coord_x");
            String top = jsonObject.optString("coord_y");
            String string = getAssessmentHTMLString(id, left, top, readerAct);
            assessmentString += string;
            assessmentIterator.remove();
        }
        return assessmentString;
    }

    /**
     * Makes one absolutely positioned div with a high z-index that holds the theme's assessment
     * icon. The coordinates go into left and top verbatim with no unit added, and a click calls
     * parent.assessmentID with the id.
     */
    public static String getAssessmentHTMLString(String id, String marginLeft, String marginTop, ReaderLaunchActivity readerAct) {
        String assessmentHTMLString = "<div id= \"" + id + "\" style=\"z-index: 99999; position: absolute;left: "
                + marginLeft + "; top: " + marginTop + "; \""
                + "onClick=\"parent.assessmentID('" + id + "');\"><img src = \""
                + readerAct.readerThemeParser.getAssessmentPageIconImage() + "\" style = \"width: auto !important; height: auto !important;\" /></div>";

        return assessmentHTMLString;
    }

    /**
     * Mirror of getPage1HTML for the right slot: the iframe number minus 2 gives the fragment, so
     * iframe6 maps to 4. The content comes from cInfo2, with page number pageIndex + 2, and
     * setStyleOnPage2 is called instead.
     */
    public static String getPage2HTML(ReaderLaunchActivity readerAct, int index) {
        int correctedPageindex = readerAct.getCorrectedPageindex(index - 2);
        System.out.println("<<<---index--->>> " + correctedPageindex);
        ReaderFragment readerFragment = readerAct.adapter.getFragment(correctedPageindex);
        // A blank slot of a spread takes the size of the page beside it.
        ContentInfo sizeInfo = readerFragment.cInfo2 != null ? readerFragment.cInfo2 : readerFragment.cInfo;
        double pageWidth = sizeInfo.getPageWidth();
        double pageHeight = sizeInfo.getPageHeight();
        String pageHTML;

        if (readerFragment.cInfo2 == null) {
            String script = "<script>function bodyLoaded(){"
                    + "parent.setStyleOnPage2("
                    + (readerFragment.pageIndex + 2)
                    + "," + pageWidth
                    + "," + pageHeight + ",1);}</script>";

            pageHTML = "<html><head>" + script + "</head>"
                    + "<body></body><script>bodyLoaded();</script></html>";
        } else {
            // Content notes are rewritten before the script and hotspots are added, as on the left
            // page.
            pageHTML = resetContentNotes(readerFragment.cInfo2.getHtmlContent(), readerAct, readerFragment);

            String script = "<script>function bodyLoaded(){"
                    + "parent.setStyleOnPage2("
                    + (readerFragment.pageIndex + 2)
                    + "," + pageWidth
                    + "," + pageHeight
                    + "," + readerFragment.cInfo2.getDataMultiplier() + ");"
                    + "}"
                    + "\nfunction contentNoteHandler(id)" + "{"
                    + "JAVA_INTERFACE.contentNoteEventHandler(id);"
                    + "}"
                    + "</script>\n"
                    + (MultiTenancyManager.getInstance().isCollaborationVisible() ? "<link rel='stylesheet' href='https://collab-staging.example/styles/nuclei-lib.css'/><link rel='stylesheet' href='https://collab-staging.example/styles/nuclei.css'/>"
                            + "<script src='https://collab-staging.example/scripts/nuclei-lib.js'></script><script src='https://collab-staging.example/scripts/nuclei.js'></script>" : "");

            pageHTML = pageHTML.replace("</head>", script + "</head>");

            if (readerFragment.cInfo2 != null) {
                // Assessments for page pageIndex + 2 are added before </body>, ahead of the
                // bodyLoaded call.
                pageHTML = pageHTML.replace("</body>", prepareAssessmentsData("" + (readerFragment.pageIndex + 2), readerAct) + "<script>bodyLoaded();</script></body>");
            } else {
                pageHTML = pageHTML.replace("</body>", "<script>bodyLoaded();</script></body>");
            }
        }

        // As on the left page, text before <html is cut off.
        int htmlIndex = pageHTML.indexOf("<html");
        return pageHTML.substring(htmlIndex);
    }
}
