/*
 * Unpacks an EPUB zip archive and reads its package metadata for a reader. The constructors list
 * the archive's entries into fileStructure, and the later steps search or copy from that list.
 * extractProductContents copies entries to disk under dataPath. setContentStructuture then reads
 * container.xml and the package document from those extracted files, building ContentInfo records
 * for manifest items, the spine order and layout flags. Page markup is read from disk or from the
 * archive, decrypted when a key is set, given an injected paragraph style, and parsed with Jsoup
 * for scale multiplier and viewport size. setTOCforePub turns the nav document into a two-level
 * table of contents held in tocArray and tocDict.
 */
package com.prirara.epub_extratctor;

import android.app.Activity;
import android.util.Log;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.LaunchPadFileDecryptionManager;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.ReaderLaunchActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EpubExtratctor {

	/**
	 * fileName is the archive path reopened by every ZipFile call. dataPath is a plain string
	 * prefix joined directly to entry names, so it needs its own trailing separator to act as a
	 * folder.
	 */
	private String fileName,dataPath;
	/**
	 * Archive entries in archive order, filled by setFileStructureForFile. It stays null if the
	 * archive could not be opened.
	 */
	public ArrayList<ZipEntry> fileStructure;
	/**
	 * Collects the results of setTOCforePub. Each successful call appends tocArray and then
	 * tocDict, so repeated calls add the same two objects again.
	 */
	private ArrayList<Object> tocDataHolderArrayList=new ArrayList<Object>();
	/**
	 * Top-level TOC entries in nav order, each a JSONObject holding TITLE and HREF.
	 */
	public JSONArray tocArray;
	/**
	 * Second-level entries for each top-level entry, keyed by the same JSONObject instances that
	 * are stored in tocArray.
	 */
	public HashMap<JSONObject, JSONArray> tocDict;
	/**
	 * Manifest item whose properties attribute is "nav". It is set by setContentStructuture, with
	 * its markup loaded but not parsed, ready to pass to setTOCforePub.
	 */
	public ContentInfo tocContentInfo;
	/**
	 * Key passed to decryptDataStream; when it is null or empty, page bytes are used as read. The
	 * four-argument constructor sets it and setContentStructuture overwrites it.
	 */
	private String decryptionKey;
	/**
	 * Folder under dataPath that holds the extracted book. Only the three-argument constructor
	 * sets it; setContentStructuture, setePubType and the search reader build paths with it.
	 */
	private String PRODUCT_ID;

	/**
	 * Leaves fileStructure, tocArray and tocDict null, so only the parsing helpers that take their
	 * input as arguments can be used.
	 */
	public EpubExtratctor(){

	}

	/**
	 * Lists the archive entries and prepares empty TOC containers; readerAct is not stored.
	 * PRODUCT_ID stays null here, so any path built with it contains the text "null".
	 */
	public EpubExtratctor(String fName, String destinationPath,ReaderLaunchActivity readerAct, String decrKey){
		fileName=fName;
		dataPath=destinationPath;
		setFileStructureForFile();
		tocDict=new HashMap<JSONObject, JSONArray>();
		tocArray=new JSONArray();
		decryptionKey=decrKey;
	}

	/**
	 * Records the product folder instead of a decryption key. The key can be supplied later
	 * through setContentStructuture.
	 */
	public EpubExtratctor(String fName, String destinationPath, String productID){
		this.fileName=fName;
		this.dataPath=destinationPath;

		setFileStructureForFile();
		tocDict=new HashMap<JSONObject, JSONArray>();
		tocArray=new JSONArray();
		this.PRODUCT_ID=productID;
	}

	public void showFileStructure(){
		for(ZipEntry entry : fileStructure){
			Log.e(">>>> NAME", entry.getName());
		}
	}


	/**
	 * Reads, decrypts if needed and parses the page XHTML files under the given path
	 * @param path the path of the HTML content files
	 * @param activity 
	 * @param password
	 * @param productID
	 */
	public void setHTMLPageContent(String path, Activity activity, String password, String productID)  {
		// path must name a directory, because file.list() returns null for anything else. Only
		// bare names are returned, so each one is joined back to path before reading.
		File file = new File(path);
		String fileName[] = file.list();
		for (String filePath : fileName) {

		    // Selects names such as "page12.xhtml"; other files in the folder are skipped.
		    if (filePath.startsWith("page") && filePath.endsWith(".xhtml")) { // Only the page XHTML files

			String htmlString = null;

			LaunchPadFileDecryptionManager pdf =  null;

			// A decryption manager is built per page, and a GeneralSecurityException from its
			// constructor is only logged.
			try {
				pdf = new LaunchPadFileDecryptionManager();
			} catch (GeneralSecurityException e1) {
				e1.printStackTrace();
			}

			byte[] decryptedData = null;
			byte[] origData = LaunchPadUtilities.getBytesFromSDCard(path  + "/"+filePath) ;

			// Decryption runs only with a non-empty password. A null result falls back to the raw
			// bytes, so unencrypted pages still load.
			if(password!=null && !password.equals("")){
				decryptedData = pdf.decryptDataStream(origData, password);
				if(decryptedData != null)
					htmlString = new String(decryptedData);
				else
					htmlString = new String(origData);

			}else{
				htmlString = new String(origData);
			}

			// The CSS rule makes paragraphs wrap normally. It is inserted before every "</head>",
			// and a page without one is left unchanged.
			String scriptString = "<style>p{ " +        
					"white-space: normal; " +"}" +        
					"</style>";

			String updatedHTML = htmlString.replace("</head>", scriptString +"</head>");

			Document htmlDoc = Jsoup.parse(updatedHTML);
			htmlDoc.getElementsByTag("body").get(0);

		}

        }	

	}

	/**
	 * Extract the product contents into the SDCard
	 * @return true if the contents were extracted, false on error
	 */
	public Boolean extractProductContents() {
		// Starts true and becomes false on the first exception, which also stops extraction of the
		// remaining entries.
		Boolean result = true;

		try{

			// Entries come from fileStructure, so the archive must be the same one that was listed
			// at construction.
			ZipFile zipFile = new ZipFile(fileName);
			for(ZipEntry entry : fileStructure){

				String name = entry.getName();
				// Entries whose resolved path falls outside dataPath, such as names containing
				// "../", are skipped without error.
				if(!isInsideDataPath(new File(dataPath+name))){
					continue;
				}
				if(entry.isDirectory()){
					File file = new File(dataPath+name);
					if(!file.exists())
						file.mkdirs();
				}
				else{
					File f = new File(dataPath+name);
					// Files already on disk are kept as they are, so a second run writes only the
					// files that are missing.
					if(!f.exists()){

						// Parent folders are created here because an archive need not contain
						// separate directory entries. For example, "OEBPS/text/page1.xhtml"
						// creates "OEBPS/text/".
						if(name.contains("/")){
							String folderStr = name.substring(0, name.lastIndexOf('/'))+"/";
							File folder = new File(dataPath+folderStr);
							if(!folder.exists())
								folder.mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(f);
						InputStream is = zipFile.getInputStream(entry);

						// Copies in 1 KB chunks until read returns -1. The entry stream is
						// released when zipFile is closed.
						byte[] buffer = new byte[1024];
						int read;
						while((read = is.read(buffer)) != -1){
							fos.write(buffer, 0, read);
						}
						fos.close();
					}
				}
			}
			zipFile.close();
		}
		catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test.
	 */
	private boolean isInsideDataPath(File target) throws IOException {
		String path = (dataPath == null) ? "" : dataPath;
		// A null or empty dataPath means the current working directory.
		String base = new File(path.isEmpty() ? "." : path).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// For a folder-style dataPath, the target must equal the base or start with the base plus
		// a separator. So a base of "/sd/book" does not admit "/sd/bookX/a".
		if (path.isEmpty() || path.endsWith("/") || path.endsWith(File.separator)) {
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return targetPath.equals(base) || targetPath.startsWith(prefix);
		}
		// Here dataPath is a name prefix. For example, "/sd/ABC" joined with entry "123/x" gives
		// "/sd/ABC123/x", which a plain prefix match against "/sd/ABC" accepts.
		return targetPath.startsWith(base);
	}

	/**
	 * Returns the bytes of the first entry, in archive order, whose name contains the decoded
	 * fName. It returns null when no entry matches or the read fails.
	 */
	public byte[] getContentsOfFile(String fName) {
		try {
			// Percent-decodes the name and turns "+" into a space, so "My%20Page.xhtml" becomes
			// "My Page.xhtml". Backslashes are then removed.
			fName = URLDecoder.decode(fName, "utf-8");
			fName =	fName.replace("\\", "");



		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}   
		ZipEntry entry = null;
		System.out.println("fName >>>>>>>  "+  fName+ "");
		//Search for the zip element of the file to be extracted.
		for(ZipEntry ze : fileStructure){
			// This is a substring match, so "1.xhtml" matches "page1.xhtml" or "page11.xhtml",
			// whichever is listed first.
			if(ze.getName().contains(fName)){
				entry = ze;
				break;
			}
		}

		if(entry == null)
			return null;
		ZipFile zipFile = null;
		try {

			// The archive is opened for each call and closed in the finally block, even when
			// returning.
			zipFile = new ZipFile(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = zipFile.getInputStream(entry);
			int i;
			byte[] buff = new byte[1024];
			while((i = is.read(buff, 0 , buff.length)) > 0){
				baos.write(buff, 0, i);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if(zipFile != null){
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}


	/**
	 * Extracts the TOC with regards to EPUB3
	 * @param tocContentInfo
	 * @return
	 */
	public ArrayList<Object> setTOCforePub(ContentInfo tocContentInfo) {

		// A null input returns the holder as it is, without adding entries.
		if (tocContentInfo == null)
			return tocDataHolderArrayList;

		//Get the first "nav" element of the document
		String htmlString = tocContentInfo.getHtmlContent();

		try {
			Document docHTML = Jsoup.parse(htmlString);
			// Only the first nav element is read. If the page has none, get(0) throws, the
			// exception is logged below and nothing is appended to the holder.
			Element parent = docHTML.getElementsByTag("nav").get(0);
			Elements parentEle = parent.children();

			/*
			 * Getting the elements with the "ol" tag
			 * If there is attribute "hidden", the ol tag elements will be ignored
			 */
			for(Element header: parentEle){
				// Only direct ol children of nav count, and any ol carrying the hidden attribute
				// is skipped.
				if(!header.tagName().equalsIgnoreCase("ol") || header.hasAttr("hidden"))
					continue;

				//Getting the TOC ArrayList with the top heading
				Elements tMLElements = header.children();
				for (Element tML : tMLElements){
					if (tML.tagName().equalsIgnoreCase("li")){

						JSONObject jObj = null;
						//Second level section TOC array list.
						JSONArray tBLArray = new JSONArray();

						//		Get the elements within the "li" elements of the >> "LEVEL ONE"
						Elements tMLChilds = tML.children();
						

						// Scans the children of one li. An a element supplies the entry's title
						// and link, and if there are several the last one wins; a visible ol
						// supplies nested entries.
						for (Element e : tMLChilds){

							//Check if the "<a>" tag has been crossed and getting the TOC heading for the top level 
							if(e.tagName().equalsIgnoreCase("a")){
								jObj = new JSONObject();
								jObj.put("TITLE", e.text());
								jObj.put("HREF", e.attr("href"));
							}

							//Check if "ol" tag has been crossed and the native attribute of "hidden" does not exist
							else if(e.tagName().equalsIgnoreCase("ol") && !(e.hasAttr("hidden"))){

								Elements tBLChilds = e.children();
								if(tBLChilds != null && tBLChilds.size() > 0 ){

									for(Element childItem : tBLChilds){
										if(!childItem.tagName().equalsIgnoreCase("li"))
											continue;
										//Get the links of the second level entry
										Elements aLinks = childItem.children();
										// Only direct a children of each nested li are taken, so
										// labels in other tags and any third-level lists are
										// ignored.
										for (Element link : aLinks){
											if (link.tagName().equalsIgnoreCase("a")){

												JSONObject jChild = new JSONObject();
												jChild.put("TITLE", link.text());
												jChild.put("HREF", link.attr("href"));
												tBLArray.put(jChild);
											}
										}
									}
									

								}
							}
						}

						// An li with no link is dropped together with its nested entries.
						if(jObj != null){
							tocArray.put(jObj);
							tocDict.put(jObj, tBLArray);
						}

					}
				}
				
				
			}
			// tocArray and tocDict are fields, so a second call adds more entries to them and
			// appends the same objects to the holder again.
			tocDataHolderArrayList.add(tocArray);
			tocDataHolderArrayList.add(tocDict);

		} catch (Exception e) {
			// Entries added before an exception stay in tocArray and tocDict, but the holder is
			// not updated.
			Log.e("TOC EXCEPTION", e.toString());
		}
		return tocDataHolderArrayList;
	}

	/**
	 * To process the content.opf file and extract the package and content information.
	 * @param isOPSFolder
	 * @param decrKey
	 * @return
	 */
	public ArrayList<Object> setContentStructuture(boolean isOPSFolder, String decrKey) {

		// The returned list always has seven items in this fixed order: content map, spine idrefs,
		// reflowable flag, page progression direction, orientation, spread and the epub:content
		// value. Callers read it by position.
		ArrayList<Object> contentStructureArrayList=new ArrayList<Object>();
		org.w3c.dom.Document doc;
		HashMap<String, ContentInfo> contentDict = new HashMap<String, ContentInfo>();// will contain all the content listed in content.opf
		HashMap<String, String> smilHashMap = new HashMap<String, String>();
		ArrayList<String> spineArray = new ArrayList<String>();

		boolean setePubType = false;
		String bookImageorNot = "",setBookViewType="",bookSpreadProperty="",bookNavigationDirectionType="";
		// Scale and page size come from the first XHTML page that yields a non-zero size, and are
		// then copied to later pages.
		int scaleMultiplier=0;
		double pageHeight=0,pageWidth=0;
		// The key is stored in the field so that the page loads below decrypt with it.
		this.decryptionKey=decrKey;

		// Only the first entry whose name contains "container.xml" is handled, because the loop
		// breaks after it. Without one, the defaults and empty collections are returned.
		for(ZipEntry entry : fileStructure){
			String name = entry.getName();

			//Fetch the container.xml file to get the content.opf file
			if(name.contains("container.xml")){

				// Reads the extracted copy on disk through a file URL, so extractProductContents
				// must have run first.
				doc = this.getDomElement("file:///"+dataPath+name);
				NodeList nl = doc.getElementsByTagName("rootfile");
				// When several rootfile elements exist, the full-path of the last one is used.
				for(int i = 0, length = nl.getLength(); i < length; i++){
					org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);
					name = ele.getAttribute("full-path");
				}
				doc = this.getDomElement("file:///"+dataPath+PRODUCT_ID+"/"+name);
				setePubType = setePubType(doc);
				setBookViewType = setBookViewType(doc);
				bookSpreadProperty = setBookSpreadProperty(doc); 
				bookImageorNot = setBookImageorNot(doc);

				//Getting the <manifest> from the content.opf
				nl = doc.getElementsByTagName("manifest");
				for(int i = 0, length = nl.getLength(); i < length; i++){
					org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);
					NodeList nodelist = ele.getElementsByTagName("item");
					System.out.println("media length: " + nodelist.getLength());
					// Each manifest item becomes a ContentInfo keyed by its id, and a repeated id
					// replaces the earlier record.
					for(int j = 0; j < nodelist.getLength(); j++){
						org.w3c.dom.Element e = (org.w3c.dom.Element) nodelist.item(j);
						System.out.println("media length: " + e.getAttribute("id"));
						ContentInfo cInfo = new ContentInfo();
						cInfo.setContentID(e.getAttribute("id"));
						cInfo.setHref(e.getAttribute("href"));
						cInfo.setType(e.getAttribute("media-type"));
						System.out.println("media: "+e.getAttribute("media-type"));
						cInfo.setProductID(PRODUCT_ID);
						// DOM getAttribute returns an empty string for an absent attribute, so
						// missing title, caption and similar values are stored as "".
						if(e.getAttribute("title") != null) {
							cInfo.setTitle(e.getAttribute("title"));
						}
						if(e.getAttribute("caption") != null) {
							cInfo.setCaption(e.getAttribute("caption"));
						}
						
				
						if(e.getAttribute("data-visibilty") != null) {
							cInfo.setData_visibilty(e.getAttribute("data-visibilty"));
						}
						else
						{
							cInfo.setData_visibilty("null");
							
						}
						
						if(e.getAttribute("spineid") != null) {
							cInfo.setSpineId(e.getAttribute("spineid"));
						}
						else
						{
							cInfo.setSpineId(e.getAttribute("null"));
							
						}
						
						File file;
						if(isOPSFolder){
							file = new File(dataPath+PRODUCT_ID+"/OPS/"+cInfo.getHref());
						}
						else{
							file = new File(dataPath+PRODUCT_ID+"/OEBPS/"+cInfo.getHref());
						}
						// Base URL of the item's folder. For example, href "text/p1.xhtml" gives
						// ".../OEBPS/text/".
						cInfo.setBaseURL("file:///"+file.getParent()+"/");

						//setting the HTML page content
						if(cInfo.getType().equalsIgnoreCase("application/xhtml+xml")){
							// Pages are parsed until one yields a size; a first page without a
							// viewport leaves both values 0, so the next page is parsed too.
							// Example: width 768, height 1024 and multiplier 2 are then copied to
							// every later page, and a multiplier of 0 becomes 1.
							if((int)pageHeight == 0 && (int)pageWidth ==0){

								this.setHTMLPageContent(cInfo, true, isOPSFolder, PRODUCT_ID);
								if(cInfo.getDataMultiplier()==0)
									scaleMultiplier=1;
								else
									scaleMultiplier=cInfo.getDataMultiplier();
								pageHeight=cInfo.getPageHeight();
								pageWidth=cInfo.getPageWidth();
							}
							else{
								cInfo.setDataMultiplier(scaleMultiplier);
								cInfo.setPageHeight(pageHeight);
								cInfo.setPageWidth(pageWidth);
							}
						}
						// Records page id to SMIL manifest id. These are resolved after the loop,
						// once all items are known.
						if(cInfo.getType().equalsIgnoreCase("application/xhtml+xml") && e.hasAttribute("media-overlay")){
							smilHashMap.put(e.getAttribute("id"), e.getAttribute("media-overlay"));
						}
						String properties = e.getAttribute("properties").trim();
						// This is a whole-value comparison, so a properties list such as "nav
						// scripted" is not treated as the nav document. The nav page is loaded
						// without layout parsing.
						if(properties != null && properties.equalsIgnoreCase("nav")){
							tocContentInfo = cInfo;
							//Load the TOC page content
							this.setHTMLPageContent(tocContentInfo, false, isOPSFolder, PRODUCT_ID);
						}

						contentDict.put(cInfo.getContentID(), cInfo);
					}		
				}

				try{
					// For each overlay, takes the SMIL item's href and prefixes "smil/" if the
					// file exists in that subfolder. Any failure, such as an unknown id, silently
					// stops the remaining overlays.
					for(Map.Entry<String, String> smilEntryMap : smilHashMap.entrySet()){
						String cInfoKey = smilEntryMap.getKey();
						ContentInfo actualContentInfo = contentDict.get(cInfoKey);
						String smilID = smilEntryMap.getValue();
						ContentInfo smilCInfo = contentDict.get(smilID);
						String smilCInfoHref = smilCInfo.getHref();
						File file = new File(dataPath+PRODUCT_ID+"/"+(isOPSFolder ? "OPS" : "OEBPS")+"/smil/"+smilCInfoHref);
						if(file.exists())
							smilCInfoHref = "smil/"+smilCInfoHref;
						actualContentInfo.setSmilFileName(smilCInfoHref);
						actualContentInfo.setSMILPresent(true);
						contentDict.put(cInfoKey, actualContentInfo);
					}
				}
				catch(Exception e){
					//Do nothing
				}

				//Getting the <spine> from the content.opf
				nl = doc.getElementsByTagName("spine");

				for(int i = 0, length = nl.getLength(); i < length; i++){
					org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);

					//Get the Page navigation attribute 
					try{
						bookNavigationDirectionType = ele.getAttribute("page-progression-direction");
					}catch (Exception e){
						Log.e("Page navigaiton", "No page navigation type found");
					}
					// An empty page-progression-direction defaults to "ltr".
					if(bookNavigationDirectionType==null || bookNavigationDirectionType.equals(""))	
						bookNavigationDirectionType="ltr";

					NodeList nodelist = ele.getElementsByTagName("itemref");
					for(int j = 0; j < nodelist.getLength(); j++){
						org.w3c.dom.Element e = (org.w3c.dom.Element) nodelist.item(j);
						// Spine idrefs are kept in reading order and point to keys of contentDict.
						spineArray.add(e.getAttribute("idref"));
					}
				}
				break;
			}
		}

		contentStructureArrayList.add(contentDict);
		contentStructureArrayList.add(spineArray);
		contentStructureArrayList.add(setePubType);
		contentStructureArrayList.add(bookNavigationDirectionType);
		contentStructureArrayList.add(setBookViewType);
		contentStructureArrayList.add(bookSpreadProperty);
		contentStructureArrayList.add(bookImageorNot);

		return contentStructureArrayList	;
	}
	

	/**
	 * Reads productsearch.xml, used by ePub3 for content search
	 * @return
	 */
	public ArrayList<SearchDATFileDataBean> setContentStructureForSearch(boolean isOPSFolder, String productID){

		// Returns one bean per page element of productsearch.xml in the OPS or OEBPS folder. A
		// missing or unparsable file leaves the list empty.
		ArrayList<SearchDATFileDataBean> datFileDataBeans = new ArrayList<SearchDATFileDataBean>();

		try {
			File file;
			if(isOPSFolder){
				file = new File(dataPath+productID+"/OPS/"+"productsearch.xml");
			}
			else{
				file = new File(dataPath+productID+"/OEBPS/"+"productsearch.xml");
			}
			InputStream is = new FileInputStream(file.getPath());

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			org.w3c.dom.Document doc = db.parse(new InputSource(is));

			// Merges adjacent text nodes, so getTextValue finds a tag's whole text in its first
			// child.
			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("page");

			System.out.println(nodeList.getLength());

			for (int i = 0; i < nodeList.getLength(); i++) {		
				Node node = nodeList.item(i);
				org.w3c.dom.Element fstElmnt = (org.w3c.dom.Element) node;

				SearchDATFileDataBean infoData = getPageInfoData(fstElmnt);

				datFileDataBeans.add(infoData);
			}
			
		} catch (Exception ex) {
			System.out.println("XML Pasing Excpetion " + ex);
		}

		return datFileDataBeans;

	}

	/**
	 * Each field is read in its own try block. An empty tag, which has no child node, throws and
	 * leaves only that field unset while the others still fill.
	 */
	private SearchDATFileDataBean getPageInfoData(org.w3c.dom.Element empEl) {
		SearchDATFileDataBean searchDATFileDataBean = new SearchDATFileDataBean();

		try{
			searchDATFileDataBean.setBodyText(getTextValue(empEl, "bodyText"));
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try{
			searchDATFileDataBean.setBookMarkId(getTextValue(empEl, "bookMarkId"));
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try{
			searchDATFileDataBean.setPageRef(getTextValue(empEl, "pageRef"));
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try{
			searchDATFileDataBean.setSpineIndex(getTextValue(empEl, "spineIndex"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		try{
			searchDATFileDataBean.setSpineRef(getTextValue(empEl, "spineIdRef"));
		}
		catch(Exception e){
			e.printStackTrace();
		}


		return searchDATFileDataBean;	

	}

	/**
	 * Specific method to get the values from the XML
	 * @param ele
	 * @param tagName
	 * @return
	 */
	private String getTextValue(org.w3c.dom.Element ele, String tagName) {
		// Takes the first descendant with the tag and returns its first child's value. For
		// example, <pageRef>12</pageRef> gives "12", and a tag that is absent gives "".
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0) {
			org.w3c.dom.Element el = (org.w3c.dom.Element)nl.item(0);
			textVal = el.getFirstChild().getNodeValue();
		}

		if(textVal == null)
			textVal = "";

		return textVal;
	}


	/**
	 * Determines whether the book is reflowable from its layout metadata
	 * @param doc
	 * @return
	 */
	public boolean setePubType(org.w3c.dom.Document doc){

		// Returns true (reflowable) when the first meta whose property contains "layout", such as
		// "rendition:layout", holds anything other than "pre-paginated".
		Boolean isReflowable=false,isLayoutFound=false;

		NodeList nl = doc.getElementsByTagName("metadata");

				for(int i = 0, length = nl.getLength(); i < length; i++){
					org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);

					NodeList nodelist = ele.getElementsByTagName("meta");

					for(int j = 0; j < nodelist.getLength(); j++){
						org.w3c.dom.Element e = (org.w3c.dom.Element) nodelist.item(j);

						if(e.getAttribute("property").contains("layout")){
							isLayoutFound=true;
							if(e.getTextContent().trim().equalsIgnoreCase("pre-paginated")){
								isReflowable=false;
							}
							else
								isReflowable=true;

							// The break ends the search inside one metadata element only; a later
							// metadata element can still change the result.
							break;
						}
					}
				}

		// With no layout meta, the display-options file under META-INF decides. If the file exists
		// but has no "fixed-layout" option, the result stays false.
		if(!isLayoutFound){  //fall back to the iBooks display options
			File forLayout = new File(dataPath+PRODUCT_ID +"/META-INF/com.apple.ibooks.display-options.xml");

			if(forLayout.exists()){
				doc=getDomElement("file:///"+dataPath+PRODUCT_ID +"/META-INF/com.apple.ibooks.display-options.xml");
				
				nl = doc.getElementsByTagName("option");
				
				for(int i = 0, length = nl.getLength(); i < length; i++){
					org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);
					if(ele.getAttribute("name").equalsIgnoreCase("fixed-layout")){
						// A fixed-layout value of "true" means not reflowable, and any other value
						// means reflowable.
						return !ele.getTextContent().equalsIgnoreCase("true");
					}
				}
			}
			else
				isReflowable=true;
		}
		return isReflowable;
	}



	/**
	 * Returns the text of the first meta whose property contains "orientation", or "auto" when
	 * there is none.
	 */
	public String setBookViewType(org.w3c.dom.Document doc){
		String result="auto";

		NodeList nl = doc.getElementsByTagName("metadata");
		
		for(int i = 0, length = nl.getLength(); i < length; i++){
			org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);
			
			NodeList nodelist = ele.getElementsByTagName("meta");
			
			for(int j = 0; j < nodelist.getLength(); j++){
				org.w3c.dom.Element e = (org.w3c.dom.Element) nodelist.item(j);
			
				if(e.getAttribute("property").contains("orientation")){
					result = e.getTextContent().trim();
				
					break;
				}		
				
				
			}
		}

		return result;
	}

	/**
	 * Returns the text of the meta whose property is exactly "epub:content", or "none" when there
	 * is none.
	 */
	public String setBookImageorNot(org.w3c.dom.Document doc){
		String result="none";

		
		NodeList nl = doc.getElementsByTagName("metadata");
		
		for(int i = 0, length = nl.getLength(); i < length; i++){
			org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);
		
			NodeList nodelist = ele.getElementsByTagName("meta");
			
			for(int j = 0; j < nodelist.getLength(); j++){
				org.w3c.dom.Element e = (org.w3c.dom.Element) nodelist.item(j);
				
				
				if(e.getAttribute("property").equals("epub:content")){
					result = e.getTextContent().trim();
					break;
				}
			}
		}

		return result;
	}



	/**
	 * Returns the text of the first meta whose property contains "spread", such as
	 * "rendition:spread", or "auto" when there is none.
	 */
	public String setBookSpreadProperty(org.w3c.dom.Document doc){
		String result="auto";

		NodeList nl = doc.getElementsByTagName("metadata");
		
		for(int i = 0, length = nl.getLength(); i < length; i++){
			org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(i);
			
			NodeList nodelist = ele.getElementsByTagName("meta");
			
			for(int j = 0; j < nodelist.getLength(); j++){
				org.w3c.dom.Element e = (org.w3c.dom.Element) nodelist.item(j);
				
				if(e.getAttribute("property").contains("spread")){
					result = e.getTextContent().trim();
					break;
				}
			}
		}

		return result;
	}

	/**
	 * To parse the content of the HTML files to get the data-scale multiplier value
	 * @param cInfo
	 * @param isParsingRequired
	 * @param isOPSFolder
	 * @param productID
	 */
	public void setHTMLPageContent(ContentInfo cInfo, Boolean isParsingRequired, Boolean isOPSFolder, String productID) {

		LaunchPadFileDecryptionManager pdf = null;
		try {
			pdf = new LaunchPadFileDecryptionManager();
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		}

		String htmlString;

		System.out.println("cInfo.getHref()   "+  cInfo.getHref()+ "");
		String fileName="";


		try {
			if(isOPSFolder){
				// The path is built from LaunchPadConstants.ProductLocation, not dataPath, and
				// then percent-decoded as a whole. So "My%20Page.xhtml" is read as "My
				// Page.xhtml".
				fileName=LaunchPadConstants.ProductLocation+productID+"/OPS/"+cInfo.getHref();
				fileName = URLDecoder.decode(fileName,"utf-8");
				fileName =	fileName.replace("\\", "");
			}
			else{
				fileName=LaunchPadConstants.ProductLocation+productID+"/OEBPS/"+cInfo.getHref();
				fileName = URLDecoder.decode(fileName,"utf-8");
				fileName =	fileName.replace("\\", "");
			}
		}
		catch (Exception e) {
		}



		File f=new File(fileName);

		byte[] data=null;
		try {
			// An unreadable file returns here and leaves cInfo's HTML content unchanged.
			data = read(f);}
		catch (Exception e1) {
			return;
		}

		if(decryptionKey!=null && !decryptionKey.equals("")){
			byte[] newdata = pdf.decryptDataStream(data, decryptionKey);

			// With a key set, a failed decryption stores null content, whereas the archive-reading
			// variant below falls back to the raw bytes.
			if(newdata == null){
				cInfo.setHtmlContent(null);
				return; 
			}
			else{
				htmlString = new String(newdata);
			}

		}

		else{	
			htmlString = new String(data);
		}

		String scriptString = "<style>p{ " +        
				"white-space: normal; " +"}" +        
				"</style>";

		String updatedHTML = htmlString.replace("</head>", scriptString +"</head>");
		cInfo.setHtmlContent(updatedHTML);
		// Callers pass false for the nav page, so only content pages get their multiplier and
		// viewport size read.
		if(isParsingRequired){
			Document htmlDoc = Jsoup.parse(updatedHTML);
			setDataMultiplier(htmlDoc, cInfo);
			setDimensionForPage(htmlDoc, cInfo);
		}
	}


	/**
	 * Reads the whole file into memory in 4 KB chunks. Closing a ByteArrayOutputStream has no
	 * effect, so toByteArray still works after the finally block.
	 */
	public byte[] read(File aInput) throws IOException {
		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];

			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(aInput);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}
		}
		finally {
			try {
				if (ous != null)
					ous.close();
			}
			catch (IOException e) {
			}

			try {
				if (ios != null)
					ios.close();
			}
			catch (IOException e) {
			}
		}
		return ous.toByteArray();
	}


	/**
	 * To set the data-scale multiplier value
	 * @param htmlDoc
	 * @param cInfo
	 */
	public void setDataMultiplier(Document htmlDoc, ContentInfo cInfo){

		// Reads data-scalemultiplier from the first element with class TextContainer; for example,
		// "2" gives 2. A missing, empty or non-numeric value, or no such element, gives 1.
		Elements tags = htmlDoc.getElementsByClass("TextContainer");
		Element textContainer=null;
		if(tags!=null && tags.size()>0){
			textContainer = tags.get(0);
			if(textContainer!=null){
				try {
					cInfo.setDataMultiplier(Integer.parseInt(textContainer.attr("data-scalemultiplier")));
				} catch (Exception e) {
					e.printStackTrace();
					cInfo.setDataMultiplier(1);
				}
			}
			else
				cInfo.setDataMultiplier(1);
		}
		else
			cInfo.setDataMultiplier(1);
	}

	/**
	 * Reads only the first viewport meta. For example, "width=768, height=1024" sets width 768.0
	 * and height 1024.0.
	 */
	public void setDimensionForPage(Document htmlDoc, ContentInfo cInfo){
		Elements metaTags = htmlDoc.getElementsByTag("meta");
		for(Element metaEle:metaTags){
			if(metaEle.attr("name").equalsIgnoreCase("viewport")){
				try {
					String[] dimensionArr = metaEle.attr("content").trim().split(",");
					for(String d: dimensionArr){
						if(d.contains("width="))
						{
							d=d.replaceAll("width=", "");
							d=d.replaceAll(" ", "");
							d=d.replaceAll(",", "");
							// A value such as "device-width" fails to parse, which stops the
							// remaining tokens, while values already set are kept.
							cInfo.setPageWidth(Double.parseDouble(d));
						}
						if(d.contains("height="))
						{
							d=d.replaceAll("height=", "");
							d=d.replaceAll(" ", "");
							d=d.replaceAll(",", "");
							cInfo.setPageHeight(Double.parseDouble(d));
						}
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/**
	 * Parse the content of the XML files
	 * @param filePath
	 * @return
	 */
	public org.w3c.dom.Document getDomElement(String filePath) {
		org.w3c.dom.Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {	

			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(filePath);

		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			return doc;
		}
		return doc;
	}

	/**
	 * Same as getDomElement, but parses an XML string already held in memory.
	 */
	public org.w3c.dom.Document getDomElementForXML(String xmlString) {
		org.w3c.dom.Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlString));
			doc = db.parse(is);      

		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}
		return doc;
	}
	
	/**
	 * Takes a snapshot of the entry list and closes the archive at once. Later methods reopen the
	 * archive by path and pass these entries to it.
	 */
	public void setFileStructureForFile(){
		ZipEntry zipEntry;
		try {
			ZipFile zipFile = new ZipFile(this.fileName);
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			fileStructure = new ArrayList<ZipEntry>();
			while(enumeration.hasMoreElements()){
				zipEntry = enumeration.nextElement();
				fileStructure.add(zipEntry);
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the page from the archive by href substring instead of from disk. A failed decryption
	 * falls back to the raw bytes, and the multiplier and page size are always parsed.
	 */
	public void setHTMLPageContent(ContentInfo cInfo) {

		LaunchPadFileDecryptionManager pdf = null;
		try {
			pdf = new LaunchPadFileDecryptionManager();
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		}

		String htmlString;

		System.out.println("cInfo.getHref()   "+  cInfo.getHref()+ "");
		byte[] data =this.getContentsOfFile(cInfo.getHref());

		if(decryptionKey!=null && !decryptionKey.equals("")){
			byte[] newdata = pdf.decryptDataStream(data, decryptionKey);

			if(newdata != null){
				htmlString = new String(newdata);
			}
			else{
				htmlString = new String(data);
			}
		}

		else{	
			htmlString = new String(data);
		}

		String scriptString = "<style>p{ " +        
				"white-space: normal; " +"}" +        
				"</style>";

		String updatedHTML = htmlString.replace("</head>", scriptString +"</head>");
		cInfo.setHtmlContent(updatedHTML);

		Document htmlDoc = Jsoup.parse(updatedHTML);
		setDataMultiplier(htmlDoc, cInfo);
		setDimensionForPage(htmlDoc, cInfo);


	}

}
