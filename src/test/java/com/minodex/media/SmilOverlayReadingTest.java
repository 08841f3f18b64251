package com.minodex.media;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** SMIL clock values, audio paths and the queue of two pages, as read-aloud takes them. */
@RunWith(RobolectricTestRunner.class)
public class SmilOverlayReadingTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void clipsOfBothPagesQueueInOrderWithSecondsAndAbsoluteAudio() throws Exception {
        File one = smil("s1.smil", "<par><text src=\"p1.xhtml#a\"/><audio src=\"../audio/p1.mp3\" clipBegin=\"0:00:01.5\" clipEnd=\"1500ms\"/></par>"
                + "<par><audio src=\"x.mp3\"/></par>");
        File two = smil("s2.smil", "<par><text src=\"p2.xhtml#b\"/><audio src=\"audio/p2.mp3\" clipBegin=\"2min\" clipEnd=\"125.25\"/></par>"
                + "<par><text src=\"p2.xhtml#c\"/><audio src=\"audio/p2.mp3\" clipBegin=\"01:00.5\"/></par>");
        MediaOverlay overlay = new MediaOverlay();
        overlay.collectArrayListValues(one.getPath());
        overlay.collectArrayListValues(two.getPath());
        overlay.collectArrayListValues(new File(dir.getRoot(), "missing.smil").getPath());

        assertEquals(3, overlay.getMediaList().size());
        MediaOverlayNode a = overlay.getMediaList().get(0);
        assertEquals("p1.xhtml#a", a.getTxtPath());
        assertEquals(new File(dir.getRoot().getParentFile(), "audio/p1.mp3").getPath(), a.getAudioSrc());
        assertEquals(1.5f, a.getStint(), 0.001f);
        assertEquals(1.5f, a.getEndint(), 0.001f);
        MediaOverlayNode b = overlay.getMediaList().get(1);
        assertEquals(120f, b.getStint(), 0.001f);
        assertEquals(125.25f, b.getEndint(), 0.001f);
        MediaOverlayNode c = overlay.getMediaList().get(2);
        assertEquals("p2.xhtml#c", c.getTxtPath());
        assertEquals(60.5f, c.getStint(), 0.001f);
        // Without clipEnd the clip runs to the end of the file.
        assertEquals(Float.MAX_VALUE, c.getEndint(), 0f);
    }

    private File smil(String name, String pars) throws Exception {
        File file = new File(dir.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("<smil xmlns=\"http://www.w3.org/ns/SMIL\" xmlns:epub=\"http://www.idpf.org/2007/ops\" version=\"3.0\"><body><seq>"
                + pars + "</seq></body></smil>").getBytes("UTF-8"));
        out.close();
        return file;
    }
}
