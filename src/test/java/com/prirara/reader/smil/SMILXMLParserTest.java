/*
 * Tests SMILXMLParser on small SMIL files written to temporary files. One test checks that text
 * and audio elements inside a par are read with their span id, path and clip times in
 * milliseconds, and that a seq is kept as its own element. The other shows that parsing a second
 * file with the flag false appends its elements after the first file's. It also checks that
 * getSeconPageSMILIndex marks where the second file's elements start.
 */
package com.prirara.reader.smil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.prirara.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SMILXMLParserTest {

    /**
     * Wraps the body in a smil root with the SMIL namespace and writes it as UTF-8.
     */
    private File smil(String body) throws Exception {
        File f = File.createTempFile("page", ".smil");
        Files.write(f.toPath(), ("<smil xmlns=\"http://www.w3.org/ns/SMIL\"><body>" + body
                + "</body></smil>").getBytes("UTF-8"));
        return f;
    }

    @Test
    public void readsParWithTextAndClippedAudio() throws Exception {
        SMILXMLParser parser = new SMILXMLParser();
        // clipBegin "1.5s" has a unit and clipEnd "2.25" has none, and both become milliseconds:
        // 1500 and 2250.
        parser.parseSMILXMl(smil("<par><text src=\"p1.xhtml#w1\"/>"
                + "<audio src=\"a.mp3\" clipBegin=\"1.5s\" clipEnd=\"2.25\"/></par>"
                + "<seq><par><text src=\"p1.xhtml#w2\"/></par></seq>"), true);

        // Only top-level elements are counted, the par and the seq, so the par nested in the seq
        // adds nothing.
        assertEquals(2, parser.getSmilTagsSize());
        ParTag par = (ParTag) parser.getSmilElement(0);
        assertEquals("w1", ((TextTag) par.getEventList().get(0)).getSpanId());
        AudioTag audio = (AudioTag) par.getEventList().get(1);
        assertEquals(1500, audio.getBeginTime());
        assertEquals(2250, audio.getEndTime());
        assertEquals("a.mp3", audio.getPath());
        assertTrue(parser.getSmilElement(1) instanceof SeqTag);
    }

    @Test
    public void secondPageIsAppendedAfterTheFirst() throws Exception {
        SMILXMLParser parser = new SMILXMLParser();
        parser.parseSMILXMl(smil("<par><text src=\"p1.xhtml#a\"/></par><par><text src=\"p1.xhtml#b\"/></par>"), true);
        parser.parseSMILXMl(smil("<par><text src=\"p2.xhtml#c\"/></par>"), false);

        assertEquals(3, parser.getSmilTagsSize());
        // Index 2 is the first page's count, the position of the second page's first par.
        assertEquals(2, parser.getSeconPageSMILIndex());
    }
}
