/*
 * Reads a SMIL document with DOM and turns the children of its body into a list of time-control
 * objects. Par and seq become containers that getSMILElment fills recursively, while text and
 * audio become leaves holding a span id, or clip times and a source. parseSMILXMl either starts a
 * new list or appends to the current one, recording where the appended part begins. Callers then
 * read entries by index, print them for debugging, or run setStopAudioVariable to mark audio clips
 * that run straight into the next one. Every method shares smilTags, so a parse of an existing
 * file must come before the readers.
 */
package com.prirara.reader.smil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SMILXMLParser 
{
	/**
	 * Top-level entries in document order; null until parseSMILXMl runs on an existing file, and
	 * replaced only when firstpage is true.
	 */
	private List<SMILElementTimeControl> smilTags;
	/**
	 * Index in smilTags where the entries of the latest non-first-page parse begin; stays -1 until
	 * such a parse and is not reset by a later first-page parse.
	 */
	private int seconPageSMILIndex = -1;
	
	/**
	 * Nothing changes when the file does not exist. With firstpage true the previous list is
	 * dropped; with false new entries are appended after the existing ones, so two pages can be
	 * held in one list.
	 */
	public void parseSMILXMl(File SMILFile,boolean firstpage)
	{
		System.out.println("<-->smil SMILXMLParser parseSMILXMl ");
		if(SMILFile.exists())
		{
			if(smilTags!=null && firstpage)
			{
				smilTags = null;
			}
			if(firstpage)
			smilTags = new ArrayList<SMILElementTimeControl>();
			else 
				{
				if(smilTags==null)
					smilTags = new ArrayList<SMILElementTimeControl>();
					// Taken before parsing, so it is the index of the first entry this call adds;
					// e.g. a first page with 5 entries gives 5 here.
					seconPageSMILIndex = smilTags.size();
				}
			
			try 
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try
				{
					// Turning off external general and parameter entities stops the parser from
					// pulling in outside content referenced by the document.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (ParserConfigurationException e)
				{
					// the parser does not support these features; it keeps its defaults
				}
				DocumentBuilder db;
				db = dbf.newDocumentBuilder();
				Document doc = db.parse(SMILFile);
				// normalize merges adjacent text nodes, so the child lists walked below are not
				// split into extra text pieces.
				doc.getDocumentElement().normalize();
				// Only the children of the first body element are read here; deeper levels are
				// reached through getSMILElment.
				NodeList nlist = doc.getElementsByTagName("body").item(0).getChildNodes();
				Node node;
				int len1 = nlist.getLength();
				for(int k=0;k<len1;k++)
				{
					node = nlist.item(k);
					parseSMILElements(node);
				}	
			}
			catch (SAXException e) 
			{
				// Errors are printed and swallowed, so the caller gets no signal; after a failed
				// first-page parse the list is empty rather than null.
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			}
			
			System.out.println("<-->smil SMILXMLParser parseSMILXMl smilTags.size()"+smilTags.size());
		}
		
	}
	
	
	 /**
	  * Walks the element children of bodyNode and adds each par, seq, text or audio child to
	  * smileEle in document order, recursing for par and seq so nesting is kept, then returns
	  * smileEle itself. Whitespace, other non-element nodes and elements with other names are
	  * skipped. A child is added only when smileEle reports TYPE_PAR or TYPE_SEQ, so a text or
	  * audio element passed in comes back unchanged.
	  */
	 private SMILElementTimeControl getSMILElment(SMILElementTimeControl smileEle,Node bodyNode)
	 {
		 Node node = null;
		 NodeList evelist = bodyNode.getChildNodes();
		 int len = evelist.getLength(); 
		 for(int i=0;i<len;i++)
		 {
			 node = evelist.item(i);
			 if(node.getNodeType()==Node.ELEMENT_NODE)
			 {
				  Element elementalt = (Element) node;
				  String type = elementalt.getNodeName();
				  if(type.equalsIgnoreCase("par"))
				  {
						  // The cast follows the type byte, so a ParTag must report TYPE_PAR and a
						  // SeqTag TYPE_SEQ for the cast to hold.
						  if(smileEle.getType()==SMILElementTimeControl.TYPE_PAR)
						  {
								((ParTag)smileEle).addEvent(getSMILElment(new ParTag(), node));
						  }
						  else if(smileEle.getType()==SMILElementTimeControl.TYPE_SEQ)
						  {
								((SeqTag)smileEle).addEvent(getSMILElment(new ParTag(), node));
						  }
				  }
				  else if(type.equalsIgnoreCase("seq"))
				  {
					  if(smileEle.getType()==SMILElementTimeControl.TYPE_PAR)
					  {
							((ParTag)smileEle).addEvent(getSMILElment(new SeqTag(), node));
					  }
					  else if(smileEle.getType()==SMILElementTimeControl.TYPE_SEQ)
					  {
						  
							((SeqTag)smileEle).addEvent(getSMILElment(new SeqTag(), node));
					  }
				  
				  }
				  else if(type.equalsIgnoreCase("audio"))
				  {
					  AudioTag audioTag = new AudioTag();
					  audioTag.setType(SMILElementTimeControl.TYPE_AUDIO);
					  // getAttribute yields an empty string, not null, when clipBegin, clipEnd or
					  // src is missing.
					  audioTag.setBegin(elementalt.getAttribute("clipBegin"));
					  audioTag.setEnd(elementalt.getAttribute("clipEnd"));
					  audioTag.setPath(elementalt.getAttribute("src"));
					  
					  if(smileEle.getType()==SMILElementTimeControl.TYPE_PAR)
					  {
							((ParTag)smileEle).addEvent(audioTag);
					  }
					  else if(smileEle.getType()==SMILElementTimeControl.TYPE_SEQ)
					  {
						  
							((SeqTag)smileEle).addEvent(audioTag);
					  }
				  }
				  else if(type.equalsIgnoreCase("text"))
				  {
					  TextTag textTag = new TextTag();
					  textTag.setType(SMILElementTimeControl.TYPE_TEXT);
					  try
					  {
						  // The span id is the part of src after the first '#', e.g.
						  // "page.xhtml#s12" gives "s12"; a src without '#' throws
						  // ArrayIndexOutOfBoundsException and the id falls back to an empty
						  // string.
						  textTag.setSpanId(((Element)node).getAttribute("src").split("#")[1]);
					  }
					  catch(Exception e)
					  {
						  textTag.setSpanId("");
						  e.printStackTrace();
					  }
					  if(smileEle.getType()==SMILElementTimeControl.TYPE_PAR)
					  {
							((ParTag)smileEle).addEvent(textTag);
					  }
					  else if(smileEle.getType()==SMILElementTimeControl.TYPE_SEQ)
					  {
						  
							((SeqTag)smileEle).addEvent(textTag);
					  }
				  }
			 }
		 }
		 return smileEle;
	 }
	 /**
	  * Builds one top-level entry from a body child and appends it to smilTags; non-element nodes
	  * and unknown names add nothing. Text and audio entries also pass through getSMILElment,
	  * which returns them unchanged because their type is neither PAR nor SEQ.
	  */
	 private void parseSMILElements(Node bodyNode)
	 {
		 if(bodyNode.getNodeType()==Node.ELEMENT_NODE)
		 {
			  Element element = (Element) bodyNode;
			  String type = element.getNodeName();
		
			  if(type.equalsIgnoreCase("par"))
			  {
				  ParTag parTag = new ParTag();
				  // The type is set before the recursive call because getSMILElment decides from
				  // it whether and how to add children.
				  parTag.setType(SMILElementTimeControl.TYPE_PAR);
				  smilTags.add(getSMILElment(parTag,bodyNode));
			  }
			  else if(type.equalsIgnoreCase("seq"))
			  {
				  SeqTag seqTag = new SeqTag();
				  seqTag.setType(SMILElementTimeControl.TYPE_SEQ);
				  smilTags.add(getSMILElment(seqTag,bodyNode));
			  }
			  else if(type.equalsIgnoreCase("text"))
			  {
				  TextTag textTag = new TextTag();
				  textTag.setType(SMILElementTimeControl.TYPE_TEXT);
				  try
				  {
					  // Same fragment rule as in getSMILElment: the text after the first '#', or
					  // an empty id when src has none.
					  textTag.setSpanId(element.getAttribute("src").split("#")[1]);
				  }
				  catch(Exception e)
				  {
					  textTag.setSpanId("");
					  e.printStackTrace();
				  }
				  smilTags.add(getSMILElment(textTag,bodyNode));
			  }
			  else if(type.equalsIgnoreCase("audio"))
			  {
				  AudioTag audioTag = new AudioTag();
				  audioTag.setType(SMILElementTimeControl.TYPE_AUDIO);
				  audioTag.setBegin(element.getAttribute("clipBegin"));
				  audioTag.setEnd(element.getAttribute("clipEnd"));
				  audioTag.setPath(element.getAttribute("src"));
				  smilTags.add(getSMILElment(audioTag,bodyNode));
			  }
		 }
	 }
	 
	 /**
	  * Debug dump to standard output of every top-level entry, recursing into par and seq;
	  * smilTags must be non-null, so call it only after a parse of an existing file.
	  */
	 public void showSMILData()
	 {
		 int size = smilTags.size();
		 
		 System.out.println("--->>>>SMIL TAGS DATA <<<<---"+size);
		 Iterator<SMILElementTimeControl> smilTagItr =  smilTags.iterator();
		 SMILElementTimeControl smilElement = null;
		 while(smilTagItr.hasNext())
		 {
			  smilElement = smilTagItr.next();
			 switch (smilElement.getType()) 
			 {
			 case SMILElementTimeControl.TYPE_PAR:
					 System.out.println("-------------PAR----------------");
					 showParSeqSMILElements(smilElement);
				 break;
			 case SMILElementTimeControl.TYPE_SEQ:
					 System.out.println("-------------SEQ----------------");
					 showParSeqSMILElements(smilElement);
				 break;
			 case SMILElementTimeControl.TYPE_TEXT:
				 TextTag textTag = (TextTag) smilElement;
				 
					 System.out.println("-------------TEXT----------------");
					 System.out.println("--->>>>SPAN ID<<<<---"+textTag.getSpanId());
					 System.out.println("--->>>>Begin<<<<---"+textTag.getBeginTime());
					 System.out.println("--->>>>END<<<<---"+textTag.getEndTime());
				 break;
			 case SMILElementTimeControl.TYPE_AUDIO:
				 AudioTag audioTag = (AudioTag) smilElement;
				 
					 System.out.println("-------------AUDIO----------------");
					 System.out.println("--->>>>audipath<<<<---"+audioTag.getPath());
					 System.out.println("--->>>>clipBegin<<<<---"+audioTag.getBeginTime());
					 System.out.println("--->>>>clipend<<<<---"+audioTag.getEndTime());
				 break;

			 default:
				 break;
			 }
		 }
	 }
	 /**
	  * Prints the children of one par or seq and recurses into nested containers, which get no PAR
	  * or SEQ header, unlike top-level entries. The parameter is reused as the loop variable after
	  * the type test on entry.
	  */
	 private void showParSeqSMILElements(SMILElementTimeControl smilElement)
	 {
		 
		 if(smilElement.getType()==SMILElementTimeControl.TYPE_PAR)
		 {
			 ParTag parTag = (ParTag) smilElement;
			 List<SMILElementTimeControl> smilElements = parTag.getEventList();
			 Iterator<SMILElementTimeControl> smili = smilElements.iterator();
			 TextTag textTag;
			 AudioTag audioTag;
			 while(smili.hasNext())
			 {
				smilElement =  smili.next();
				
				switch (smilElement.getType()) 
				 {
				 case SMILElementTimeControl.TYPE_PAR:
						 showParSeqSMILElements(smilElement);
					 break;
				 case SMILElementTimeControl.TYPE_SEQ:
						 showParSeqSMILElements(smilElement);
					 break;
				 case SMILElementTimeControl.TYPE_TEXT:
					 textTag = (TextTag) smilElement;
						 System.out.println("-------------TEXT----------------");
						 System.out.println("--->>>>SPAN ID<<<<---"+textTag.getSpanId());
						 System.out.println("--->>>>Begin<<<<---"+textTag.getBeginTime());
						 System.out.println("--->>>>END<<<<---"+textTag.getEndTime());
					 break;
				 case SMILElementTimeControl.TYPE_AUDIO:
					 audioTag = (AudioTag) smilElement;
						 System.out.println("-------------AUDIO----------------");
						 System.out.println("--->>>>audipath<<<<---"+audioTag.getPath());
						 System.out.println("--->>>>clipBegin<<<<---"+audioTag.getBeginTime());
						 System.out.println("--->>>>clipend<<<<---"+audioTag.getEndTime());
					 break;

				 default:
					 break;
				 }
			 }
		 }
		 else if(smilElement.getType()==SMILElementTimeControl.TYPE_SEQ)
		 {
			 SeqTag parTag = (SeqTag) smilElement;
			 List<SMILElementTimeControl> smilElements = parTag.getEventList();
			 Iterator<SMILElementTimeControl> smili = smilElements.iterator();
			 
			 TextTag textTag;
			 AudioTag audioTag;

			 while(smili.hasNext())
			 {
				smilElement =  smili.next();
				switch (smilElement.getType()) 
				 {
				 case SMILElementTimeControl.TYPE_PAR:
					 showParSeqSMILElements(smilElement);
					 break;
				 case SMILElementTimeControl.TYPE_SEQ:
					 showParSeqSMILElements(smilElement);
					 break;
				 case SMILElementTimeControl.TYPE_TEXT:
					 textTag = (TextTag) smilElement;
						 System.out.println("-------------TEXT----------------");
						 System.out.println("--->>>>SPAN ID<<<<---"+textTag.getSpanId());
						 System.out.println("--->>>>Begin<<<<---"+textTag.getBeginTime());
						 System.out.println("--->>>>END<<<<---"+textTag.getEndTime());
					 break;
				 case SMILElementTimeControl.TYPE_AUDIO:
					 audioTag = (AudioTag) smilElement;
						 System.out.println("-------------AUDIO----------------");
						 System.out.println("--->>>>audipath<<<<---"+audioTag.getPath());
						 System.out.println("--->>>>clipBegin<<<<---"+audioTag.getBeginTime());
						 System.out.println("--->>>>clipend<<<<---"+audioTag.getEndTime());
					 break;

				 default:
					 break;
				 }
				
			 }
		 }
	 }
	 
	 /**
	  * Returns -1 when no existing file has been parsed yet, so callers can tell that apart from a
	  * parsed document with no entries.
	  */
	 public int getSmilTagsSize()
	 {
		 return smilTags==null ?-1:smilTags.size();
	 }
	 /**
	  * The index counts top-level entries only; values outside 0 to size-1 throw
	  * IndexOutOfBoundsException, and an unparsed null list throws NullPointerException.
	  */
	 public SMILElementTimeControl getSmilElement(int index)
	 {
		 return smilTags.get(index);
	 }
	 public int getSeconPageSMILIndex() {
		return seconPageSMILIndex;
	}
	 
	/**
	 * For each adjacent pair of top-level entries, compares the end time of the audio in the first
	 * with the begin time of the audio in the second, and on an exact match calls
	 * setToStopAudio(false) on the first; e.g. a clip ending at 4000 followed by one beginning at
	 * 4000 is marked. Only false is set here, so clips that do not meet keep whatever flag
	 * AudioTag starts with. Every entry must be a ParTag holding an audio child, or the cast or
	 * the null tag throws.
	 */
	public void setStopAudioVariable()
	{
		int smilTagsSize;
		AudioTag audioTag1;
		AudioTag audiotag2;
		if(smilTags!=null)
		{
			// Holds the last index, so the i < smilTagsSize guard stops before the final entry,
			// which has no successor; an empty list gives -1 and the loop does not run.
			smilTagsSize = smilTags.size()-1;
			for (int i = 0; i <= smilTagsSize; i++) 
			{
				if(i<smilTagsSize)
				{
					audioTag1 = getAudioTagAtIndex(i);
					audiotag2 = getAudioTagAtIndex(i+1);
					if(audioTag1.getEndTime() == audiotag2.getBeginTime())
					{
						audioTag1.setToStopAudio(false);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the last direct audio child of the par at index i, or null when it has none; an
	 * entry that is not a ParTag throws ClassCastException.
	 */
	private AudioTag getAudioTagAtIndex(int i)
	{
		ParTag parTag;
		AudioTag audioTag = null;
		List<SMILElementTimeControl> eventList;
		parTag = (ParTag) smilTags.get(i);
		eventList = parTag.getEventList();
		for (SMILElementTimeControl smilElementTimeControl2 : eventList) 
		{
			if(smilElementTimeControl2.getType() == SMILElementTimeControl.TYPE_AUDIO)
			{
				audioTag = (AudioTag) smilElementTimeControl2;
			}
		}
		return audioTag;
	}
}
